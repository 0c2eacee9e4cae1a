package com.wellevia.global.core.startup;

import com.wellevia.global.core.bean.ThirdInfo;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.login.UserInfo2;

/**
 * The steps between a login screen and the server login.
 */
public class LoginFlow {

    /** Keeps the account a provider signed in, for the server login that follows. */
    public static void setThirdUserInfo(String platformKey, UserInfo2 userInfo) {
        SdkManager.getInstance().setThirdInfo(new ThirdInfo(platformKey, userInfo.getId(), userInfo.getToken(),
                userInfo.getName(), userInfo.getEmail(), userInfo.getAvatar(), userInfo.getExtraId()));
    }
}
