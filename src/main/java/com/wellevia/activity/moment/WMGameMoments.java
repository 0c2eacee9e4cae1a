package com.wellevia.activity.moment;

import android.content.Context;

/**
 * The moments front. Placeholder until issue 10 joins it to moment/session/MomentImpl: a login
 * fails with -1.
 */
public class WMGameMoments {

    private static final WMGameMoments INSTANCE = new WMGameMoments();

    public static WMGameMoments getInstance() {
        return INSTANCE;
    }

    public void login(Context context, String uid, String token, IGameMomentCallback.LoginCallback callback) {
        callback.onFailure(-1, "moments not available yet");
    }
}
