/*
 * Implements the moments service on top of the shared SessionManager state and the MomentApi
 * requests. initGameMoments must store a valid config first. login then needs role info in the
 * session and, on success, stores the returned user together with the uid and token, which is what
 * isLoggedIn checks. getUserInfo and publishMoment reuse a stored session when one is present, and
 * otherwise log in with the uid and token from the role info before going on. Failures reach the
 * caller as codes: 1000 for no config, 1001 for empty credentials or a failed login before
 * publishing, and 1053 for missing role info.
 */
package com.wellevia.activity.moment.session;

import android.content.Context;
import android.text.TextUtils;

import com.wellevia.activity.bean.LoginInfo;
import com.wellevia.activity.bean.open.MomentEntity;
import com.wellevia.activity.bean.open.MomentPublish;
import com.wellevia.activity.bean.open.MomentUserInfo;
import com.wellevia.activity.moment.GameMomentConfig;
import com.wellevia.activity.moment.GameRoleInfo;
import com.wellevia.activity.moment.IGameMomentCallback;
import com.wellevia.activity.moment.api.MomentApi;
import com.wellevia.activity.utils.Logger;

public class MomentImpl implements MomentService {

    /**
     * Runs only after a login has stored the user info, either from publishMoment's logged-in
     * branch or from its login success callback; the stored user's id is sent as userId.
     */
    private void publish(String uid, String token, MomentEntity momentEntity, final IGameMomentCallback.PublishCallback callback) {
        MomentApi.publish(uid, token, String.valueOf(SessionManager.getInstance().getUserInfo().getId()), momentEntity, new ResultCallback<MomentPublish>() {
            @Override
            public void success(MomentPublish result) {
                callback.success(result);
            }

            @Override
            public void fail(int code, String msg) {
                callback.fail(code, msg);
            }
        });
    }

