// Stand-in for Play services' Freezable, which LeaderboardScore extends.
package com.google.android.gms.common.data;

public interface Freezable<T> {
}
