/*
 * Proxy for the app set service with one call. requestAppSetId writes the request and then the
 * callback as a strong binder after the interface token. The reply is checked only for an
 * exception, so the ID arrives later through the callback.
 */
package appset.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.appset.zza;

public final class AppSetProxy extends AppSetBaseProxy implements IInterface {

    AppSetProxy(IBinder remote) {
        super(remote, "com.google.android.gms.appset.internal.IAppSetService");
    }

    public final void requestAppSetId(zza request, AppSetCallback callback) {
        Parcel p = obtainRequestParcel();

        ParcelUtils.writeParcelable(p, request);

        // IAppSetIdCallback (Strong Binder)
        ParcelUtils.writeStrongInterface(p, callback);

        transact(1, p);
    }
}
