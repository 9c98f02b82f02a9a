/*
 * Read access to one score entry of a leaderboard, including the player who holds it and the raw
 * score value. As a Freezable it can be frozen into a stable copy. The two image URL getters are
 * deprecated.
 */
package com.google.android.gms.games.leaderboard;

import android.net.Uri;

import com.google.android.gms.common.annotation.KeepName;
import com.google.android.gms.common.data.Freezable;
import com.google.android.gms.games.Player;

public interface LeaderboardScore extends Freezable<LeaderboardScore> {
    Uri A1();

    String K1();

    String Q();

    String e1();

    long f0();

    @Deprecated
    @KeepName
    String getScoreHolderHiResImageUrl();

    @Deprecated
    @KeepName
    String getScoreHolderIconImageUrl();

    long getRawScore();

    long k0();

    Uri k1();

    String m1();

    Player getScoreHolder();
}
