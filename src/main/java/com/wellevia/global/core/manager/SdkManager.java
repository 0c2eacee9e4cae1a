/*
 * Holds the SDK's process-wide state in one eagerly created instance: server config values, the
 * logged-in user and third-party info, and the callbacks the game and the screens register. Every
 * setter stores its argument as given, so a later read returns that same object, or null if null
 * was stored. Several getters read one field under two names, so getCurrentUserInfo and
 * getUserInfo, and getCallback and getPhoneLoginListener, always agree. Config fields keep their
 * defaults (empty lists and strings, a five-second timeout, false flags) until their setters run.
 */
package com.wellevia.global.core.manager;

import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.AIHelpConfigBean;
import com.wellevia.global.core.bean.PrivacyContentBean;
import com.wellevia.global.core.bean.ThirdInfo;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.ui.FragmentPhone;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's state: the server config that init applies, the logged-in user, and the game's
 * callbacks. Config is set under the server's names and read under the screens' names.
 */
public class SdkManager {

    private static final SdkManager INSTANCE = new SdkManager();

    private boolean gatewayInitialized;
    private AIHelpConfigBean aiHelpConfig;
    /**
     * Starts as an empty list; setLanguages replaces the reference, so a null passed in is
     * returned as null.
     */
    private List<String> languages = new ArrayList<>();
    private String languageDefault;
    private String urlHelp = "";
    private String urlProtocol = "";
    private List<String> loginTypes = new ArrayList<>();
    private int privacyType;
    private String urlPrivacy = "";
    private PrivacyContentBean privacyContent;
    private String pushContent;
    /**
     * Defaults to 5 seconds until the config calls setNetworkTimeout.
     */
    private int networkTimeout = 5;
    private String googleTranslateKey;
    private boolean kgShareCode;
    private boolean kgUnbind;
    private String clientPublicKey = "";

    /**
     * Null means nobody is logged in; GlobalSDKUIPlatform refuses to open the user center in that
     * state.
     */
    private UserInfo userInfo;
    private ThirdInfo thirdInfo;
    private IGlobalSdkAPICallback.ILoginCallback loginCallback;
    private IGlobalSdkAPICallback.ILogoutCallback logoutCallback;
    private IGlobalSdkAPICallback.IQrScanResultCallback qrScanCallback;
    private FragmentPhone.PhoneResultListener phoneLoginListener;

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public boolean isGatewayInitialized() {
        return gatewayInitialized;
    }

    public void setGatewayInitialized(boolean initialized) {
        gatewayInitialized = initialized;
    }

    public void setAiHelpConfig(AIHelpConfigBean config) {
        aiHelpConfig = config;
    }

    public void setLanguages(List<String> list) {
        languages = list;
    }

    /** The languages the SDK's screens offer (config). */
    public List<String> getLanguages() {
        return languages;
    }

    public void setLanguageDefault(String language) {
        languageDefault = language;
    }

    public void setUrlHelp(String url) {
        urlHelp = url;
    }

    public String getHelpUrl() {
        return urlHelp;
    }

    public void setUrlProtocol(String url) {
        urlProtocol = url;
    }

    /** The legal terms page is the config's protocol URL. */
    public String getLegalUrl() {
        return urlProtocol;
    }

    public void setLoginTypes(List<String> types) {
        loginTypes = types;
    }

    /** The login platform keys the login screen offers. */
    public List<String> getLoginTypes() {
        return loginTypes;
    }

    public void setPrivacyType(int type) {
        privacyType = type;
    }

    public void setUrlPrivacy(String url) {
        urlPrivacy = url;
    }

    public void setPrivacyContent(PrivacyContentBean content) {
        privacyContent = content;
    }

    public void setPushContent(String content) {
        pushContent = content;
    }

    /** Seconds. */
    public void setNetworkTimeout(int seconds) {
        networkTimeout = seconds;
    }

    public int getNetworkTimeout() {
        return networkTimeout;
    }

    public void setGoogleTranslateKey(String key) {
        googleTranslateKey = key;
    }

    public void setKgShareCode(boolean enabled) {
        kgShareCode = enabled;
    }

    public boolean isShareCodeEnabled() {
        // Returns exactly what setKgShareCode stored, false by default.
        return kgShareCode;
    }

    public void setKgFlag(boolean unbind) {
        kgUnbind = unbind;
    }

    public void setClientPublicKey(String key) {
        clientPublicKey = key;
    }

    public String getPublicKey() {
        // Empty string until setClientPublicKey runs.
        return clientPublicKey;
    }

    public void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public UserInfo getCurrentUserInfo() {
        return userInfo;
    }

    /** The phone the current user logs in with ("+cc number"), or "" without one. */
    public String getPhoneLoginInfo() {
        // Any missing piece gives "", so a user with a number but no country code shows no phone.
        if (userInfo == null || userInfo.getPhoneNumber() == null || userInfo.getCountryCode() == null) {
            return "";
        }
        // The two values are joined with one space and nothing is added. For example, a country
        // code "+1" and a number "5550100" give "+1 5550100".
        return userInfo.getCountryCode() + " " + userInfo.getPhoneNumber();
    }

    public String getToken() {
        // "" only when no user is held; a user whose token is null still yields null.
        return userInfo == null ? "" : userInfo.getToken();
    }

    public void setThirdInfo(ThirdInfo info) {
        thirdInfo = info;
    }

    public ThirdInfo getThirdInfo() {
        return thirdInfo;
    }

    /**
     * Both callbacks are set in one call, so passing null for one clears it.
     */
    public void setLoginCallbacks(IGlobalSdkAPICallback.ILoginCallback login,
                                  IGlobalSdkAPICallback.ILogoutCallback logout) {
        loginCallback = login;
        logoutCallback = logout;
    }

    public IGlobalSdkAPICallback.ILoginCallback getLoginCallback() {
        return loginCallback;
    }

    /** The game's logout callback. */
    public IGlobalSdkAPICallback.ILogoutCallback getLoginListener() {
        return logoutCallback;
    }

    public void setQrScanCallback(IGlobalSdkAPICallback.IQrScanResultCallback callback) {
        qrScanCallback = callback;
    }

    public IGlobalSdkAPICallback.IQrScanResultCallback getQrScanCallback() {
        return qrScanCallback;
    }

    /** The listener of the phone screens that are open, or null. */
    public void setPhoneLoginListener(FragmentPhone.PhoneResultListener listener) {
        phoneLoginListener = listener;
    }

    public FragmentPhone.PhoneResultListener getPhoneLoginListener() {
        return phoneLoginListener;
    }

    public FragmentPhone.PhoneResultListener getCallback() {
        return phoneLoginListener;
    }

    /** Forgets the logged-in user. */
    public void logout() {
        // Config and callbacks are kept; only the user and third info are cleared, so getToken
        // returns "" afterwards.
        userInfo = null;
        thirdInfo = null;
    }
}
