/*
 * Runs the SDK's login entry points (third-party, phone, guest, migration code and share code),
 * each either logging and recording a failure or ending in processServerOnSuccess. Third-party
 * login takes two steps: platform authorization through LoginManager, then a server login through
 * thirdLogin. processServerOnSuccess receives a numeric login type (0 from guestLogin, 7 for
 * phone, 13 for migration code, 18 for share code, the server's own type for third-party). It
 * either opens account recovery for a deleted account or records the success, starts the session
 * and closes the screen.
 */
package com.wellevia.global.core.ui.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.wellevia.global.base.res.ResourceConfig;
import com.wellevia.global.base.utils.ToastUtil;
import com.wellevia.global.base.utils.LogUtil;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.ThirdInfo;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.db.DbManager;
import com.wellevia.global.core.moudle.record.RecordManager;
import com.wellevia.global.core.net.NetApi;
import com.wellevia.global.core.net.observer.base.NetCallback;
import com.wellevia.global.core.startup.LoginFlow;
import com.wellevia.global.core.startup.SessionManager;
import com.wellevia.global.core.ui.ActivityMigrationCodeLogin;
import com.wellevia.global.core.ui.FragmentAccountRecovery;
import com.wellevia.global.core.ui.FragmentPhone;
import com.wellevia.global.core.utils.ConvertUtil;
import com.wellevia.global.core.utils.DialogUtil;
import com.wellevia.global.login.LoginCallback;
import com.wellevia.global.login.LoginManager;
import com.wellevia.global.login.UserInfo2;

/**
 * @des: 登录/注册/重置密码时会用到的一些快捷方法
 */
public abstract class BaseLoginFragment extends BaseLanguageFragment {
    public static final String TAG = "-----BaseLoginFragment-----";

    /**
     * 第三方登录
     */
    public void thirdAuth(final Activity activity, final Fragment fragment, final int serverLoginType) {
        // The server login type is converted once for LoginManager here and again, through
        // toRecordLoginType, for each failure record.
        LoginManager.getInstance().login(activity, ConvertUtil.toThirdLoginType(serverLoginType), new LoginCallback() {
            @Override
            public void onLoginSuccess(UserInfo2 userInfo) {
                // 三方登录授权成功后，执行三方登录
                LoginFlow.setThirdUserInfo(ConvertUtil.toThirdLoginType(serverLoginType), userInfo);
                // The authorized user info is stored through LoginFlow before this call, which
                // sends the ThirdInfo held by SdkManager to the server.
                thirdLogin(activity, fragment, serverLoginType, SdkManager.getInstance().getThirdInfo());
            }

            @Override
            public void onLoginFail(Throwable e) {
                // 三方登录授权失败！
                LogUtil.error(TAG + "third onLoginFail: " + e.getMessage());
                ToastUtil.show(ResourceConfig.getString(activity, "global_lib_authority_fail"));
                // Failure records use code 102 for a failed authorization and 101 for a cancel,
                // each tagged with the user source.
                RecordManager.getInstance().recordLoginFail(ConvertUtil.toRecordLoginType(serverLoginType), "user", "102:third_auth_fail : " + e.getMessage());
            }

            @Override
            public void onLoginCancel() {
                // 用户取消本次登录
                LogUtil.error(TAG + "third onLoginCancel");
                ToastUtil.show(ResourceConfig.getString(activity, "global_lib_login_cancel"));
                RecordManager.getInstance().recordLoginFail(ConvertUtil.toRecordLoginType(serverLoginType), "user", "101:third_auth_cancel");
            }
        });
    }

    /**
     * 第三方登录[授权登录成功后，第三方登录]
     */
    private void thirdLogin(final Activity activity, final Fragment fragment, final int thirdKind, final ThirdInfo thirdInfo) {
        NetApi.thirdLogin(activity, thirdKind, thirdInfo, new NetCallback<LoginBean>(activity) {
            @Override
            protected String setTag() {
                return fragment.toString();
            }

            @Override
            protected void onError(int code, String errorMsg) {
                LogUtil.error("---UIObserver--- " + "  thirdLogin fail: code:" + code + "  errorMsg:" + errorMsg);
                // Code -1 is the only one that shows a toast; every error is still logged and
                // recorded.
                if (code == -1) {
                    ToastUtil.show(ResourceConfig.getString(activity, "global_lib_warm_prompt_hint"));
                }
                RecordManager.getInstance().recordLoginFail(ConvertUtil.toRecordLoginType(thirdKind), "user", code + ":" + errorMsg);
            }

            @Override
            protected void onSuccess(LoginBean resp) {
                // The result type comes from the server response rather than from thirdKind, so
                // the success record uses the type the server reports.
                processServerOnSuccess(activity, resp, resp.getLoginType());
            }
        });
    }

