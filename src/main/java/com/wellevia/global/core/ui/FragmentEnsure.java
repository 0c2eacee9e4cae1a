/*
 * Confirmation screen whose question comes from an overridable hook, so a subclass that overrides
 * it keeps the whole guest-login flow with other text. Cancel goes back. Confirm starts a guest
 * login and records failure or success under record type "ge" and source "user". On success it
 * passes the login to the session manager before closing.
 */
package com.wellevia.global.core.ui;

import android.content.Context;

import com.wellevia.global.base.res.ResourceConfig;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.moudle.record.RecordManager;
import com.wellevia.global.core.net.NetApi;
import com.wellevia.global.core.net.observer.base.ScreenNetCallback;
import com.wellevia.global.core.startup.SessionManager;
import com.wellevia.global.core.ui.base.BaseConfirmFragment;

/**
 * Asks a guest to confirm moving to a new guest account; confirmed, the new guest logs in and the
 * user center closes.
 */
public class FragmentEnsure extends BaseConfirmFragment {

    /** The question asked. */
    protected String getHintName() {
        return "global_lib_new_guest_ensure_hint";
    }

    @Override
    protected void setUpView() {
        setTitle(ResourceConfig.getString(mActivity, getHintName()));
        setCancelListener(v -> goBack());
        setConfirmListener(v -> NetApi.guestLogin(mActivity, new ScreenNetCallback<LoginBean>(mActivity, FragmentEnsure.this) {
            @Override
            protected void onError(int code, String errorMsg) {
                super.onError(code, errorMsg);
                // Runs after the base error handling; the detail is the code and message joined by
                // a colon, e.g. code 401 with "denied" gives "401:denied".
                RecordManager.getInstance().recordLoginFail("ge", "user", code + ":" + errorMsg);
            }

            @Override
            protected void onSuccess(LoginBean loginBean) {
                RecordManager.getInstance().recordLoginSuccess("ge", loginBean.getUid(), "user");
                SessionManager.handleLoginSuccess(mActivity, loginBean);
                finishSelf();
            }
        }, false));
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
    }
}
