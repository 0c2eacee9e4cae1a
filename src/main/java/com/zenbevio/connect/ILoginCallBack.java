/*
 * Receives the outcomes of SDK initialisation, login, logout and opening the user centre;
 * UnityConnect keeps one implementation in a static field and forwards each SDK callback to the
 * matching method here.
 */
package com.zenbevio.connect;

interface ILoginCallBack {

    /**
     * sdk初始化成功
     */
    public void onInitSuccess();

    /**
     * 注销成功
     */
    public void onLogoutSuccess();

    /**
     * 注销失败
     */
    public void onLogoutFail(int code, String message);

    /**
     * 登录成功
     */
    public void onLoginSuccess(String uid, String token, String loginMethod);

    /**
     * 登录失败
     */
    public void onLoginFail(int code, String message, String loginMethod);

    /**
     * 登录取消
     */
    public void onLoginCancel();

    /**
     * 用户中心打开成功
     */
    public void onOpenUserCenterSuccess();

    /**
     * 用户中心打开失败
     */
    public void onOpenUserCenterFail();
}
