package com.wellevia.activity.moment;

import android.content.Context;

import com.wellevia.activity.moment.session.MomentImpl;
import com.wellevia.activity.moment.session.MomentService;

/**
 * The moments front the SDK logs the player in through.
 */
public class WMGameMoments {

    private static final WMGameMoments INSTANCE = new WMGameMoments();

    private final MomentService moments = new MomentImpl();

    public static WMGameMoments getInstance() {
        return INSTANCE;
    }

    public void login(Context context, String uid, String token, IGameMomentCallback.LoginCallback callback) {
        moments.login(context, uid, token, callback);
    }
}
