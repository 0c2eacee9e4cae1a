/*
 * Drives the first phone screen, which serves two modes chosen by a launch argument: password
 * login, or binding a phone to the account. The Next button reads the typed number and the
 * displayed country code, then in bind mode requests an SMS and opens the verification-code
 * screen. In login mode it asks the server whether the number has a password and opens either the
 * verification-code or the password screen. Every onward screen receives the previous bundle with
 * country_code, phone_number and the mode flag added. Back or cancel leaves the screen and reports
 * a cancel to the SDK callback when one is set.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellevia.global.base.res.ResourceConfig;
import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.utils.LogUtil;
import com.wellevia.global.base.utils.ToastUtil;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.core.bean.PwdCheckResultBean;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.moudle.record.RecordManager;
import com.wellevia.global.core.net.NetApi;
import com.wellevia.global.core.net.observer.base.NetCallback;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;

/**
 * 手机号登录界面
 */
public class FragmentPhoneLoginMain extends BaseLanguageFragment {

    private static final String TAG = "--" + FragmentPhoneLoginMain.class.getSimpleName() + "--";
    @ViewMapping(str_ID = "global_view_country", type = "id")
    View mGlobalCountryView;
    @ViewMapping(str_ID = "global_btn_next", type = "id")
    Button mGlobalBtnNext;
    @ViewMapping(str_ID = "global_nav_bar_phone_main", type = "id")
    SdkHeadTitleView mGlobalNavBarMainPhone;
    @ViewMapping(str_ID = "global_edit_phone_lppm", type = "id")
    EditText mGlobalPhoneExt;
    @ViewMapping(str_ID = "global_phone_login_cc", type = "id")
    TextView mGlobalTvCC;

    /**
     * Chooses between login and bind mode for the title, the Next action, the back toast and the
     * analytics calls. It stays false until onInitData reads it, so a fragment with no arguments
     * runs in bind mode, while a bundle that lacks the key gives true.
     */
    private boolean mIsLogin;
    /**
     * 手机号是否已经设置了密码
     */
    public static final int RESULT_CODE_PWD_NO_EXIST = 1;
    /**
     * Compared with the subCode of the password-existence check: 1 routes to the verification-code
     * page and 2 to the password page.
     */
    public static final int RESULT_CODE_PWD_EXIST = 2;

    @Override
    protected String getLayoutId() {
        return "global_fragment_login_phone_pwd_main";
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
        // 无需实现该方法
    }

    @Override
    protected void onInitView() {
        try {
            // Shows the country calling code from resources as a default. onClickNext sends this
            // text as the country code, and onFragmentResult can replace it; if the lookup throws,
            // only a warning is logged and the layout's own text stays.
            mGlobalTvCC.setText(ResourceConfig.getString(mActivity, "country_calling_code"));
        } catch (Exception e) {
           LogUtil.warn(e.getMessage());
        }

        if (mIsLogin){
            mGlobalNavBarMainPhone.setTitleText(ResourceConfig.getString(mActivity, "global_lib_phone_pwd_login"));
        } else {
            mGlobalNavBarMainPhone.setTitleText(ResourceConfig.getString(mActivity, "global_lib_phone_bind"));
        }
        mGlobalNavBarMainPhone.setLeftVisibility(View.VISIBLE);

        // 初始化点击区域回调
        initOnClickAction();
        // 打点
        recordOnViewOpen();
    }

