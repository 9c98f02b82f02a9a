package consent;

import android.content.Context;

import com.google.android.ump.UserMessagingPlatform;

/**
 * The shop's way to the consent library.
 */
public final class ConsentClients {
    private ConsentClients() {}

    public static ConsentInfo getConsentInfo(Context context) {
        return new ConsentInfo(UserMessagingPlatform.getConsentInformation(context));
    }

    /**
     * What the consent library allows for this user now.
     */
    public static UserData getUserData(Context context) {
        return new UserData(UserMessagingPlatform.getConsentInformation(context).canRequestAds());
    }
}
