package consent;

import android.content.Context;

/**
 * The shop's way to the consent library.
 */
public final class ConsentClients {
    private ConsentClients() {}

    public static ConsentInfo getConsentInfo(Context context) {
        return new ConsentInfo(t2.f_2.a(context));
    }

    /**
     * What the consent library allows for this user now.
     */
    public static UserData getUserData(Context context) {
        return new UserData(t2.f_2.a(context).b());
    }
}
