/*
 * Base for phone screens that either log in or bind a number, chosen by the
 * fragment_phone_is_login flag in the previous screen's bundle (true when absent). onInitData
 * reads that flag with the phone number and country code, and the title, back handling and click
 * records all branch on it; callSuccess notifies any phone-login listener held by SdkManager and
 * then closes the screen.
 */
package com.wellevia.global.core.ui.base;

import android.os.Bundle;
import android.view.View;

import com.wellevia.global.base.res.ResourceConfig;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.moudle.record.RecordManager;

public abstract class BasePhoneLoginOrBindFragment extends BaseLoginFragment {

    protected boolean mIsLogin;  // true：登录，false：绑定
    protected String phoneNumber;
    protected String countryCode;

    @Override
    protected void onInitData() {
        // getPreviousBundle must return a bundle here; a missing number or country code just
        // leaves that field null.
        Bundle previousBundle = getPreviousBundle();
        // 是登录还是绑定
        mIsLogin = previousBundle.getBoolean("fragment_phone_is_login", true);
        phoneNumber = previousBundle.getString("phone_number");
        countryCode = previousBundle.getString("country_code");
    }

    /**
     * 登录成功
     *
     * @param loginBean
     */
    protected void callSuccess(LoginBean loginBean) {
        // With no listener registered the screen still closes.
        if (SdkManager.getInstance().getPhoneLoginListener() != null) {
            SdkManager.getInstance().getPhoneLoginListener().onSuccess(loginBean);
        }
        // 关闭当前界面
        finishSelf();
    }

    /**
     * 头部标题设置
     */
    protected void setTitleView(SdkHeadTitleView sdkHeadTitleView) {
        if (mIsLogin) {
            sdkHeadTitleView.setTitleText(ResourceConfig.getString(mActivity, "global_lib_phone_pwd_login"));
        } else {
            sdkHeadTitleView.setTitleText(ResourceConfig.getString(mActivity, "global_lib_phone_bind"));
        }
        sdkHeadTitleView.setLeftVisibility(View.VISIBLE);
        sdkHeadTitleView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                // Back hands goBack the bundle this screen was opened with.
                goBack(getPreviousBundle());
            }

            @Override
            public void clickNavClose() {

            }
        });
    }

    /**
     * 记录统计点击
     */
    protected void recordClickSure() {
        if (mIsLogin) {
            RecordManager.getInstance().recordPhoneLoginSure();
        } else {
            RecordManager.getInstance().recordPhoneBindSure();
        }
    }
}
