/*
 * Builds each server request as a JSON data object, posts it wrapped with the shared header, and
 * turns the reply into a typed result. Every public call goes through call and then post. call
 * defers post into an Observable that runs on the io scheduler, and onMain moves delivery to the
 * Android main thread for screen callbacks. A non-2xx HTTP status or a reply code other than 0
 * becomes an ApiError, and NetCallback reads that error's code and message. User-scoped calls read
 * the uid and token from SdkManager at the moment their data is built.
 */
package com.wellevia.global.core.net;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellevia.global.core.bean.DeviceBean;
import com.wellevia.global.core.bean.GetConfigBean;
import com.wellevia.global.core.bean.GuestCodeExist;
import com.wellevia.global.core.bean.Header;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.PwdCheckResultBean;
import com.wellevia.global.core.bean.ShareCode;
import com.wellevia.global.core.bean.ThirdInfo;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.net.observer.ConfigObserver;
import com.wellevia.global.core.net.observer.base.NetCallback;
import com.wellevia.global.core.utils.DomainConfigUtils;
import com.wellevia.global.login.http.HttpClientProvider;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The SDK server's API. Each call posts {"header": the request header, "data": its fields} as
 * JSON to the server's domain, on the io scheduler; the server answers {"code", "msg", "data"},
 * code 0 meaning success. Results arrive on the main thread, but for records.
 */
public class NetApi {

    /**
     * The content type used for every request body built in post.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /** The server refused the call. */
    public static class ApiError extends RuntimeException {
        /**
         * Set to -1 when the HTTP status failed; otherwise it holds the server's nonzero reply
         * code.
         */
        public final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** The config; subscribe marks the follow-up request whose answer ConfigObserver applies. */
    public static Observable<GetConfigBean> requestConfig(Activity activity, boolean subscribe) {
        JsonObject data = new JsonObject();
        data.addProperty("subscribe", subscribe);
        // Returned unsubscribed: nothing is sent until a subscriber attaches, as subscribeConfig
        // does.
        return onMain(call("/config", data, GetConfigBean.class));
    }

    public static void subscribeConfig(Activity activity, ConfigObserver observer) {
        requestConfig(activity, true).subscribe(observer);
    }

    /** Logs the device's guest in; with reuseDeviceGuest the device keeps its guest account. */
    public static void guestLogin(Activity activity, NetCallback<LoginBean> callback, boolean reuseDeviceGuest) {
        JsonObject data = new JsonObject();
        data.addProperty("reuse", reuseDeviceGuest);
        onMain(call("/login/guest", data, LoginBean.class)).subscribe(callback);
    }

    public static void thirdLogin(Activity activity, int loginType, ThirdInfo thirdInfo, NetCallback<LoginBean> callback) {
        onMain(call("/login/third", thirdData(loginType, thirdInfo), LoginBean.class)).subscribe(callback);
    }

    /** Binds a third-party account to the logged-in user, who stays logged in. */
    public static void bindThird(Activity activity, int loginType, ThirdInfo thirdInfo, NetCallback<LoginBean> callback) {
        onMain(call("/login/third/bind", withUser(thirdData(loginType, thirdInfo)), LoginBean.class)).subscribe(callback);
    }

    /** Has the server send a verify code by SMS to the phone. */
    public static void sendSms(Activity activity, String phone, String countryCode, NetCallback<Object> callback) {
        onMain(call("/sms/send", phoneData(phone, countryCode), Object.class)).subscribe(callback);
    }

    /**
     * Whether the phone has a password. The password login needs the SDK token, which goes along;
     * where the login has to use a verify code, the server sends it by SMS.
     */
    public static void checkPhonePwdExist(Activity activity, String phone, String countryCode, NetCallback<PwdCheckResultBean> callback) {
        JsonObject data = phoneData(phone, countryCode);
        // The token is read once, when this method runs, not when the request is sent on the io
        // thread.
        data.addProperty("token", SdkManager.getInstance().getToken());
        onMain(call("/phone/check", data, PwdCheckResultBean.class)).subscribe(callback);
    }