    private void initOnClickAction() {
        mGlobalBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickNext();
            }
        });
        mGlobalCountryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordClickArea();

                // Opens the country picker with the previous bundle; the chosen code comes back
                // through onFragmentResult.
                switchFragment(FragmentPhoneCountry.class, getPreviousBundle());
            }
        });
        mGlobalNavBarMainPhone.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                // The back arrow behaves exactly like the system back key.
                goBackAndCallCancel();
            }

            @Override
            public void clickNavClose() {

            }
        });
    }

    @Override
    protected void onInitData() {
        Bundle bundle = getArguments();
        // mIsLogin is read later by onInitView's title and analytics call, so those match the mode
        // only when this has already run.
        if (bundle != null) {
            // 区分是登录还是绑定
            mIsLogin = bundle.getBoolean("fragment_phone_is_login", true);
        }
    }


    /**
     * Only emptiness of the trimmed number is checked; any non-empty text, together with whatever
     * code is displayed, goes on to the server call for the current mode.
     */
    private void onClickNext() {
        String phoneNumber = mGlobalPhoneExt.getText().toString().trim();
        String countryCode = mGlobalTvCC.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.showToast(ResourceConfig.getString(mActivity, "global_lib_phone_num_empty_hint"));
            return;
        }
        if (mIsLogin){
            goLogin(phoneNumber, countryCode);
        } else {
            goBind(phoneNumber, countryCode);
        }
    }

    /**
     * Unlike goLogin, binding requests the SMS at once without the one-minute gap check, and it
     * moves on only after the server reports success.
     */
    private void goBind(final String phoneNumber, final String countryCode){
        NetApi.sendSms(mActivity, phoneNumber, countryCode, new NetCallback<Object>(mActivity) {

            @Override
            protected String setTag() {
                return FragmentPhoneLoginMain.this.toString();
            }

            @Override
            protected void onError(int code, String errorMsg) {
                LogUtil.debug("clickGetSms error: code:" + code + "  errorMsg:" + errorMsg);
                // Only an error code of -1 shows a toast here; other codes are just logged.
                if (code == -1) {
                    ToastUtil.showToast(ResourceConfig.getString(mActivity, "global_lib_phone_sms_send_error"));
                }
            }

            @Override
            protected void onSuccess(Object o) {
                ToastUtil.showToast(ResourceConfig.getString(mActivity, "global_lib_phone_sms_send_success"));
                // 带参数跳转界面
                Bundle bundle = getPreviousBundle();
                // These three keys carry the number, code and mode to the verification page, which
                // needs them to verify and finish the flow.
                bundle.putString("country_code", countryCode);
                bundle.putString("phone_number", phoneNumber);
                bundle.putBoolean("fragment_phone_is_login", mIsLogin);
                // 跳转到验证码界面
                switchFragment(FragmentPhoneVerifyCode.class, bundle);
            }
        });

    }


    /**
     * Before asking whether the number has a password, this enforces a gap of at least one minute
     * since ActivityPhone.smsSendTimeStamp, so the screen that follows can send a code.
     */
    private void goLogin(final String phoneNumber, final String countryCode) {
        // 校验手机号是否设置密码
        final long countDownLeft = (System.nanoTime() - ActivityPhone.smsSendTimeStamp) / 1000000;
        // countDownLeft holds the milliseconds elapsed since the last SMS timestamp, and 1000 * 60
        // is one minute. For example, 45 s elapsed gives 45000, which is below 60000, so the
        // request is refused with a "too frequent" toast; after 70 s, 70000 passes.
        if (countDownLeft >= 1000 * 60) {
            NetApi.checkPhonePwdExist(mActivity, phoneNumber, countryCode,
                    new NetCallback<PwdCheckResultBean>(mActivity) {

                        @Override
                        protected String setTag() {
                            return FragmentPhoneLoginMain.this.toString();
                        }

                        @Override
                        protected void onError(int code, String errorMsg) {
                            LogUtil.debug("checkPhonePwdExist error: code:" + code + "  errorMsg:" + errorMsg);
                            if (code == -1) {
                                ToastUtil.showToast(ResourceConfig.getString(mActivity, "global_lib_warm_prompt_hint"));
                            }

                        }

                        @Override
                        protected void onSuccess(PwdCheckResultBean result) {
                            // 校验登录信息
                            String token = SdkManager.getInstance().getToken();
                            // The first branch wins whenever the token is empty. So a subCode of 2
                            // with no token still goes to the verification-code page, and the
                            // password page is reached only with a stored token and subCode 2.
                            if (result.getSubCode() == RESULT_CODE_PWD_NO_EXIST || TextUtils.isEmpty(token)) {
                                // pwd not exist or no token --> verify code page
                                Bundle bundle = getPreviousBundle();
                                bundle.putString("country_code",
                                    countryCode);
                                bundle.putString("phone_number", phoneNumber);
                                bundle.putBoolean("fragment_phone_is_login", mIsLogin);
                                // 跳转到验证码界面
                                switchFragment(FragmentPhoneVerifyCode.class, bundle);
                            } else if (result.getSubCode() == RESULT_CODE_PWD_EXIST) {
                                // pwd exist         --> next page
                                Bundle bundle = getPreviousBundle();
                                bundle.putString("country_code",
                                        countryCode);
                                bundle.putString("phone_number", phoneNumber);
                                bundle.putBoolean("fragment_phone_is_login", mIsLogin);
                                // 跳转到密码登录界面
                                switchFragment(FragmentPhoneLoginPwd.class, bundle);

                                LogUtil.debug("---UIObserver---   checkPhonePwdExist code = " + result.getSubCode());
                            } else {
                                // Any other subCode is only logged, and the user stays on this
                                // screen with no feedback.
                                LogUtil.debug("---UIObserver---   checkPhonePwdExist unexpected code = "
                                    + result.getSubCode());
                            }
                        }
                    });
        } else {
            ToastUtil.showToast(ResourceConfig.getString(mActivity, "global_lib_vc_request_frequently_hint"));
            LogUtil.warn(TAG + "go verify fragment countDownLeft = " + countDownLeft);
        }
    }

    @Override
    public void onBackPressed() {
        goBackAndCallCancel();
    }

    /**
     * In bind mode a "bind cancelled" toast comes first. The fragment then returns, and the SDK
     * cancel callback fires in every mode.
     */
    private void goBackAndCallCancel() {
        if (!mIsLogin){
            ToastUtil.showToast(ResourceConfig.getString(mActivity, "global_lib_bind_cancel_hint"));
        }
        goBack();
        callCancel();
    }

    private void callCancel() {
        // With no callback registered, cancelling still navigates back but notifies no one.
        if (null != SdkManager.getInstance().getCallback()){
            SdkManager.getInstance().getCallback().onCancel();
        }
    }

    @Override
    protected void onFragmentResult(Bundle bundle) {
        super.onFragmentResult(bundle);
        // Receives the country picker's result. A missing or empty country_code keeps the current
        // text, so Next never sends an empty code from this path.
        if (null != bundle) {
            String code = bundle.getString("country_code");
            if (!TextUtils.isEmpty(code)) {
                mGlobalTvCC.setText(code);
            } else {
                LogUtil.warn(TAG + "onFragmentResult countryCode is empty!");
            }
        }
    }

    /**
     * 打点
     */
    private void recordOnViewOpen() {
        // Sends the open event to the login or the bind record according to the mode, and likewise
        // for the other record helpers below.
        if (mIsLogin){
            RecordManager.getInstance().recordPhoneLoginOpen();
        } else {
            RecordManager.getInstance().recordPhoneBindOpen();
        }
    }

    private void recordClickArea() {
        if (mIsLogin){
            RecordManager.getInstance().recordPhoneLoginClickArea();
        } else {
            RecordManager.getInstance().recordPhoneBindClickArea();
        }
    }

    private void recordClickSend() {
        if (mIsLogin){
            RecordManager.getInstance().recordPhoneLoginClickSend();
        } else {
            RecordManager.getInstance().recordPhoneBindClickSend();
        }
    }


    private void recordClickSure() {
        if (mIsLogin){
            RecordManager.getInstance().recordPhoneLoginClickSure();
        } else {
            RecordManager.getInstance().recordPhoneBindClickSure();
        }
    }


}
