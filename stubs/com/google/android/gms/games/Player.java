// Stand-in for Play Games' Player (a type D1.a_2 names).
package com.google.android.gms.games;

public interface Player {
}
