package com.wellevia.activity.open.callback;

/**
 * The game's moments callbacks; results come as JSON.
 */
public interface IMomentCallback {

    interface OnGetMomentUserInfoCallback {
        void onSuccess(String userInfo);

        void onFail(int code, String msg);
    }

    interface OnPublishMomentCallback {
        void onSuccess(String moment);

        void onFail(int code, String msg);
    }
}
