// Stand-in for Play Games' GamesSignInClient (the name the code calls): signs in when asked and stays signed in on this device.
package y1;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class f_2 {
    private final SharedPreferences prefs;

    f_2(Context context) {
        prefs = context.getSharedPreferences("play_games", Context.MODE_PRIVATE);
    }

    /** isAuthenticated */
    public Task<b_2> a() {
        return Tasks.forResult(new b_2(prefs.getBoolean("signed_in", false)));
    }

    /** signIn */
    public Task<b_2> b() {
        prefs.edit().putBoolean("signed_in", true).apply();
        return a();
    }
}
