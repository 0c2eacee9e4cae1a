/*
 * Collects the listener contracts that callers implement to receive results, one nested interface
 * per kind of request. Many pair a success method carrying the result with a failure method, often
 * taking an int code and a message. Several add cancel, privacy-refusal or "nothing found"
 * outcomes as separate methods. The interfaces share no state; only ICommonCallBack is generic,
 * over the result type.
 */
package com.wellevia.global.core;

import com.wellevia.gateway.core.bean.Product;
import com.wellevia.global.core.bean.ActivityBean;
import com.wellevia.global.core.bean.DeviceToken;
import com.wellevia.global.core.bean.ObbFileStatus;
import com.wellevia.global.core.bean.ShareCode;

import java.util.HashMap;
import java.util.List;

/**
 * The outer interface declares no methods of its own and only namespaces the nested callbacks, so
 * implementors refer to them as IGlobalSdkAPICallback.ILoginCallback and so on.
 */
public interface IGlobalSdkAPICallback {

    /**
     * 初始化回调
     */
    public static interface IInitCallback {

        public void finish();

    }

    public static interface IQrScanResultCallback {

        public void onSuccess(String result);

        public void cancel();

        public void onFail(int errCode, String errMsg);

    }

    /**
     * 激活码回调
     */
    public static  interface IActivateCodeCallback {

        public void finish();

        public void cancel();

    }

    /**
     * 登录回调
     */
    public static interface ILoginCallback {

        public void onLoginSuccess(String userId, String token, String userName);

        /**
         * The failure callback takes a third string, named email, alongside the result code and
         * result data.
         */
        public void onLoginFail(int resultCode, String resultData, String email);

        public void onLoginCancel();

        /**
         * Refusing the privacy terms is reported through its own method, apart from failure and
         * cancel.
         */
        public void onDisagreePrivacy();

    }

    /**
     * 登出回调
     */
    public static interface ILogoutCallback {

        public void onLogoutSuccess(String userId);

        public void onLogoutFail(int code, String msg);

    }

    /**
     * 支付回调
     */
    public static interface IPayCallback {

        public void onPaySuccess();

        public void onPayFail(int errCode, String errMsg);

        public void onPayCancel();

    }

    /**
     * Nested interfaces are implicitly static, so leaving out the modifier here makes no
     * difference. Unlike most failure methods in this file, onShareFail takes no code or message.
     */
    public interface IShareCallback {
        public void onShareSuccess();

        public void onShareCancel();

        public void onShareFail();
    }

    /**
     * 获取设备登陆信息回调
     */
    public static interface IGetDeviceTokenCallback {

        public void onGetSuccess(List<DeviceToken> deviceTokenList);

        public void onGetFail();

        /**
         * As in ILoginCallback, a privacy refusal has its own outcome, separate from onGetFail.
         */
        public void onDisagreePrivacy();

    }

    /**
     * 查询商品回调
     */
    public static interface IGetProductsCallback {

        public void onQuerySuccess(List<Product> goodsList);

        public void onQueryFail();

    }

    public static interface INewGuestLoginCallback {

        public void onNewGuestSuccess(String userId, String token);

    }

    /**
     * 第三方绑定回调
     */
    public static interface IThirdBindCallback {

        public void onBindSuccess(String userId, String token);

        public void onBindFail(int code, String msg);

    }

    /**
     * 第三方解绑回调
     */
    public static interface IThirdUnBindCallback {

        public void onUnBindSuccess(String userId, String token);

        public void onUnBindFail(int code, String msg);

    }

    /**
     * 第三方检测回调
     */
    public static interface ICheckThirdUserCallback {

        /**
         * Success passes four strings: the user id, the token, and the third-party login type and
         * id.
         */
        public void onCheckSuccess(String userId, String token, String thirdLoginType,
                String thirdId);

        public void onCheckFail(int code, String msg);

        /**
         * A third outcome, separate from both success and failure, with no arguments.
         */
        public void onCheckIsNull();

    }

    /**
     * 权限回调
     */
    public static interface IPermissionCallback {

        /**
         * 申请权限结果以及失败的权限回调
         *
         * @param granted 授予的权限
         * @param denied 禁止的权限
         * @param failed 异常的权限
         */
        public void onPermissionResult(List<String> granted, List<String> denied,
                List<String> failed);
    }

    /**
     * 注销回调
     */
    public static interface IDelAccountCallback {

        /**
         * This contract declares only a failure method and has no success callback.
         */
        public void onFail(int errCode, String errMsg);

    }

    public static interface IGetActivityListCallback {

        public void onSuccess(List<ActivityBean> list);

        public void onFail(int errCode, String errMsg);
    }

    public static interface IGetActivityDetailCallback {

        public void onWebClose();

        public void onFail(int errCode, String errMsg);

        /**
         * Receives an action string, a third kind of event besides closing and failure.
         */
        public void onJsAction(String action);
    }

    public static interface ISurveyCallback {

        void onFinish(String resultData, String type);

        void onWebClose();
    }

    public static interface IGetUserLocationInfoCallback {

        /**
         * The parameter is declared as HashMap rather than Map, so callers must pass that concrete
         * type.
         */
        void onFinish(HashMap<String,String> resultData);

    }

    public static interface IErrorCallback {

        /**
         * The method is named onFail2, so a class that also implements an interface with
         * onFail(int, String) gets two separate methods instead of one shared one.
         */
        void onFail2(int errCode, String errMsg);

    }

    public static interface ITranslateCallback {

        void onSuccess(String result);

        void onFail(String msg);

    }

    public static interface IGetExternalFilesCallback {
        public void onObbInfo(List<ObbFileStatus> obbInfo);

        public void noObbFileInGooglePlay();

        /**
         * Failure here carries only an int code, with no message.
         */
        public void onFailed(int errCode);
    }

    public static interface IGetShareCodeCallback {
        void onSuccess(ShareCode shareCode);
        void onFail(int errCode, String errMsg);
    }

    public static interface IGenerateShareCodeCallback {
        /**
         * This has the same shape as IGetShareCodeCallback but is a distinct type, so an
         * implementation of one cannot be passed where the other is expected.
         */
        void onSuccess(ShareCode shareCode);
        void onFail(int errCode, String errMsg);
    }

    public static interface IDisableShareCodeCallback {
        void onSuccess();
        void onFail(int errCode, String errMsg);
    }

    public static interface IOpenAIHelpCallback {
        void onOpenSuccess();
        void onOpenFail();
    }

    public static interface IOpenUserCenterCallback {
        void onOpenSuccess();
        void onOpenFail();
    }

    public static interface IPrivacyCallback {
        void onAgree();
        void onDisagree();
    }

    public static interface INaverGameCallBack {
        void onSdkDidLoaded();
        void onSdkDidUnloaded();
        void onCallInGameMenuCode(String code);
    }


    /**
     * T is the result type passed to onSuccess, so one contract can serve requests that return
     * different beans.
     */
    public static interface ICommonCallBack<T> {
        void onSuccess(T bean);
        void onFail(int errCode, String errMsg);
    }
}
