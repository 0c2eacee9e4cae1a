/*
 * Holds the session state for the whole process in one eagerly created singleton: config,
 * application context, role info, logged-in user and the credentials used. Other classes read and
 * write these fields through plain getters and setters. buildRoleInfo turns a GameUserInfo into
 * role info, and getAppGameInfo derives a fresh AppGameInfo from that role info plus locale and
 * device details.
 */
package com.wellevia.activity.moment.session;

import android.content.Context;
import android.text.TextUtils;

import com.wellevia.activity.bean.LoginInfo;
import com.wellevia.activity.bean.open.MomentUserInfo;
import com.wellevia.activity.models.GameUserInfo;
import com.wellevia.activity.moment.AppGameInfo;
import com.wellevia.activity.moment.GameMomentConfig;
import com.wellevia.activity.moment.GameRoleInfo;
import com.wellevia.activity.utils.DeviceUtils2;
import com.wellevia.activity.utils.LocaleUtils;
import com.wellevia.activity.utils.PlatformUtils;

public class SessionManager {

    /**
     * Created when the class loads, so getInstance returns the same object on every call.
     */
    private static SessionManager INSTANCE = new SessionManager();
    /**
     * Null until initGameMoments accepts a config; MomentImpl treats null as not initialized.
     */
    private GameMomentConfig config;
    private MomentUserInfo userInfo;
    private LoginInfo loginInfo;

    private AppGameInfo appGameInfo;
    private GameRoleInfo roleInfo;
    private Context context;



    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    public void setUserInfo(MomentUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Gender maps as follows: a null or empty value gives 0, "0" gives 1, and any other non-empty
     * value such as "1" gives 2. Each call replaces the previous role info.
     */
    public void buildRoleInfo(GameUserInfo gameUserInfo) {
        int gender = 0;
        if ( !TextUtils.isEmpty(gameUserInfo.getGender()) ) {
            gender = TextUtils.equals("0",gameUserInfo.getGender()) ? 1 : 2;
        }
        this.roleInfo = new GameRoleInfo.GameRoleInfoBuilder().
                setRoleName(gameUserInfo.getRoleName()).
                setRoleId(gameUserInfo.getRoleId()).
                setServerName(gameUserInfo.getServiceName()).
                setServerId(gameUserInfo.getServiceId()).
                setRoleLevel(gameUserInfo.getRoleLevel()).
                setRoleClass(gameUserInfo.getOccupation()).
                setRoleSex(gender).
                setAppId(gameUserInfo.getAppId()).
                setExtendMap(gameUserInfo.getExtendMap()).
                setUid(gameUserInfo.getUid()).
                setToken(gameUserInfo.getToken()).
                setRoleVip(gameUserInfo.getRoleVip()).build();
    }

    public void setConfig(GameMomentConfig config) {
        this.config = config;
    }

    public GameMomentConfig getConfig() {
        return config;
    }

    public MomentUserInfo getUserInfo() {
        return userInfo;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    /**
     * With no role info it returns the last AppGameInfo built, or null if none was ever built;
     * otherwise it rebuilds on every call, so the locale and device values are read fresh each
     * time.
     */
    public AppGameInfo getAppGameInfo() {
        if (roleInfo != null) {
            appGameInfo = new AppGameInfo.AppGameInfoBuilder().setRoleName(roleInfo.getRoleName()).
                    setRoleId(roleInfo.getRoleId()).
                    setServerName(roleInfo.getServerName()).
                    setServerId(roleInfo.getServerId()).
                    setRoleLevel(roleInfo.getRoleLevel()).
                    setRoleClass(roleInfo.getRoleClass()).
                    setRoleSex(roleInfo.getRoleSex()).
                    setAppId(roleInfo.getAppId()).
                    setExtendMap(roleInfo.getExtendMap()).
                    setUid(roleInfo.getUid()).
                    setToken(roleInfo.getToken()).
                    setRoleVip(roleInfo.getRoleVip()).build();
            // Set after build() because the builder has no setters for locale or device fields.
            appGameInfo.setLocale(LocaleUtils.toLocaleString(LocaleUtils.getLocale()));
            appGameInfo.setOs(DeviceUtils2.getOs());
            appGameInfo.setPlatform(PlatformUtils.getPlatform());
            appGameInfo.setMediaid(PlatformUtils.getMediaid());
            appGameInfo.setUdid(DeviceUtils2.getUdid(context));
        }
        return appGameInfo;
    }

    public GameRoleInfo getRoleInfo () {
        return roleInfo;
    }
}
