package consent;

/**
 * The user's consent as the library holds it when asked.
 */
public class UserData {
    private final boolean canRequestAds;

    UserData(boolean canRequestAds) {
        this.canRequestAds = canRequestAds;
    }

    public boolean canRequestAds() {
        return canRequestAds;
    }
}