    /**
     * True only when both values are stored; login's success handler sets them together.
     */
    private boolean isLoggedIn() {
        MomentUserInfo userInfo = SessionManager.getInstance().getUserInfo();
        LoginInfo loginInfo = SessionManager.getInstance().getLoginInfo();
        if (userInfo != null && loginInfo != null) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isInitialized() {
        return SessionManager.getInstance().getConfig() != null;
    }

    /**
     * Returns null when there is no config, no session or cloning fails; otherwise it returns the
     * result of clone() rather than the stored object.
     */
    @Override
    public MomentUserInfo getUserInfo(Context context) {
        if (!this.isInitialized()) {
            return null;
        }
        if (!this.isLoggedIn()) {
            return null;
        }
        MomentUserInfo userInfo = SessionManager.getInstance().getUserInfo();
        MomentUserInfo copy = null;
        try {
            copy = (MomentUserInfo) userInfo.clone();
        } catch (CloneNotSupportedException cloneNotSupportedException) {
            Logger.error("getUserInfo cloneNotSupportedException : " + cloneNotSupportedException.getMessage());
        } catch (Exception exception) {
            Logger.exception("getUserInfo Exception : ", exception);
        }
        return copy;
    }

    @Override
    public void getUserInfo(Context context, final IGameMomentCallback.UserInfoCallback callback) {
        // With no callback there is nothing to report to, so it returns without starting a login.
        if (null == callback) {
            return;
        }
        //如果当前已经过登陆接口获取到了用户信息，则立即返回该信息
        MomentUserInfo userInfo = null;
        try {
           userInfo = SessionManager.getInstance().getUserInfo();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Checks only the stored user, not the config or login info; without a config, the login
        // below fails with 1000 and that reaches the callback.
        if (userInfo != null){
            callback.onResult(userInfo);
        }else {
            //否则触发login登陆接口
            GameRoleInfo roleInfo = SessionManager.getInstance().getRoleInfo();
            if (roleInfo == null) {
                callback.fail(1053, "please setGameRoleInfo first!");
                Logger.error("getUserInfo: please set GameUserInfo first");
            } else {
                this.login(context, roleInfo.getUid(), roleInfo.getToken(), new IGameMomentCallback.LoginCallback(){
                    @Override
                    public void success() {
                        // login's success handler stores the user before calling success(), so
                        // this read returns the freshly logged-in user.
                        callback.onResult(SessionManager.getInstance().getUserInfo());
                        return;
                    }

                    @Override
                    public void fail(int code, String msg) {
                        callback.fail(code, msg);
                        Logger.error("getUserInfo: " + String.format("code: %s msg: %s", code, msg));
                        return;
                    }
                });
            }
        }
    }

    @Override
    public void initGameMoments(Context context, GameMomentConfig config) {
        // Checks appId, appKey and domain in that order and logs only the first empty one; in that
        // case nothing is stored, so a config stored earlier stays in place.
        if (TextUtils.isEmpty(config.getAppId())) {
            Logger.error("wp_--MomentImpl--initGameMoments error: appId is null");
        } else if (TextUtils.isEmpty(config.getAppKey())) {
            Logger.error("wp_--MomentImpl--initGameMoments error: appKey is null");
        } else if (TextUtils.isEmpty(config.getDomain())) {
            Logger.error("wp_--MomentImpl--initGameMoments error: domain is null");
        } else {
            Logger.info("wp_--MomentImpl--GameMomentConfig: " + config.toString());
            // Stores the application context rather than the context passed in.
            SessionManager.getInstance().setContext(context.getApplicationContext());
            SessionManager.getInstance().setConfig(config);
        }
    }

    @Override
    public void login(Context context, String uid, String token, final IGameMomentCallback.LoginCallback callback) {
        // Checks run in this order: config (1000), uid (1001), token (also 1001), then role info
        // (1053); each failure returns before any request is sent.
        if (!this.isInitialized()) {
            callback.fail(1000, "SDK not init");
            return;
        }
        if (TextUtils.isEmpty(uid)) {
            callback.fail(1001, "uid is empty");
            return;
        }
        if (TextUtils.isEmpty(token)) {
            callback.fail(1001, "token is empty");
            return;
        }
        GameRoleInfo roleInfo = SessionManager.getInstance().getRoleInfo();
        if (roleInfo == null) {
            callback.fail(1053, "please setGameRoleInfo first!");
            return;
        }
        Logger.info("wp_--MomentImpl--GameRoleInfo: ");
        // The role fields come from the session's role info, while the uid and token come from the
        // arguments.
        MomentApi.login(context, uid, token, SessionManager.getInstance().getRoleInfo(), new ResultCallback<MomentUserInfo>() {
            @Override
            public void success(MomentUserInfo userInfo) {
                // Both values are stored before success() so that the callback can already read
                // them through SessionManager.
                SessionManager.getInstance().setUserInfo(userInfo);
                SessionManager.getInstance().setLoginInfo(new LoginInfo(uid, token));
                callback.success();
            }

            @Override
            public void fail(int code, String msg) {
                callback.fail(code, msg);
            }
        });
    }

    @Override
    public void publishMoment(final Context context, final MomentEntity momentEntity, final IGameMomentCallback.PublishCallback callback) {
        if (!this.isInitialized()) {
            callback.fail(1000, "SDK not init");
        } else if (this.isLoggedIn()) {
            String uid = SessionManager.getInstance().getLoginInfo().getUid();
            String token = SessionManager.getInstance().getLoginInfo().getToken();
            Logger.info("wp_--MomentImpl--momentEntity: " + momentEntity.toString());
            publish(uid, token, momentEntity, callback);
        } else {
            final GameRoleInfo roleInfo = SessionManager.getInstance().getRoleInfo();

            if (roleInfo == null) {
                callback.fail(1053, "please setGameRoleInfo first!");
                return;
            }

            this.login(context, roleInfo.getUid(), roleInfo.getToken(), new IGameMomentCallback.LoginCallback() {
                @Override
                public void success() {
                    // Uses the role info's uid and token, the same pair that login just stored.
                    publish(roleInfo.getUid(), roleInfo.getToken(), momentEntity, callback);
                }

                @Override
                public void fail(int code, String msg) {
                    // The login's own code is replaced by 1001, and its message is prefixed with
                    // "login fail :".
                    callback.fail(1001, "login fail :" + msg);
                }
            });
        }
    }

}
