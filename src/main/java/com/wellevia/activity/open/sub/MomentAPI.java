package com.wellevia.activity.open.sub;

import android.content.Context;

import com.wellevia.activity.bean.open.MomentEntity;
import com.wellevia.activity.open.callback.IMomentCallback;

/**
 * The game's moments. Placeholder until issue 10 joins it to moment/session/MomentImpl: every call
 * fails with -1.
 */
public class MomentAPI {

    private static final MomentAPI INSTANCE = new MomentAPI();

    public static MomentAPI getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appKey, String momentDomain) {
    }

    public void getMomentUserInfo(Context context, IMomentCallback.OnGetMomentUserInfoCallback callback) {
        callback.onFail(-1, "moments not available yet");
    }

    public void publishMoment(Context context, MomentEntity moment, IMomentCallback.OnPublishMomentCallback callback) {
        callback.onFail(-1, "moments not available yet");
    }
}
