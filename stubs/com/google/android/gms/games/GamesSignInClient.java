// Stand-in for Play Games' GamesSignInClient: signs in when asked and stays signed in on this device.
package com.google.android.gms.games;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    private final SharedPreferences prefs;

    GamesSignInClient(Context context) {
        prefs = context.getSharedPreferences("play_games", Context.MODE_PRIVATE);
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(prefs.getBoolean("signed_in", false)));
    }

    public Task<AuthenticationResult> signIn() {
        prefs.edit().putBoolean("signed_in", true).apply();
        return isAuthenticated();
    }
}