    /** The password comes encrypted with the SDK token (CryptoUtil.encrypt), which is sent along. */
    public static void loginByPhonePwd(Activity activity, String phone, String countryCode, String encryptedPwd, NetCallback<LoginBean> callback) {
        JsonObject data = phoneData(phone, countryCode);
        data.addProperty("password", encryptedPwd);
        data.addProperty("token", SdkManager.getInstance().getToken());
        onMain(call("/phone/login/pwd", data, LoginBean.class)).subscribe(callback);
    }

    public static void smsLogin(Activity activity, String phone, String countryCode, String code, NetCallback<LoginBean> callback) {
        JsonObject data = phoneData(phone, countryCode);
        data.addProperty("smsCode", code);
        onMain(call("/phone/login/sms", data, LoginBean.class)).subscribe(callback);
    }

    /**
     * Unlike withUser, the uid and token here come from the caller, not from SdkManager's current
     * user.
     */
    public static void bindPhone(Activity activity, String uid, String token, String phone, String countryCode, String code, NetCallback<LoginBean> callback) {
        JsonObject data = phoneData(phone, countryCode);
        data.addProperty("uid", uid);
        data.addProperty("token", token);
        data.addProperty("smsCode", code);
        onMain(call("/phone/bind", data, LoginBean.class)).subscribe(callback);
    }

    /** The password comes encrypted with the server's public key (CryptoUtil.encryptByRSA). */
    public static void resetPassword(Activity activity, String phone, String countryCode, String smsCode, String rsaPwd, NetCallback<Object> callback) {
        JsonObject data = phoneData(phone, countryCode);
        data.addProperty("smsCode", smsCode);
        data.addProperty("password", rsaPwd);
        onMain(call("/phone/password/reset", data, Object.class)).subscribe(callback);
    }

    /** Logs in the account a migration code (shareCode false) or a share code was issued for. */
    public static void codeLogin(Activity activity, String code, boolean shareCode, NetCallback<LoginBean> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        // The shareCode flag only chooses the endpoint; both endpoints get the same {"code"} body.
        onMain(call(shareCode ? "/login/scode" : "/login/mcode", data, LoginBean.class)).subscribe(callback);
    }

    /** Takes back the deletion of the account the uid and token logged in. */
    public static void recoverAccount(Activity activity, String uid, String token, NetCallback<LoginBean> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("uid", uid);
        data.addProperty("token", token);
        onMain(call("/account/recover", data, LoginBean.class)).subscribe(callback);
    }

    /** For the user center: {whether the user has a share code, whether this device has a guest}. */
    public static void userCenterCodes(Activity activity, NetCallback<boolean[]> callback) {
        // zip subscribes to both queries, each on an io thread, and combines them only once both
        // answer; if either fails, the callback gets that single failure. The share flag is true
        // for any non-empty code, and the guest flag only when exist equals 1, so an exist of 0 or
        // 2 both read as false.
        onMain(Observable.zip(call("/sharecode/query", userData(), ShareCode.class),
                call("/guest/exist", userData(), GuestCodeExist.class),
                (share, guest) -> new boolean[]{!share.getShareCode().isEmpty(), guest.getExist() == 1}))
                .subscribe(callback);
    }

    public static void createShareCode(Activity activity, NetCallback<ShareCode> callback) {
        onMain(call("/sharecode/create", userData(), ShareCode.class)).subscribe(callback);
    }

    /** The devices the user logged in on, or (shareCode) those that logged in with the share code. */
    public static void getDevices(Activity activity, boolean shareCode, NetCallback<List<DeviceBean>> callback) {
        JsonObject data = userData();
        data.addProperty("shareCode", shareCode);
        // The server's array is parsed as DeviceBean[] and wrapped in a fixed-size List; an empty
        // array gives an empty list.
        onMain(call("/devices", data, DeviceBean[].class).map(Arrays::asList)).subscribe(callback);
    }

    public static void deleteDevice(Activity activity, String deviceId, boolean shareCode, NetCallback<Object> callback) {
        JsonObject data = userData();
        data.addProperty("deviceId", deviceId);
        data.addProperty("shareCode", shareCode);
        onMain(call("/device/delete", data, Object.class)).subscribe(callback);
    }

