// Stand-in for UMP's UserMessagingPlatform (the name the code calls): no consent form is required.
package t2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class f_2 {
    private f_2() {}

    /** getConsentInformation */
    public static c_2 a(Context context) {
        return new c_2();
    }

    /** loadAndShowConsentFormIfRequired: dismissed at once with no error */
    public static void b(Activity activity, OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    public static class FormError {
    }
}
