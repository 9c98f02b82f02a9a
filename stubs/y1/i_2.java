// Stand-in for Play Games' PlayGames entry point (the name the code calls): its clients keep their state on this device.
package y1;

import android.app.Activity;

public final class i_2 {
    private i_2() {}

    /** getGamesSignInClient */
    public static f_2 a(Activity activity) {
        return new f_2(activity);
    }

    /** getLeaderboardsClient */
    public static h_2 b(Activity activity) {
        return new h_2(activity);
    }

    /** getSnapshotsClient */
    public static k_2 c(Activity activity) {
        return new k_2(activity);
    }
}
