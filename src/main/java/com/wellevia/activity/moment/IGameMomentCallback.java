package com.wellevia.activity.moment;

import com.wellevia.activity.bean.open.MomentPublish;
import com.wellevia.activity.bean.open.MomentUserInfo;

public interface IGameMomentCallback {

    /** Called as success/fail by the moments code and as onSuccess/onFailure by the SDK: one body serves both names. */
    interface LoginCallback {
        default void onSuccess() {
            success();
        }

        default void onFailure(int code, String msg) {
            fail(code, msg);
        }

        default void success() {
            onSuccess();
        }

        default void fail(int code, String msg) {
            onFailure(code, msg);
        }
    }

    interface PublishCallback {
        void success(MomentPublish result);

        void fail(int code, String msg);
    }

    interface UserInfoCallback {
        void onResult(MomentUserInfo userInfo);

        void fail(int code, String msg);
    }
}
