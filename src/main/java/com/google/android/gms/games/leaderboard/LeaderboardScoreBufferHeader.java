/*
 * Holds a leaderboard header Bundle, substituting an empty Bundle for null so the field is never
 * null.
 */
package com.google.android.gms.games.leaderboard;

import android.os.Bundle;

public final class LeaderboardScoreBufferHeader {
    private final Bundle a;
    
    public LeaderboardScoreBufferHeader(Bundle bundle) {
        this.a = bundle != null ? bundle : new Bundle();
    }
    
}
