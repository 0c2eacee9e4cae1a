/*
 * Carries the game's result text back for a page action.
 */
package com.wellevia.activity.callback;

/**
 * The game's answer to a page action the SDK does not handle itself.
 */
public interface ResultCallBack {
    void onResult(String result);
}
