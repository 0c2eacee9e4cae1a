// Stand-in for the maker's player module (not served): what a player reports.
package com.wellevia.player.common;

public interface PlayerListener {
    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onLoading();

    void onComplete();

    void onError(String msg);
}
