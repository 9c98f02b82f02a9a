// Stand-in for Play Games' LeaderboardsClient: keeps each leaderboard's best score on this device.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    private final SharedPreferences prefs;

    LeaderboardsClient(Context context) {
        prefs = context.getSharedPreferences("play_games_scores", Context.MODE_PRIVATE);
    }

    /** No data until a score was submitted. */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int timeSpan, int collection) {
        // Read from local preferences, ignoring the time span and collection that the real client
        // applies.
        Score score = prefs.contains(leaderboardId) ? new Score(prefs.getLong(leaderboardId, 0)) : null;
        return Tasks.forResult(new AnnotatedData<>(score));
    }

    /** A leaderboard keeps the best score. */
    public void submitScore(String leaderboardId, long score) {
        // A higher score always wins here, whatever sort order the leaderboard has.
        if (!prefs.contains(leaderboardId) || score > prefs.getLong(leaderboardId, 0)) {
            prefs.edit().putLong(leaderboardId, score).apply();
        }
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
    }

    /** The player's score on one leaderboard; only the raw score is kept. */
    private static class Score implements LeaderboardScore {
        private final long rawScore;

        Score(long rawScore) {
            this.rawScore = rawScore;
        }

        public long getRawScore() { return rawScore; }
        /**
         * Every field but the raw score is empty.
         */
        public Uri A1() { return null; }
        public String K1() { return null; }
        public String Q() { return null; }
        public String e1() { return null; }
        public long f0() { return 0; }
        public String getScoreHolderHiResImageUrl() { return null; }
        public String getScoreHolderIconImageUrl() { return null; }
        public long k0() { return 0; }
        public Uri k1() { return null; }
        public String m1() { return null; }
        public Player getScoreHolder() { return null; }
    }
}
