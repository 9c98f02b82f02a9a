// Stand-in for UMP's ConsentInformation (the name the code calls): the update succeeds and ads may be requested.
package t2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class c_2 {
    c_2() {}

    /** requestConsentInfoUpdate */
    public void a(Activity activity, d_2 params, OnConsentInfoUpdateSuccessListener onSuccess,
                  OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    /** canRequestAds */
    public boolean b() {
        return true;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(f_2.FormError error);
    }
}
