/*
 * Handles the SMS-code step of phone login or phone binding. It builds on
 * BasePhoneLoginOrBindFragment, which provides mIsLogin, phoneNumber, countryCode and callSuccess.
 * When its data is set up, the screen starts the 60-second resend cooldown and stamps
 * ActivityPhone.smsSendTimeStamp without sending an SMS itself. If the number or country code is
 * blank, it leaves instead. The main button sends the typed code to smsLogin or smsBind, depending
 * on mIsLogin. Both hand the resulting LoginBean to callSuccess. Errors are logged, and only code
 * -1 shows a toast.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellevia.global.base.res.ResourceConfig;
import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.util.ClickUtil;
import com.wellevia.global.base.utils.LogUtil;
import com.wellevia.global.base.utils.ToastUtil;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.moudle.record.RecordManager;
import com.wellevia.global.core.net.NetApi;
import com.wellevia.global.core.net.observer.base.NetCallback;
import com.wellevia.global.core.ui.base.BasePhoneLoginOrBindFragment;
import com.wellevia.global.core.utils.ViewUtil;

public class FragmentPhoneVerifyCode extends BasePhoneLoginOrBindFragment {

    @ViewMapping(str_ID = "global_nav_bar_verify_code", type = "id")
    SdkHeadTitleView mGlobalNavBarVc;

    @ViewMapping(str_ID = "global_edit_verify_code", type = "id")
    EditText mGlobalVerifyCodeExt;

    @ViewMapping(str_ID = "global_btn_get_vc", type = "id")
    Button mGlobalBtnGetVc;

    @ViewMapping(str_ID = "global_btn_vc_login", type = "id")
    Button mGlobalBtnSmsLogin;

    public static final String TAG = "--FragmentPhoneVerifyCode--";

    @Override
    protected void onInitView() {
        setTitleView(mGlobalNavBarVc);
        // One button serves both flows; only its label changes, and the click handler below
        // branches on the same flag.
        if (mIsLogin) {
            mGlobalBtnSmsLogin.setText(ResourceConfig.getString(mActivity, "global_lib_login"));
        } else {
            mGlobalBtnSmsLogin.setText(ResourceConfig.getString(mActivity, "global_lib_phone_bind_text"));
        }

        mGlobalBtnGetVc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickGetSms();
            }
        });
        mGlobalBtnSmsLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = mGlobalVerifyCodeExt.getText().toString().trim();
                // A blank code is rejected locally with a hint, so neither request is sent and
                // nothing is recorded.
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show(ResourceConfig.getString(mActivity, "global_lib_phone_verify_code_hint"));
                    return;
                }
                // The tap is recorded before branching, so it counts for both login and bind
                // attempts.
                recordClickSure();
                if (mIsLogin) {
                    smsLogin(code);
                } else {
                    smsBind(code);
                }
            }
        });
        // Resend starts disabled because onInitData starts the cooldown; restoreTimeView enables
        // it when the timer finishes.
        ViewUtil.setViewEnabled(mActivity, mGlobalBtnGetVc, false);
    }

    @Override
    protected void onInitData() {
        // The base setup runs first, because the check below reads the inherited phoneNumber and
        // countryCode.
        super.onInitData();
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(countryCode)) {
            // The cooldown and timestamp start on entry, so the first resend is possible only
            // after 60 seconds.
            mCountTimer.start();
            ActivityPhone.smsSendTimeStamp = System.nanoTime();
        } else {
            ToastUtil.show(ResourceConfig.getString(mActivity, "global_lib_phone_input_new_hint"));
            LogUtil.debug(TAG+" phoneNumber = "+phoneNumber+ " countryCode="+countryCode);
            goBack(getPreviousBundle());
        }
    }

    private void restoreTimeView() {
        mGlobalBtnGetVc.setText(ResourceConfig.getString(mActivity, "global_lib_retry"));
        ViewUtil.setViewEnabled(mActivity, mGlobalBtnGetVc, true);
    }

    /**
     * Same 60-second, 1-second-tick cooldown as the reset screen; both callbacks return early once
     * the fragment has no activity, which avoids touching a detached view.
     */
    private CountDownTimer mCountTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (getActivity() == null) {
                return;
            }
            mGlobalBtnGetVc.setText((millisUntilFinished / 1000 + " s").toLowerCase());
        }

        @Override
        public void onFinish() {
            if (getActivity() == null) {
                return;
            }
            restoreTimeView();
        }
    };

    private void clickGetSms() {
        // Quick repeated taps are dropped by the shared "clickGetSms" debounce key before any
        // request is made.
        if (ClickUtil.isFastClick("clickGetSms")) return;
        NetApi.sendSms(mActivity, phoneNumber, countryCode, new NetCallback<Object>(mActivity) {

            @Override
            protected String setTag() {
                return FragmentPhoneVerifyCode.this.toString();
            }

            @Override
            protected void onError(int code, String errorMsg) {
                LogUtil.debug("---UIObserver---   clickGetSms error: code:" + code + "  errorMsg:" + errorMsg);
                if (code == -1) {
                    ToastUtil.show(ResourceConfig.getString(mActivity, "global_lib_phone_sms_send_error"));
                }
            }

            @Override
            protected void onSuccess(Object object) {
                ToastUtil.show(ResourceConfig.getString(mActivity, "global_lib_phone_sms_send_success"));
                // A successful resend restarts the full 60 seconds and disables the button again
                // until onFinish.
                mCountTimer.start();
                ActivityPhone.smsSendTimeStamp = System.nanoTime();
                ViewUtil.setViewEnabled(mActivity, mGlobalBtnGetVc, false);
            }
        });
    }

    private void smsLogin(String code) {

        NetApi.smsLogin(mActivity, phoneNumber, countryCode, code, new NetCallback<LoginBean>(mActivity) {

            @Override
            protected String setTag() {
                return FragmentPhoneVerifyCode.this.toString();
            }

            @Override
            protected void onError(int code, String errorMsg) {
                LogUtil.debug("FragmentPhoneVerifyCode login: code:" + code + "  errorMsg:" + errorMsg);
                // Every failure is recorded, but only code -1 also shows a toast.
                if(code== -1){
                    ToastUtil.show(ResourceConfig.getString(mActivity,"global_lib_warm_prompt_hint"));
                }
                // The failure reason is recorded as "code:message"; for example, code 5 with "bad
                // code" is stored as "5:bad code".
                RecordManager.getInstance().recordLoginFailure("phone",
                        "user", code + ":" + errorMsg);
            }

            @Override
            protected void onSuccess(LoginBean loginBean) {
                // A login whose getClientDeleted() is 1 is not recorded as a success, but
                // callSuccess still receives the bean.
                if (loginBean.getClientDeleted() != 1) {
                    RecordManager.getInstance().recordLoginSuccess("phone",
                            loginBean.getUid(), "user");
                }

                callSuccess(loginBean);
            }
        });
    }

    private void smsBind(String code) {
        // With no cached user there is no uid or token to bind with, so the tap ends silently,
        // without a toast.
        UserInfo mUserInfo = SdkManager.getInstance().getUserInfo();
        if (mUserInfo == null) {
            return;
        }
        // Binding authenticates as the current user with their uid and token and attaches the
        // entered number and country code.
        NetApi.bindPhone(mActivity, mUserInfo.getUid(), mUserInfo.getToken(), phoneNumber, countryCode, code, new NetCallback<LoginBean>(mActivity) {

            @Override
            protected String setTag() {
                return FragmentPhoneVerifyCode.this.toString();
            }

            @Override
            protected void onError(int code, String errorMsg) {
                LogUtil.debug("FragmentPhoneVerifyCode (bind) error: code:" + code + "  errorMsg:" + errorMsg);
                if(code==-1){
                    ToastUtil.show(ResourceConfig.getString(mActivity,"global_lib_warm_prompt_hint"));
                }
            }

            @Override
            protected void onSuccess(LoginBean loginBean) {
                // Unlike smsLogin, a successful bind records no success event before handing off.
                callSuccess(loginBean);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks and onFinish from updating the button after the fragment is
        // destroyed.
        if (mCountTimer != null) {
            mCountTimer.cancel();
        }
    }

    @Override
    protected String getLayoutId() {
        return "global_fragment_login_phone_verify_code";
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) { }

}
