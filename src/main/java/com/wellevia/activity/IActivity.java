/*
 * Declares every operation the activity SDK offers a game: initialisation, the plug-in's WebView
 * and bridge, HTML preloading, the video and live-show views, web and survey pages, activity
 * queries, messages to the page's JavaScript, user info, and the cos, moment and voice sub-APIs.
 * Queries answer through the listener interfaces nested in ActivitySDK, not through return values.
 */
package com.wellevia.activity;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellevia.activity.models.GameUserInfo;
import com.wellevia.activity.open.sub.CosAPI;
import com.wellevia.activity.open.sub.MomentAPI;
import com.wellevia.activity.open.sub.VoiceAPI;
import com.wellevia.activity.video.live.LiveShowConfig;

import java.util.HashMap;
import java.util.List;

/**
 * What the activity SDK offers a game; ActivitySDK hands each call to ActivitySDKImpl.
 */
public interface IActivity {

    /**
     * Kept only for callers without a Context; the overload below takes one.
     */
    @Deprecated
    void init(ActivityConfig config);

    void init(Context context, ActivityConfig config);

    void setUniWebView(WebView uniWebView, WebViewClient webViewClient);

    void bindUniWebViewToBridge();

    /**
     * The URLs are given as a plain list of strings.
     */
    void preDownloadHtmlResource(Context context, List<String> htmlUrlList);

    void openFullScreenVideoPlayer(Activity context, String videoUrl);

    void closeFullScreenVideoPlayer();

    void openLiveShowView(Activity context, LiveShowConfig config);

    void showLiveShowView();

    void hideLiveShowViewAndKeepAudio();

    void hideLiveShowView();

    void closeLiveShowView();

    void showWebViewWithUrl(Activity context, String url);

    void showSurveyUrl(Activity context, String url, ActivitySDK.OnWebCloseListener onWebCloseListener,
                       ActivitySDK.OnSurveyFinishListener onSurveyFinishListener);

    /**
     * These queries return nothing; their results arrive through the listener passed to each.
     */
    void getActivityList(Context context, String appType, ActivitySDK.OnActivityListListener listener);

    void getActivityListByTypes(Activity context, List<Integer> typeList, ActivitySDK.OnActivityListByTypeListener listener);

    void getActivityDetail(Context context, String appType, String activityId, ActivitySDK.OnActivityDetailListener listener);

    void getActivityData(Context context, String key, String appType, HashMap<String, String> params,
                         boolean dispatchNetListener, boolean onlyNet, ActivitySDK.OnActivityDataListener listener);

    /**
     * Takes an Activity rather than a Context, as the other calls that show something do.
     */
    void showActivityListByTypes(Activity context, List<Integer> typeList, ActivitySDK.OnShowActivityListByTypeListener listener);

    /**
     * The message overloads differ only in whether a response listener is given and whether the
     * message is a string, a type and parameter pair, or a parameter map.
     */
    void nativeToJs(String message);

    void nativeToJs(String message, ActivitySDK.OnJsResponseListener onJsResponseListener);

    @Deprecated
    void nativeToJs(String type, String param);

    void nativeToJsUseJSON(String type, HashMap<String, Object> paramMap);

    void close();

    String sdkVersion();

    void release();

    /**
     * Each sub-API getter returns an object with further operations of its own.
     */
    CosAPI cosAPI();

    MomentAPI momentAPI();

    VoiceAPI voiceAPI();

    void setGameUserInfo(Context context, GameUserInfo gameUserInfo);
}
