/*
 * Lets a user whose number already has a password log in with it, using the phoneNumber and
 * countryCode fields from BasePhoneLoginOrBindFragment. onInitData returns to the previous screen
 * if either field is empty. The login button encrypts the trimmed password with the SDK token
 * before the network call and hands a successful result to callSuccess. An eye icon shows the
 * password for three seconds at a time. A second link sends an SMS, subject to the same one-minute
 * gap as the main phone screen, and opens the verification-code page.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevia.global.base.res.ResourceConfig;
import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.utils.CryptoUtil;
import com.wellevia.global.base.utils.LogUtil;
import com.wellevia.global.base.utils.ToastUtil;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.moudle.record.RecordManager;
import com.wellevia.global.core.net.NetApi;
import com.wellevia.global.core.net.observer.base.NetCallback;
import com.wellevia.global.core.ui.base.BasePhoneLoginOrBindFragment;

/**
 * 密码登录界面
 */
public class FragmentPhoneLoginPwd extends BasePhoneLoginOrBindFragment {

    public static final String TAG = "--" + FragmentPhoneLoginPwd.class.getSimpleName() + "--";
    @ViewMapping(str_ID = "global_nav_bar_login_phone_pwd", type = "id")
    SdkHeadTitleView mGlobalNavBarLoginByPwd;
    @ViewMapping(str_ID = "global_account_phone_tv", type = "id")
    TextView mGlobalPhoneNum;
    @ViewMapping(str_ID = "global_edit_pwd", type = "id")
    EditText mGlogalPwdExt;
    @ViewMapping(str_ID = "global_pwd_imv", type = "id")
    ImageView mPwdMask;
    @ViewMapping(str_ID = "global_btn_pwd_login", type = "id")
    Button mGlobalBtnLogin;
    @ViewMapping(str_ID = "global_btn_login_by_vc", type = "id")
    TextView mBlobalBtnGetSms;
    /** 密码闪现 */
    Runnable mPwdMaskRunnable;

    /**
     * True while the password is masked. setPwdStatus keeps it in step with the transformation
     * method and the icon, and the click handler reads it to decide whether to reveal or hide.
     */
    private boolean pwdMaskStatus = true; // is black

    @Override
    protected String getLayoutId() {
        return "global_fragment_login_phone_pwd";
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
        // 无需实现该方法
    }

    @Override
    protected void onInitView() {
        // 设置标题
        setTitleView(mGlobalNavBarLoginByPwd);
        String accountStr = ResourceConfig.getString(mActivity, "global_lib_account");
        String countryCode = this.countryCode;
        String phoneNumber = this.phoneNumber;
        // Builds the account line as label, code and number separated by spaces, for example
        // "Account +1 5550100".
        mGlobalPhoneNum.setText(accountStr + " " +countryCode + " " + phoneNumber);

        initOnClickAction();
    }

