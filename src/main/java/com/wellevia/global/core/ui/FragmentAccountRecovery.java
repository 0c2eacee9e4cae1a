/*
 * Shows the recovery screen from values that the opening screen put in its bundle: a hint text, an
 * account uid and a token. Cancel returns without any request. Recover sends the uid and token to
 * the server, and only on success passes the returned login to the session manager and closes.
 * Nothing is re-texted on a language change.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.res.ResourceConfig;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.net.NetApi;
import com.wellevia.global.core.net.observer.base.ScreenNetCallback;
import com.wellevia.global.core.startup.SessionManager;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;

/**
 * Shown when a login reaches a deleted account: the server's hint, and the choice to take the
 * deletion back (which completes the login) or to go back.
 */
public class FragmentAccountRecovery extends BaseLanguageFragment {

    @ViewMapping(str_ID = "global_nav_bar_recovery", type = "id")
    SdkHeadTitleView mNavBar;
    @ViewMapping(str_ID = "global_recovery_hint", type = "id")
    TextView mHint;
    @ViewMapping(str_ID = "global_btn_recovery", type = "id")
    Button mRecover;
    @ViewMapping(str_ID = "global_btn_recovery_cancel", type = "id")
    Button mCancel;

    @Override
    protected String getLayoutId() {
        return "global_fragment_account_recovery";
    }

    @Override
    protected void onInitView() {
        // The same bundle is read now for the hint and later, at click time, for the uid and
        // token, so all three keys must be set by the screen that opened this one.
        final Bundle bundle = getPreviousBundle();
        mNavBar.setTitleText(ResourceConfig.getString(mActivity, "global_lib_recovery_title"));
        mHint.setText(bundle.getString("recovery_account_hint_text"));
        mCancel.setOnClickListener(v -> goBack());
        mRecover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetApi.recoverAccount(mActivity, bundle.getString("recovery_account_uid"),
                        bundle.getString("recovery_account_token"), new ScreenNetCallback<LoginBean>(mActivity, FragmentAccountRecovery.this) {
                            @Override
                            protected void onSuccess(LoginBean loginBean) {
                                // The session manager gets the login before finishSelf, so it runs
                                // while this screen's activity is still open.
                                SessionManager.handleLoginSuccess(mActivity, loginBean);
                                finishSelf();
                            }
                        });
            }
        });
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
    }
}
