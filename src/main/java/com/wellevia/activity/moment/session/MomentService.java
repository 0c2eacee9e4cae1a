package com.wellevia.activity.moment.session;

import android.content.Context;

import com.wellevia.activity.bean.open.MomentEntity;
import com.wellevia.activity.bean.open.MomentUserInfo;
import com.wellevia.activity.moment.GameMomentConfig;
import com.wellevia.activity.moment.IGameMomentCallback;

/**
 * The moments: the server's config, the player's login, their moments user, publishing.
 */
public interface MomentService {
    MomentUserInfo getUserInfo(Context context);

    void getUserInfo(Context context, IGameMomentCallback.UserInfoCallback callback);

    void initGameMoments(Context context, GameMomentConfig config);

    void login(Context context, String uid, String token, IGameMomentCallback.LoginCallback callback);

    void publishMoment(Context context, MomentEntity momentEntity, IGameMomentCallback.PublishCallback callback);
}
