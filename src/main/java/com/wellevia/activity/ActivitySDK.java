/*
 * Gives the game one activity SDK object for the whole process. Every IActivity call goes
 * unchanged to a single ActivitySDKImpl, so all state, checks and threading belong to that
 * implementation. The nested interfaces are how results come back to the game: the list, detail
 * and data queries answer through a success flag and a data string, and showing a list by types
 * answers through onSuccess or onFail with a code. getInstance needs no setup, so the singleton
 * exists before init is called.
 */
package com.wellevia.activity;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellevia.activity.callback.ResultCallBack;
import com.wellevia.activity.models.GameUserInfo;
import com.wellevia.activity.open.sub.CosAPI;
import com.wellevia.activity.open.sub.MomentAPI;
import com.wellevia.activity.open.sub.VoiceAPI;
import com.wellevia.activity.video.live.LiveShowConfig;

import java.util.HashMap;
import java.util.List;

/**
 * The activity SDK's entry for a game: one instance per process, handing every call to
 * ActivitySDKImpl.
 */
public class ActivitySDK implements IActivity {

    /**
     * Passed with a survey to showSurveyUrl and forwarded as is.
     */
    public interface OnWebCloseListener {
        void onWebClose();
    }

    /**
     * Receives an action name together with a ResultCallBack through which an answer can be given.
     */
    public interface OnJsActionListener {
        void onJsAction(String action, ResultCallBack callBack);
    }

    /**
     * Receives the survey's id and the answer's id as strings.
     */
    public interface OnSurveyFinishListener {
        void onSurveyFinish(String surveyId, String answerId);
    }

    /**
     * Passed with nativeToJs(message, listener) and receives one response string.
     */
    public interface OnJsResponseListener {
        void onJsResponse(String response);
    }

    public interface OnActivityListListener {
        void onActivityList(boolean success, String data);
    }

    /**
     * Has the same shape as OnActivityListListener but is a separate type, so the two list queries
     * cannot be handed each other's listener.
     */
    public interface OnActivityListByTypeListener {
        void onActivityList(boolean success, String data);
    }

    public interface OnActivityDetailListener {
        void onActivityDetail(boolean success, String data);
    }

    public interface OnActivityDataListener {
        void onActivityData(boolean success, String data);
    }

    /**
     * Unlike the query listeners, this one reports failure separately, with an int code and a
     * message.
     */
    public interface OnShowActivityListByTypeListener {
        void onSuccess();

        void onFail(int code, String msg);
    }

    /**
     * Created eagerly when the class loads; the private constructor means no second instance can
     * exist.
     */
    private static final ActivitySDK INSTANCE = new ActivitySDK();

    /**
     * Final and created with the singleton, so every call in the process reaches the same
     * implementation object and its state.
     */
    private final ActivitySDKImpl impl = new ActivitySDKImpl();

    private ActivitySDK() {
    }

    public static ActivitySDK getInstance() {
        return INSTANCE;
    }

    @Override
    @Deprecated
    public void init(ActivityConfig config) {
        // The deprecated overload takes no Context and is forwarded as is; the Context overload
        // below is forwarded the same way.
        impl.init(config);
    }

    @Override
    public void init(Context context, ActivityConfig config) {
        impl.init(context, config);
    }

    @Override
    public void setUniWebView(WebView uniWebView, WebViewClient webViewClient) {
        // The WebView and its client are handed over together, and binding to the bridge is a
        // separate call below.
        impl.setUniWebView(uniWebView, webViewClient);
    }

    @Override
    public void bindUniWebViewToBridge() {
        impl.bindUniWebViewToBridge();
    }

    @Override
    public void preDownloadHtmlResource(Context context, List<String> htmlUrlList) {
        impl.preDownloadHtmlResource(context, htmlUrlList);
    }

    @Override
    public void openFullScreenVideoPlayer(Activity context, String videoUrl) {
        impl.openFullScreenVideoPlayer(context, videoUrl);
    }

    @Override
    public void closeFullScreenVideoPlayer() {
        impl.closeFullScreenVideoPlayer();
    }

    @Override
    public void openLiveShowView(Activity context, LiveShowConfig config) {
        impl.openLiveShowView(context, config);
    }

    @Override
    public void showLiveShowView() {
        impl.showLiveShowView();
    }

    @Override
    public void hideLiveShowViewAndKeepAudio() {
        impl.hideLiveShowViewAndKeepAudio();
    }

    @Override
    public void hideLiveShowView() {
        impl.hideLiveShowView();
    }

    @Override
    public void closeLiveShowView() {
        impl.closeLiveShowView();
    }

    @Override
    public void showWebViewWithUrl(Activity context, String url) {
        impl.showWebViewWithUrl(context, url);
    }

    @Override
    public void showSurveyUrl(Activity context, String url, OnWebCloseListener onWebCloseListener,
                              OnSurveyFinishListener onSurveyFinishListener) {
        // Both listeners go through to the implementation unchanged, and either may be null as far
        // as this class is concerned.
        impl.showSurveyUrl(context, url, onWebCloseListener, onSurveyFinishListener);
    }

    @Override
    public void getActivityList(Context context, String appType, OnActivityListListener listener) {
        impl.getActivityList(context, appType, listener);
    }

    @Override
    public void getActivityListByTypes(Activity context, List<Integer> typeList, OnActivityListByTypeListener listener) {
        impl.getActivityListByTypes(context, typeList, listener);
    }

    @Override
    public void getActivityDetail(Context context, String appType, String activityId, OnActivityDetailListener listener) {
        impl.getActivityDetail(context, appType, activityId, listener);
    }

    @Override
    public void getActivityData(Context context, String key, String appType, HashMap<String, String> params,
                                boolean dispatchNetListener, boolean onlyNet, OnActivityDataListener listener) {
        // The key, params and both flags go through unchanged; what dispatchNetListener and
        // onlyNet do is up to the implementation.
        impl.getActivityData(context, key, appType, params, dispatchNetListener, onlyNet, listener);
    }

    @Override
    public void showActivityListByTypes(Activity context, List<Integer> typeList, OnShowActivityListByTypeListener listener) {
        impl.showActivityListByTypes(context, typeList, listener);
    }

    @Override
    public void nativeToJs(String message) {
        // The nativeToJs overloads and nativeToJsUseJSON differ only in how the message is given,
        // and all of them forward unchanged.
        impl.nativeToJs(message);
    }

    @Override
    public void nativeToJs(String message, OnJsResponseListener onJsResponseListener) {
        impl.nativeToJs(message, onJsResponseListener);
    }

    @Override
    @Deprecated
    public void nativeToJs(String type, String param) {
        impl.nativeToJs(type, param);
    }

    @Override
    public void nativeToJsUseJSON(String type, HashMap<String, Object> paramMap) {
        impl.nativeToJsUseJSON(type, paramMap);
    }

    @Override
    public void close() {
        impl.close();
    }

    @Override
    public String sdkVersion() {
        return impl.sdkVersion();
    }

    @Override
    public void release() {
        impl.release();
    }

    @Override
    public CosAPI cosAPI() {
        // The cos, moment and voice sub-APIs come from the same implementation, so they share its
        // state.
        return impl.cosAPI();
    }

    @Override
    public MomentAPI momentAPI() {
        return impl.momentAPI();
    }

    @Override
    public VoiceAPI voiceAPI() {
        return impl.voiceAPI();
    }

    @Override
    public void setGameUserInfo(Context context, GameUserInfo gameUserInfo) {
        impl.setGameUserInfo(context, gameUserInfo);
    }
}
