/*
 * Stand-in for Play Games' player (play-services-games is not served).
 */
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();
}
