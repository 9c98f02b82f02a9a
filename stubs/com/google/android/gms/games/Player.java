// Stand-in for Play Games' Player (a type LeaderboardScore names).
package com.google.android.gms.games;

public interface Player {
}