    /**
     * 手机登录
     */
    public void phoneLogin(final Activity activity) {
        LoginFlow.showPhoneLogin(activity, new FragmentPhone.PhoneResultListener() {
            @Override
            public void onCancel() {
                LogUtil.error(TAG + "phoneLogin onCancel");
            }

            @Override
            public void onSuccess(LoginBean loginBean) {
                LogUtil.info(TAG + "phoneLogin onSuccess : ");
                // Type 7 marks phone login: processServerOnSuccess skips its success record and
                // may ask the user to set a password.
                processServerOnSuccess(activity, loginBean, 7);
            }
        });
    }

    /**
     * 游客登录
     */
    public void guestLogin(final Activity activity, final Fragment fragment) {
        NetApi.guestLogin(activity, new NetCallback<LoginBean>(activity) {
            @Override
            protected String setTag() {
                return fragment.toString();
            }

            @Override
            protected void onError(int code, String errorMsg) {
                LogUtil.error("---UIObserver--- " + "  guestLogin fail: code:" + code + "  errorMsg:" + errorMsg);
                if (code == -1) {
                    ToastUtil.show(ResourceConfig.getString(activity, "global_lib_warm_prompt_hint"));
                }
                // Guest failures are recorded under the fixed type ge instead of a converted login
                // type.
                RecordManager.getInstance().recordLoginFail("ge", "user", code + ":" + errorMsg);
            }

            @Override
            protected void onSuccess(final LoginBean resp) {
                processServerOnSuccess(activity, resp, 0);
            }
        }, true);
    }

    /**
     * 移机码登录
     */
    public void migrationCodeLogin(final Activity activity) {
        LoginFlow.showMigrationCodeLogin(activity, true, new ActivityMigrationCodeLogin.MCodeLoginListener() {

            @Override
            public void onSuccess(LoginBean resp) {
                processServerOnSuccess(activity, resp, 13);
            }

            @Override
            public void onFail(int errorCode, String errorString) {
                // Failures are recorded under type 13; a cancel is only logged.
                RecordManager.getInstance().recordLoginFail(ConvertUtil.toRecordLoginType(13), "user", errorCode + " : " + errorString);
            }

            @Override
            public void onCancel() {
                LogUtil.info(TAG + "migrationCode login onCancel.");
            }
        });
    }

    /**
     * 分享码登录
     */
    public void shareCodeLogin(final Activity activity) {
        LoginFlow.showShareCodeLogin(activity, true, new ActivityMigrationCodeLogin.MCodeLoginListener() {
            @Override
            public void onSuccess(LoginBean resp) {
                processServerOnSuccess(activity, resp, 18);
            }

            @Override
            public void onFail(int errorCode, String errorString) {
                // Failures are recorded under type 18; a cancel is only logged.
                RecordManager.getInstance().recordLoginFail(ConvertUtil.toRecordLoginType(18), "user", errorCode + " : " + errorString);
            }

            @Override
            public void onCancel() {
                LogUtil.info(TAG + "shareCodeLogin login onCancel.");
            }
        });
    }

    /**
     * 调用登录成功回调，处理下账号清除逻辑
     * 如果是移机码登录成功，需要在返回之前 清除数据库中的数据
     *
     * @param activity
     * @param loginBean  登录后返回的用户信息
     * @param resultType 登录类型
     */
    private void processServerOnSuccess(final Activity activity, LoginBean loginBean, final int resultType) {

        // Type 13 wipes the local database before anything else, even when the account then turns
        // out to be deleted.
        if (resultType == 13) {
            DbManager.getInstance().clearAll();
        }

        // A deleted account (getClientDeleted() == 1) opens the recovery screen with its hint, uid
        // and token; no session is started, no success is recorded and this fragment is not
        // finished.
        if (loginBean.getClientDeleted() == 1) {
            Bundle mBundle = new Bundle();
            // 注销账号弹窗提示文案
            mBundle.putString("recovery_account_hint_text", loginBean.getRecoverExpireMessage());
            // 用户Id 与 Token
            mBundle.putString("recovery_account_uid", loginBean.getUid());
            mBundle.putString("recovery_account_token", loginBean.getToken());
            mBundle.putBoolean("recovery_account_from_ui", true);
            switchFragment(FragmentAccountRecovery.class, mBundle);

        } else {
            if (resultType != 7) {
                // 手机登录不记录
                RecordManager.getInstance().recordLoginSuccess(ConvertUtil.toRecordLoginType(resultType), loginBean.getUid(), "user");
            }
            // The session is handed to SessionManager before the screen closes or the password
            // dialog appears.
            SessionManager.handleLoginSuccess(activity, loginBean);
            // 手机登录且 needSetPassword==1 时弹窗提示用户设置密码
            if (loginBean.getNeedSetPassword() == 1 && resultType == 7) {
                // Example: a phone login (7) with needSetPassword 1 shows the dialog and closes
                // only when its button is clicked; a guest login (0) with the same flag closes at
                // once.
                DialogUtil.showSetPasswordDialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finishSelf();
                    }
                });
            } else {
                finishSelf();
            }
        }
    }
}