    private void initOnClickAction() {
        mPwdMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When masked, a tap reveals the text and schedules an automatic re-mask. When
                // revealed, a tap cancels that pending re-mask and masks at once.
                if (pwdMaskStatus) {
                    setPwdStatus(true);
                    if (mPwdMaskRunnable == null){
                        mPwdMaskRunnable = new Runnable() {
                            @Override
                            public void run() {
                                setPwdStatus(false);
                            }
                        };
                    }
                    // The Runnable is created once and reused, so removeCallbacks in the other
                    // branch and in onDestroy refers to the same instance that was posted. Each
                    // reveal re-masks after 3000 ms.
                    mPwdMask.postDelayed(mPwdMaskRunnable, 3000L);
                } else {
                    mPwdMask.removeCallbacks(mPwdMaskRunnable);
                    setPwdStatus(false);
                }
            }
        });

        mGlobalBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordClickSure();

                String pwd = mGlogalPwdExt.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)){
                    ToastUtil.showToast(ResourceConfig.getString(mActivity, "global_lib_phone_input_pwd_hint"));
                    return;
                }
                String token = SdkManager.getInstance().getToken();
                // The password is encrypted with the current SDK token as the key before it is
                // sent, so login depends on a token being stored.
                pwd =  CryptoUtil.encrypt(pwd, token);
                NetApi.loginByPhonePwd(mActivity, phoneNumber, countryCode, pwd, new NetCallback<LoginBean>(mActivity){
                    @Override
                    protected String setTag() {
                        return FragmentPhoneLoginPwd.this.toString();
                    }

                    @Override
                    protected void onError(int code, String errorMsg) {
                        // Besides the toast for code -1, every failure is recorded as code and
                        // message joined by a colon, for example 5 and "bad" give "5:bad".
                        LogUtil.debug("FragmentPhoneLoginPwd login: code:" + code + "  errorMsg:" + errorMsg);
                        if (code == -1) {
                            ToastUtil.showToast(ResourceConfig.getString(mActivity, "global_lib_warm_prompt_hint"));
                        }
                        // 打点
                        RecordManager.getInstance().recordLoginFailed("phone", "user", code + ":" + errorMsg);
                    }

                    @Override
                    protected void onSuccess(LoginBean result) {
                        // 回调成功
                        callSuccess(result);
                    }
                });
            }
        });
        mBlobalBtnGetSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发送短信
                final long countDownLeft = (System.nanoTime() - ActivityPhone.smsSendTimeStamp) / 1000000;
                // Same one-minute gap as on the main phone screen. countDownLeft is the
                // milliseconds elapsed since the last SMS timestamp, so 30 s elapsed (30000) is
                // refused.
                if (countDownLeft >= 1000 * 60) {
                    NetApi.sendSms(mActivity, phoneNumber, countryCode, new NetCallback<Object>(
                        mActivity) {

                        @Override
                        protected String setTag() {
                            return FragmentPhoneLoginPwd.this.toString();
                        }

                        @Override
                        protected void onError(int code, String errorMsg) {
                            LogUtil.debug("---UIObserver---   clickGetSms error: code:" + code + "  errorMsg:" + errorMsg);
                            if (code == -1) {
                                ToastUtil.showToast(ResourceConfig.getString(mActivity, "global_lib_phone_sms_send_error"));
                            }
                        }

                        @Override
                        protected void onSuccess(Object result) {
                            // Passes the previous bundle to the verification page without adding
                            // the number or code here.
                            ToastUtil.showToast(ResourceConfig.getString(mActivity, "global_lib_phone_sms_send_success"));
                            // 跳转到验证码页面
                            switchFragment(FragmentPhoneVerifyCode.class, getPreviousBundle());
                        }
                    });
                } else {
                    ToastUtil.showToast(ResourceConfig.getString(mActivity, "global_lib_vc_request_frequently_hint"));
                    LogUtil.warn(TAG + "go verify fragment countDownLeft = " + countDownLeft);
                }
            }
        });
    }

    private void setPwdStatus(boolean b) {
        // Changing the transformation method can move the caret, so its position is saved here and
        // restored after the switch.
        int index = mGlogalPwdExt.getSelectionStart();
        if (b) {
            pwdMaskStatus = false;
            mGlogalPwdExt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mPwdMask.setImageResource(
                ResourceConfig.getDrawableId(mActivity, "global_lib_pwd_visible"));
        } else {
            pwdMaskStatus = true;
            mGlogalPwdExt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mPwdMask.setImageResource(
                ResourceConfig.getDrawableId(mActivity, "global_lib_pwd_invisible"));
        }
        mGlogalPwdExt.setSelection(index);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // Without both values the screen can show no account and cannot log in, so it returns at
        // once to the previous screen.
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(countryCode)){
            LogUtil.debug(TAG + " phoneNumber = " + phoneNumber + " countryCode=" + countryCode);
            goBack(getPreviousBundle());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending re-mask so it does not run against this fragment's views after
        // destruction.
        if (mPwdMaskRunnable != null){
            mPwdMask.removeCallbacks(mPwdMaskRunnable);
        }

    }


}
