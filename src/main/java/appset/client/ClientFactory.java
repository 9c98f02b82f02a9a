/*
 * Factory registered with AppSet.API in AppSetClient. Its d method creates an AppSetGmsClient from
 * the context, the looper, the settings and both listeners.
 */
package appset.client;

import android.content.Context;
import android.os.Looper;

final class ClientFactory extends com.google.android.gms.common.api.a_2.a_3 {
    ClientFactory() {
    }

    @Override
    public final com.google.android.gms.common.api.a_2.f_2 d(Context context, Looper looper, o1.c_2 settings, Object options,
            m1.e_2 connectionCallbacks, m1.m_2 failedListener) {
        return new AppSetGmsClient(context, looper, settings, connectionCallbacks, failedListener);
    }
}
