package com.wellevia.activity.open.sub;

import android.content.Context;

import com.wellevia.activity.bean.open.MomentEntity;
import com.wellevia.activity.bean.open.MomentPublish;
import com.wellevia.activity.bean.open.MomentUserInfo;
import com.wellevia.activity.moment.GameMomentConfig;
import com.wellevia.activity.moment.IGameMomentCallback;
import com.wellevia.activity.moment.session.MomentImpl;
import com.wellevia.activity.moment.session.MomentService;
import com.wellevia.activity.open.callback.IMomentCallback;
import com.wellevia.activity.utils.JsonUtils;

/**
 * The game's moments (MomentImpl); results come as JSON.
 */
public class MomentAPI {

    private static final MomentAPI INSTANCE = new MomentAPI();

    private final MomentService moments = new MomentImpl();

    public static MomentAPI getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appKey, String momentDomain) {
        moments.initGameMoments(context, new GameMomentConfig(appId, appKey, momentDomain));
    }

    public void getMomentUserInfo(Context context, final IMomentCallback.OnGetMomentUserInfoCallback callback) {
        moments.getUserInfo(context, new IGameMomentCallback.UserInfoCallback() {
            @Override
            public void onResult(MomentUserInfo userInfo) {
                callback.onSuccess(JsonUtils.toJson(userInfo));
            }

            @Override
            public void fail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    public void publishMoment(Context context, MomentEntity moment, final IMomentCallback.OnPublishMomentCallback callback) {
        moments.publishMoment(context, moment, new IGameMomentCallback.PublishCallback() {
            @Override
            public void success(MomentPublish result) {
                callback.onSuccess(JsonUtils.toJson(result));
            }

            @Override
            public void fail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }
}
