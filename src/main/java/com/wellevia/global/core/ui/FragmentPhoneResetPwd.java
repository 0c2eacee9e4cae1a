/*
 * Lets the signed-in user set or change the password of their phone account, using an SMS code
 * sent to the number stored on the current UserInfo. onInitData copies the phone number and
 * country code from SdkManager's user. If there is no user, or either value is blank, it leaves
 * the screen. The SMS button requests a code and starts a 60-second resend cooldown. A text
 * watcher shared by the three inputs enables the confirm button once all of them are non-blank.
 * Confirm then checks the password length and that both entries match, RSA-encrypts the password
 * with the SDK public key and sends it with the code to NetApi.resetPassword.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellevia.global.base.res.ResourceConfig;
import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.util.ClickUtil;
import com.wellevia.global.base.utils.CryptoUtil;
import com.wellevia.global.base.utils.LogUtil;
import com.wellevia.global.base.utils.ToastUtil;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.moudle.record.RecordManager;
import com.wellevia.global.core.net.NetApi;
import com.wellevia.global.core.net.observer.base.NetCallback;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;
import com.wellevia.global.core.utils.ViewUtil;

public class FragmentPhoneResetPwd extends BaseLanguageFragment {

    @ViewMapping(str_ID = "global_nav_bar_reset_phone_pwd", type = "id")
    SdkHeadTitleView mGlobalNavBarResetPwd;

    @ViewMapping(str_ID = "global_btn_reset_get_sms", type = "id")
    Button mGlobalBtnGetVc;

    @ViewMapping(str_ID = "global_reset_vc_code", type = "id")
    EditText mGlobalVcExt;

    @ViewMapping(str_ID = "global_reset_pwd", type = "id")
    EditText mGlobalPwdExt;

    @ViewMapping(str_ID = "global_reset_pwd_confirm", type = "id")
    EditText mGlobalPwdConfirmExt;

    @ViewMapping(str_ID = "global_btn_pwd_reset_confirm", type = "id")
    Button mGlobalBtnConfirm;


    /**
     * Current user, read once in onInitData; onInitView and the confirm handler read it again, and
     * a successful reset updates its password flag in place.
     */
    UserInfo mUserInfo;
    /**
     * Copied from mUserInfo in onInitData and sent unchanged with both the SMS request and the
     * reset request.
     */
    String phoneNumber;
    String countryCode;

    public static final String TAG ="--FragmentPhoneResetPwd--";
    /**
     * Both bounds are inclusive and apply to the trimmed password: 6 and 32 characters pass, 5 and
     * 33 are rejected.
     */
    private static final int MIN_LENGTH_PWD = 6;
    private static final int MAX_LENGTH_PWD = 32;


    @Override
    protected void onInitData() {
        mUserInfo = SdkManager.getInstance().getUserInfo();
        if (mUserInfo == null) {
            LogUtil.debug(TAG + "userinfo is null, it's unexpected status");
            // Without a user there is no number to send a code to, so the screen is left before
            // phoneNumber or countryCode are set.
            goBack(getPreviousBundle());
        } else {
            phoneNumber = mUserInfo.getPhoneNumber();
            countryCode = mUserInfo.getCountryCode();
            // TextUtils.isEmpty treats null and "" alike, so a user with no bound phone is also
            // sent back, with a hint toast.
            if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(countryCode)) {
                ToastUtil.show(ResourceConfig.getString(mActivity,"global_lib_phone_input_new_hint"));
                LogUtil.debug(TAG+" phoneNumber = "+phoneNumber+ " countryCode="+countryCode);
                goBack(getPreviousBundle());
            }
        }
    }

    @Override
    protected void onInitView() {
        mGlobalPwdExt.setTypeface(Typeface.DEFAULT);
        mGlobalPwdConfirmExt.setTypeface(Typeface.DEFAULT);

        // Any value other than 1 from getPasswordExist, including 0, gets the "set password"
        // title; only 1 gets the "change password" title.
        mGlobalNavBarResetPwd.setTitleText(ResourceConfig.getString(mActivity, mUserInfo.getPasswordExist() == 1 ? "global_lib_change_pwd_title" : "global_lib_set_pwd_title"));
        mGlobalNavBarResetPwd.setLeftVisibility(View.VISIBLE);
        initOnClickAction();
    }

    private void initOnClickAction() {

        mGlobalNavBarResetPwd.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                goBack(getPreviousBundle());
            }

            @Override
            public void clickNavClose() { }
        });

        mGlobalBtnGetVc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickGetSms();
            }
        });

        mGlobalBtnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both entries are trimmed before every check and before encryption, so "  abc123
                // " is validated and sent as "abc123".
                String password = mGlobalPwdExt.getText().toString().trim();
                String passwordConfirm = mGlobalPwdConfirmExt.getText().toString().trim();

                if(password.length()<MIN_LENGTH_PWD || password.length()>MAX_LENGTH_PWD){
                    ToastUtil.show(ResourceConfig.getString(mActivity,"global_lib_phone_input_pwd_rule_hint"));
                    return;
                }

                // Matching is checked only after the length rule passes, so a too-short mismatched
                // pair shows the length hint, not the mismatch hint.
                if (!password.equals(passwordConfirm)) {
                    ToastUtil.show(ResourceConfig.getString(mActivity, "global_lib_set_pwd_not_match_hint"));
                    return;
                }

                // The code is not checked here beyond the watcher's non-blank rule; the server
                // decides whether it is valid.
                String smsCode = mGlobalVcExt.getText().toString().trim();
                String encryptPassword = CryptoUtil.encryptByRSA(password, SdkManager.getInstance().getPublicKey());
                // An empty cipher text stops the request with only a log line and no toast, so the
                // tap appears to do nothing.
                if (TextUtils.isEmpty(encryptPassword)) {
                    LogUtil.debug(TAG + "encryptByRSA error");
                    return;
                }

                // The event is recorded before the request is sent, so it is logged whether the
                // reset succeeds or fails.
                RecordManager.getInstance().recordSetPassword(mUserInfo.getUid());
                NetApi.resetPassword(mActivity, phoneNumber, countryCode, smsCode, encryptPassword, new NetCallback<Object>(mActivity) {

                    @Override
                    protected String setTag() {
                        return FragmentPhoneResetPwd.this.toString();
                    }

                    @Override
                    protected void onError(int code, String errorMsg) {
                        LogUtil.debug("---UIObserver---   setPassWord error: code:" + code + "  errorMsg:" + errorMsg);

                        // Only error code -1 shows a toast here; every other code is only written
                        // to the debug log by this handler.
                        if (code == -1) {
                            ToastUtil.show(ResourceConfig.getString(mActivity, "global_lib_phone_sms_send_error"));
                        }
                    }

                    @Override
                    protected void onSuccess(Object object) {
                        ToastUtil.show(ResourceConfig.getString(mActivity, "global_lib_set_pwd_suc"));
                        // Updating the cached flag makes the next visit title the screen "change
                        // password" without reloading the user.
                        mUserInfo.setPasswordExist(1);
                        goBack(getPreviousBundle());
                    }
                });
            }
        });

        // One watcher serves all three fields, so an edit in any of them re-evaluates the confirm
        // button.
        ResetTextWatcher resetTextWatcher = new ResetTextWatcher();

        mGlobalVcExt.addTextChangedListener(resetTextWatcher);
        mGlobalPwdExt.addTextChangedListener(resetTextWatcher);
        mGlobalPwdConfirmExt.addTextChangedListener(resetTextWatcher);
        // Confirm starts unclickable; it changes state only after the first edit triggers
        // checkConfirmStatus.
        mGlobalBtnConfirm.setClickable(false);
    }

    /**
     * Only afterTextChanged acts; it runs once per edit, after the new text is in place.
     */
    class ResetTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkConfirmStatus();
        }
    }

    /**
     * Called when the cooldown ends: relabels the button as a retry and makes it tappable again.
     */
    private void restoreTimeView() {
        mGlobalBtnGetVc.setText(ResourceConfig.getString(mActivity, "global_lib_retry"));
        ViewUtil.setViewEnabled(mActivity, mGlobalBtnGetVc, true);
    }

    /**
     * 60-second resend cooldown with 1-second ticks. For example, 42700 ms left shows "42 s". Both
     * callbacks return early once the fragment is detached; onDestroy also cancels the timer.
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
        // The debounce key "clickGetSms" is the same string FragmentPhoneVerifyCode uses, so taps
        // in quick succession are dropped.
        if (ClickUtil.isFastClick("clickGetSms")) return;
        NetApi.sendSms(mActivity, phoneNumber, countryCode, new NetCallback<Object>(mActivity) {

            @Override
            protected String setTag() {
                return FragmentPhoneResetPwd.this.toString();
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
                // The cooldown, the shared send timestamp and the disabled button all start only
                // after the server accepts the request; a failed send leaves the button usable.
                mCountTimer.start();
                // System.nanoTime is monotonic but has no fixed origin, so this static value is
                // only meaningful when compared with another nanoTime reading.
                ActivityPhone.smsSendTimeStamp = System.nanoTime();
                ViewUtil.setViewEnabled(mActivity, mGlobalBtnGetVc, false);
            }
        });
    }

    /**
     * Enables confirm when all three trimmed fields are non-empty. For example, code "1234",
     * password "a" and confirm " " stays disabled because the confirm field trims to "". Length
     * and match are checked only on the click.
     */
    private void checkConfirmStatus() {
        boolean canConfirm = !TextUtils.isEmpty(mGlobalVcExt.getText().toString().trim())
                && !TextUtils.isEmpty(mGlobalPwdExt.getText().toString().trim())
                && !TextUtils.isEmpty(mGlobalPwdConfirmExt.getText().toString().trim());
        ViewUtil.setViewEnabled(mActivity, mGlobalBtnConfirm, canConfirm);
    }

    @Override
    protected String getLayoutId() {
        // The layout is resolved by resource name rather than by a generated id.
        return "global_fragment_reset_phone_pwd";
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) { }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the ticks from holding the screen after it is gone.
        mCountTimer.cancel();
    }

}