    /** Deletes this device's guest account; it can be recovered at its next login. */
    public static void deleteGuest(Activity activity, int deleteType, NetCallback<Object> callback) {
        JsonObject data = userData();
        data.addProperty("deleteType", deleteType);
        onMain(call("/guest/delete", data, Object.class)).subscribe(callback);
    }

    private static JsonObject userData() {
        return withUser(new JsonObject());
    }

    /** Adds the logged-in user's uid and token to the call's data. */
    private static JsonObject withUser(JsonObject data) {
        // Changes and returns the object it was given, so bindThird can add uid and token on top
        // of the third-party fields.
        data.addProperty("uid", SdkManager.getInstance().getCurrentUserInfo().getUid());
        data.addProperty("token", SdkManager.getInstance().getToken());
        return data;
    }

    private static JsonObject phoneData(String phone, String countryCode) {
        JsonObject data = new JsonObject();
        data.addProperty("phone", phone);
        data.addProperty("countryCode", countryCode);
        return data;
    }

    /** Uploads a JSON array of records; the result arrives on the io scheduler. */
    public static Observable<String> uploadRecords(String records) {
        JsonObject data = new JsonObject();
        // records must already be JSON text. It is parsed into a tree so that it is nested as an
        // array rather than sent as one escaped string, and malformed text throws here, to the
        // caller, before any Observable exists.
        data.add("records", JsonParser.parseString(records));
        return call("/records", data, String.class);
    }

    private static JsonObject thirdData(int loginType, ThirdInfo thirdInfo) {
        JsonObject data = new JsonObject();
        data.addProperty("loginType", loginType);
        // ThirdInfo is serialised field by field with Gson, so its field names become the JSON
        // keys.
        data.add("third", new Gson().toJsonTree(thirdInfo));
        return data;
    }

    private static <T> Observable<T> call(String path, JsonObject data, Class<T> type) {
        // fromCallable delays post until subscription and routes any thrown exception, ApiError
        // included, to onError; subscribeOn keeps the blocking HTTP call off the subscribing
        // thread.
        return Observable.fromCallable(() -> post(path, data, type)).subscribeOn(Schedulers.io());
    }

    private static <T> Observable<T> onMain(Observable<T> call) {
        return call.observeOn(AndroidSchedulers.mainThread());
    }

    private static <T> T post(String path, JsonObject data, Class<T> type) throws Exception {
        JsonObject body = new JsonObject();
        // The header is read fresh for every request and nested as an object beside data, giving
        // {"header":{...},"data":{...}}.
        body.add("header", JsonParser.parseString(Header.getHeaderJson()));
        body.add("data", data);
        Request request = new Request.Builder()
                .url(DomainConfigUtils.getDomain() + path)
                .post(RequestBody.create(body.toString(), JSON))
                .build();
        // The timeout is in seconds and covers the whole call. A client copy is built per request,
        // so the shared client keeps its own settings.
        int timeout = SdkManager.getInstance().getNetworkTimeout();
        // try-with-resources closes the response on every path, including each throw below.
        try (Response response = HttpClientProvider.getInstance().newBuilder()
                .callTimeout(timeout, TimeUnit.SECONDS).build().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // A failed status such as 500 becomes code -1 with the message "http 500", the
                // same code NetCallback uses for an unreachable server.
                throw new ApiError(-1, "http " + response.code());
            }
            JsonObject result = JsonParser.parseString(response.body().string()).getAsJsonObject();
            int code = result.get("code").getAsInt();
            if (code != 0) {
                // A refusal such as {"code":1003,"msg":"..."} becomes ApiError(1003, msg); a reply
                // without msg gives an empty message.
                throw new ApiError(code, result.has("msg") ? result.get("msg").getAsString() : "");
            }
            if (type == String.class) {
                // For String results, data is returned as raw JSON text: an array stays "[...]", a
                // string keeps its quotes, and a missing data field gives "null".
                return type.cast(String.valueOf(result.get("data")));
            }
            return new Gson().fromJson(result.get("data"), type);
        }
    }
}
