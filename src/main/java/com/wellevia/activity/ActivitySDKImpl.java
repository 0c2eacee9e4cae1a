/*
 * Acts as the SDK's single entry point: it keeps the ActivityConfig from init and passes each
 * public call on to singleton managers for web pages, activity lists, video, live view, uploads
 * and login. Pages are shown either in a caller-owned WebView wrapped by setUniWebView or in an
 * ActivityDialog built by showWebPage. Each of those two paths clears the field the other one set,
 * and nativeToJs needs one of them to be set first. init must run before the other methods,
 * because most of them read config and nativeToJs posts through the handler that init creates. The
 * config object is shared and changed in place: the survey and normal page methods overwrite its
 * listeners, isSurvey and barStyle on every call.
 */
package com.wellevia.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellevia.activity.cache2.WebCacheManager;
import com.wellevia.activity.cache2.WebConfigParser;
import com.wellevia.activity.dialog.ActivityDialog;
import com.wellevia.activity.dfga.DfgaManager;
import com.wellevia.activity.jsbridge.WebViewBridgeManager;
import com.wellevia.activity.manager.ActivityDataManager;
import com.wellevia.activity.manager.ActivityListManager;
import com.wellevia.activity.manager.AppContextManager;
import com.wellevia.activity.manager.AppInfoManager;
import com.wellevia.activity.manager.PermissionManager;
import com.wellevia.activity.manager.ProcessManager;
import com.wellevia.activity.manager.SdkConfigManager;
import com.wellevia.activity.models.GameUserInfo;
import com.wellevia.activity.models.GameUserInfoHolder;
import com.wellevia.activity.moment.IGameMomentCallback;
import com.wellevia.activity.moment.WMGameMoments;
import com.wellevia.activity.moment.session.SessionManager;
import com.wellevia.activity.net.HttpRequest;
import com.wellevia.activity.net.ResponseCallback;
import com.wellevia.activity.offline.OfflineManager;
import com.wellevia.activity.open.sub.CosAPI;
import com.wellevia.activity.open.sub.MomentAPI;
import com.wellevia.activity.open.sub.VoiceAPI;
import com.wellevia.activity.uniwebview.UniWebViewManager;
import com.wellevia.activity.utils.MessageBuilder;
import com.wellevia.activity.utils.Logger;
import com.wellevia.activity.video.live.LiveInnerConfig;
import com.wellevia.activity.video.live.LiveShowConfig;
import com.wellevia.activity.video.live.LiveViewManager;
import com.wellevia.player.widget.WMVodPlayer;
import com.wellevia.tool.console.ConsoleManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ActivitySDKImpl implements IActivity {
    /**
     * Shared with the bridge, dialogs, list managers and live view. showWebViewWithUrl and
     * showSurveyUrl change its survey fields and barStyle before each page is shown.
     */
    private ActivityConfig config;

    /**
     * Set by setUniWebView and cleared by showWebPage. Together with webDialog it decides whether
     * the nativeToJs methods send anything.
     */
    private WebView webView;
    /**
     * Dialog of the page currently shown, replaced on each showWebPage call. setUniWebView and
     * release set it to null.
     */
    private ActivityDialog webDialog;
    /**
     * Non-null only while a full-screen player is attached to an Activity's content;
     * closeFullScreenVideoPlayer uses it to find the view to detach.
     */
    private WMVodPlayer fullScreenPlayer;

    /**
     * showWebViewWithUrl copies it back into config so that the fixed style 2 set by showSurveyUrl
     * does not carry over to later pages.
     */
    private int defaultBarStyle; // 记录初始的config中的BarStyle

    /**
     * Created in init on the main looper; the nativeToJs overloads post bridge calls through it.
     */
    private Handler mainHandler;

    @Override
    @Deprecated
    public void init(ActivityConfig config) {
        // The log runs before the null check, so a null config first logs "debug = null" and then
        // fails with a NullPointerException.
        Log.d("wp_log_console_wellevia", "debug = " + (config == null ? "null" : config.mDebug));
        Objects.requireNonNull(config, "config can't be null!!!");
        this.config = config;
        // Taken before any survey call can overwrite config.barStyle.
        this.defaultBarStyle = config.barStyle;
        this.mainHandler = new Handler(Looper.getMainLooper());

        Logger.setDebug(this.config.mDebug);
    }

    @Override
    public void init(Context context, ActivityConfig config) {
        // The config half always runs; with a null context, manager setup and all signature-based
        // initialisation are skipped.
        init(config);

        if (context != null) {
            initManagers(context);

            if (config.mSignatureInfo != null
                    && !config.mSignatureInfo.isEmpty()) {
                // Only one entry is used: its key serves as the app id for the moment, upload and
                // app-info services, and its value is passed with it.
                Map.Entry<String, String> momentEntry = config.mSignatureInfo.entrySet().iterator().next(); // 取出第一个
                if (momentEntry != null) {
                    Logger.debug("Init cos and moment " + "appId=" + momentEntry.getKey());
                    // The moment service is gated by momentEnable, but the upload and app-info
                    // services are set up whenever a signature entry exists.
                    if (config.momentEnable) {
                        MomentAPI.getInstance().init(context, momentEntry.getKey(), momentEntry.getValue(), config.momentDomain);
                    }

                    CosAPI.getInstance().init(context, momentEntry.getKey(), momentEntry.getValue(),
                            config.sdkType, config.cosDomain, config.uploadImageSize,
                            config.uploadVideoSize, config.uploadFileSize);

                    AppInfoManager.getInstance().init(context, momentEntry.getKey(), momentEntry.getValue(), config.sdkType);
                }
            }
        }
    }

    @Override
    public void setUniWebView(WebView uniWebView, WebViewClient webViewClient) {
        Objects.requireNonNull(uniWebView, "uniWebView can't be null!!!");
        Objects.requireNonNull(config, "config can't be null!!! please invoke ActivitySDK#init first!!!");

        initSdks(uniWebView.getContext());

        // sdkVersion's constant is reported together with the app info.
        DfgaManager.getInstance().initAppInfo(uniWebView.getContext(), sdkVersion());

        webView = uniWebView;

        // Dropping the dialog reference makes the nativeToJs guards depend on this WebView alone.
        webDialog = null;
        WebViewClient uniWebViewClient;
        // Both branches install a wrapping client that reports every page event to the bridge.
        // When the caller supplies a client, the wrapper also forwards each event to it after the
        // bridge.
        if (webViewClient == null) { // 用户未使用自定义WebViewClient
            uniWebViewClient = new WebViewClient() {

                @Override
                public void onPageFinished(WebView webView, String url) {
                    super.onPageFinished(webView, url);
                    Logger.debug("wp_log_console_wellevia", "uniWebViewClient onPageFinished url= " + url);

                    WebViewBridgeManager.getInstance().onPageFinished(webView, url);
                }

                @Override
                public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                    super.onPageStarted(webView, url, favicon);
                    Logger.debug("wp_log_console_wellevia", "uniWebViewClient onPageStarted url= " + url);

                    WebViewBridgeManager.getInstance().onPageStarted(webView, url, favicon);
                }

                @Override
                public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(webView, request, error);

                    WebViewBridgeManager.getInstance().onReceivedError(webView, request, error);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Logger.debug("wp_log_console_wellevia","uniWebViewClient shouldOverrideUrlLoading request url= " + request.getUrl());
                    }

                    // The WebResourceRequest overload is called by WebView only from API 24, so
                    // the bridge handles older levels through the String overload below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        boolean welleviaOverride = WebViewBridgeManager.getInstance().shouldOverrideUrlLoading(view, request);
                        // When the bridge claims a URL it is not loaded, and the default handling
                        // is not consulted.
                        return welleviaOverride || super.shouldOverrideUrlLoading(view, request);
                    } else {
                        return super.shouldOverrideUrlLoading(view, request);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Logger.debug("wp_log_console_wellevia","uniWebViewClient shouldOverrideUrlLoading url= " + url);

                    boolean welleviaOverride = WebViewBridgeManager.getInstance().shouldOverrideUrlLoading(view, url);
                    return welleviaOverride || super.shouldOverrideUrlLoading(view, url);
                }
            };

            // The bridge is set up before the client is attached, so callbacks that arrive through
            // the new client reach an initialised bridge.
            WebViewBridgeManager.getInstance().init(webView, config, null);
            webView.setWebViewClient(uniWebViewClient);
        } else {
            uniWebViewClient = new WebViewClient() {

                @Override
                public void onPageFinished(WebView webView, String url) {
                    super.onPageFinished(webView, url);
                    Logger.debug("wp_log_console_wellevia", "uniWebViewClient onPageFinished url= " + url);

                    WebViewBridgeManager.getInstance().onPageFinished(webView, url);
                    // The caller's client sees each event after the bridge has handled it.
                    webViewClient.onPageFinished(webView, url);
                }

                @Override
                public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                    super.onPageStarted(webView, url, favicon);
                    Logger.debug("wp_log_console_wellevia", "uniWebViewClient onPageStarted url= " + url);

                    WebViewBridgeManager.getInstance().onPageStarted(webView, url, favicon);
                    webViewClient.onPageStarted(webView, url, favicon);
                }

                @Override
                public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(webView, request, error);

                    WebViewBridgeManager.getInstance().onReceivedError(webView, request, error);
                    // This onReceivedError overload exists on the caller's client only from API
                    // 23, so the forwarding is guarded.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        webViewClient.onReceivedError(webView, request, error);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Logger.debug("wp_log_console_wellevia", "uniWebViewClient shouldOverrideUrlLoading request url= " + request.getUrl());
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        boolean welleviaOverride = WebViewBridgeManager.getInstance().shouldOverrideUrlLoading(view, request);
                        // The order decides who wins: the bridge first, then the caller's client,
                        // then the default. If the bridge returns true, the caller's client is not
                        // asked.
                        return welleviaOverride
                                || webViewClient.shouldOverrideUrlLoading(view, request)
                                || super.shouldOverrideUrlLoading(view, request);
                    } else {
                        return super.shouldOverrideUrlLoading(view, request);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Logger.debug("wp_log_console_wellevia","uniWebViewClient shouldOverrideUrlLoading url= " + url);

                    boolean welleviaOverride = WebViewBridgeManager.getInstance().shouldOverrideUrlLoading(view, url);
                    return welleviaOverride
                            || webViewClient.shouldOverrideUrlLoading(view, url)
                            || super.shouldOverrideUrlLoading(view, url);
                }
            };

            WebViewBridgeManager.getInstance().init(webView, config, null);
            webView.setWebViewClient(uniWebViewClient);
            // Only this branch binds the WebView to SdkConfigManager.
            SdkConfigManager.getInstance().bindWebView(webView, config);
        }
    }

    @Override
    public void bindUniWebViewToBridge() {
        Logger.debug("wp_log_console_wellevia", "ActivitySDKImpl bindUniWebViewToBridge");
        UniWebViewManager.getInstance().bindUniWebViewToBridge();
    }

    @Override
    public void preDownloadHtmlResource(Context context, List<String> htmlUrlList) {
        // Each URL is fetched on its own with a GET, and every response is stored as a String in
        // OfflineManager under its URL.
        Logger.debug("wp_log_console_wellevia", "ActivitySDKImpl preDownloadHtmlResource htmlUrlList=" + htmlUrlList);
        // Only the application context is captured, so the asynchronous callbacks do not hold the
        // Activity that was passed in.
        final Context appContext = context.getApplicationContext();
        for (final String url : htmlUrlList) {
            new HttpRequest(url, HttpRequest.HttpMethod.GET).execute(new ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    OfflineManager.getInstance().keepPage(appContext, url, (String) response);
                }

                @Override
                public void onError(Throwable throwable) {
                    // A failed URL is only logged; the others continue independently.
                    Logger.error("preDownloadHtmlResource skips " + url + ": " + throwable);
                }
            });
        }
    }

    @Override
    public void openFullScreenVideoPlayer(Activity context, String videoUrl) {
        Logger.debug("wp_log_console_wellevia", "ActivitySDKImpl openFullScreenVideoPlayer");
        // One player is shown at a time: an open while one is shown replaces it.
        closeFullScreenVideoPlayer();
        // The player goes on top of the Activity's content at full size, with a black background
        // behind the video.
        fullScreenPlayer = new WMVodPlayer(context);
        fullScreenPlayer.setBackgroundColor(Color.BLACK);
        context.addContentView(fullScreenPlayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fullScreenPlayer.startPlay(videoUrl);
    }

    @Override
    public void closeFullScreenVideoPlayer() {
        Logger.debug("wp_log_console_wellevia", "ActivitySDKImpl closeFullScreenVideoPlayer");
        // Stopping, releasing, detaching and clearing the field make a second call a no-op.
        if (fullScreenPlayer != null) {
            fullScreenPlayer.stopPlay();
            fullScreenPlayer.release();
            ((ViewGroup) fullScreenPlayer.getParent()).removeView(fullScreenPlayer);
            fullScreenPlayer = null;
        }
    }

    @Override
    public void openLiveShowView(Activity context, LiveShowConfig config) {
        // A null config shows nothing. this.config, the SDK configuration, is different from the
        // parameter of the same name.
        if (config == null) return;

        // The public live config is mapped to the internal one: the normal-screen percent becomes
        // the player's screen percent.
        LiveViewManager.openLiveView(context, new LiveInnerConfig.Builder()
                .setLiveUrl(config.getLiveUrl())
                .setPlayerScreenPercent(config.getNormalScreenPercent())
                .setActivityConfig(this.config).build());
    }

    @Override
    public void showLiveShowView() {
        LiveViewManager.showLiveView();
    }

    @Override
    public void hideLiveShowViewAndKeepAudio() {
        // true hides the view but keeps its audio playing, unlike hideLiveShowView below, which
        // passes false.
        LiveViewManager.hideLiveView(true);
    }

    @Override
    public void hideLiveShowView() {
        LiveViewManager.hideLiveView(false);
    }

    @Override
    public void closeLiveShowView() {
        LiveViewManager.closeLiveView();
    }

    @Override
    public void showWebViewWithUrl(Activity context, String url) {
        // If WebCacheManager rejects the URL, only its listener is cleared and no page is shown.
        if (WebCacheManager.getInstance().isTakePicAllowed(context, url)) {
            // 非问卷调查
            config.mOnSurveyCloseListener = null;
            config.mOnSurveyFinishListener = null;
            config.isSurvey = false;
            config.barStyle = defaultBarStyle;

            showWebPage(context, url);
        } else {
            WebCacheManager.getInstance().setListener(null);
        }
    }

    @Override
    public void showSurveyUrl(Activity context, String url,
                              ActivitySDK.OnWebCloseListener mOnWebCloseListener,
                              ActivitySDK.OnSurveyFinishListener mOnSurveyFinishListener) {
        // The application context is passed on, so the managers do not keep this Activity.
        initManagers(context.getApplicationContext());

        // A null listener leaves the one already stored in config in place rather than clearing
        // it.
        if (mOnWebCloseListener != null) {
            config.mOnSurveyCloseListener = mOnWebCloseListener;
        }
        if (mOnSurveyFinishListener != null) {
            config.mOnSurveyFinishListener = mOnSurveyFinishListener;
        }

        // 标记是问卷调查
        config.isSurvey = true;
        // Surveys always use bar style 2; showWebViewWithUrl later restores the style saved at
        // init.
        config.barStyle = 2;

        showWebPage(context, url);
    }

    @Override
    public void getActivityList(Context context, String appType, ActivitySDK.OnActivityListListener listener) {
        initManagers(context);
        // The list, by-type and detail queries all run initManagers first and then pass the shared
        // config on to ActivityListManager.
        ActivityListManager.getInstance().getActivityList(config, context, appType, listener);
    }

    @Override
    public void getActivityListByTypes(Activity context, List<Integer> typeList, ActivitySDK.OnActivityListByTypeListener listener) {
        initManagers(context);
        ActivityListManager.getInstance().getActivityListByTypes(config, context, typeList, listener);
    }

    @Override
    public void getActivityDetail(Context context, String appType, String activityId, ActivitySDK.OnActivityDetailListener listener) {
        initManagers(context);
        ActivityListManager.getInstance().getActivityDetail(config, context, appType, activityId, listener);
    }

    @Override
    public void getActivityData(Context context, String key, String appType, HashMap<String, String> params, boolean dispatchNetListener, boolean onlyNet, ActivitySDK.OnActivityDataListener listener) {
        initManagers(context);
        try {
            String signature = null;
            String channelId = null;
            String mediaId = null;
            if (config != null) {
                if (config.mSignatureInfo != null) {
                    // The signature is looked up by appType; a missing key, a missing map or a
                    // missing config sends a null signature.
                    signature = config.mSignatureInfo.get(appType);
                }
                channelId = config.mChannelId;
                mediaId = config.mMediaId;
            }
            Logger.debug("wp_log_console_wellevia", "ActivitySDKImpl getActivityData channelId=" + channelId + " mediaId=" + mediaId);
            ActivityDataManager.getInstance().getActivityData(context, key, appType, signature, params, dispatchNetListener, onlyNet, channelId, mediaId, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showActivityListByTypes(Activity context, List<Integer> typeList, ActivitySDK.OnShowActivityListByTypeListener listener) {
        initManagers(context);
        // The listener is stored in WebCacheManager before the request starts, so the result
        // callback can find it.
        WebCacheManager.getInstance().setListener(listener);
        ActivityListManager.getInstance().showActivityListByTypes(config, context, typeList);
    }

    /**
     * 向H5发送消息
     */
    @Override
    public void nativeToJs(final String message) {
        // With neither a WebView nor a dialog registered, the message is dropped with a warning.
        if (webView == null && webDialog == null) {
            Logger.warn("please show activity url first!!!");
        } else {
            if (mainHandler != null) {
                // Posting moves the bridge call onto the main thread, where Android requires
                // WebView access. The call works whichever thread nativeToJs is called from.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WebViewBridgeManager.getInstance().nativeToJs(message);
                    }
                });
            }
        }
    }

    @Override
    public void nativeToJs(final String message, final ActivitySDK.OnJsResponseListener onJsResponseListener) {
        // Same guard and main-thread hand-off as the single-argument overload, with the response
        // listener passed through to the bridge.
        if (webView == null && webDialog == null) {
            Logger.warn("please show activity url first!!!");
        } else {
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WebViewBridgeManager.getInstance().nativeToJs(message, onJsResponseListener);
                    }
                });
            }
        }
    }

    /**
     * @param param json string
     */
    @Deprecated
    @Override
    public void nativeToJs(String type, String param) {
        // An empty or null type throws here; nativeToJsUseJSON only logs the same case.
        if (TextUtils.isEmpty(type)) {
            Logger.error("wp_log_console_wellevia", "nativeToJs type can't be null!!!");
            throw new IllegalArgumentException("type can't be null!!!");
        } else {
            if (webView == null && webDialog == null) {
                Logger.warn("please show activity url first!!!");
            } else {
                // The type and JSON parameter string are combined into one message, which then
                // follows the single-argument path with its own thread hand-off.
                final String message = MessageBuilder.buildMessage(type, param);
                nativeToJs(message);
            }
        }
    }

    @Override
    public void nativeToJsUseJSON(String type, HashMap<String, Object> paramMap) {
        // An empty type, or no page to receive it, is only logged and nothing is sent.
        if (TextUtils.isEmpty(type)) {
            Logger.error("wp_log_console_wellevia", "nativeToJsUseJSON type can't be null!!!");
        } else {
            if (webView == null && webDialog == null) {
                Logger.error("wp_log_console_wellevia", "please show activity url first!!!");
            } else {
                // The map is passed to MessageBuilder as it is, and the result goes through the
                // same main-thread path.
                final String message = MessageBuilder.buildMessage(type, paramMap);
                nativeToJs(message);
            }
        }
    }

    @Override
    public void close() {
        // Only a dialog that is showing is closed; a WebView registered through setUniWebView is
        // left alone.
        if (webDialog != null && webDialog.isShowing()) {
            Logger.debug("close() dialog is showing");
            webDialog.close();
        }
    }

    @Override
    public String sdkVersion() {
        // Fixed string that setUniWebView passes to DfgaManager with the app info.
        return "1.11.1";
    }

    @Override
    public void release() {
        Logger.debug("release");
        // Shuts down the console and the live view, then dismisses and drops the dialog; webView
        // and fullScreenPlayer are not changed here.
        ConsoleManager.getInstance().release();

        LiveViewManager.closeLiveView();

        if (webDialog != null) {
            if (webDialog.isShowing()) {
                webDialog.dismiss();
            }
            webDialog = null;
        }
    }

    @Override
    public CosAPI cosAPI() {
        // These three accessors return the shared singletons that init(Context, ActivityConfig)
        // sets up from the first signature entry.
        return CosAPI.getInstance();
    }

    @Override
    public MomentAPI momentAPI() {
        return MomentAPI.getInstance();
    }

    @Override
    public VoiceAPI voiceAPI() {
        return VoiceAPI.getInstance();
    }

    @Override
    public void setGameUserInfo(Context context, GameUserInfo gameUserInfo) {
        initManagers(context);
        Logger.debug("wp_log_console_wellevia", "ActivitySDKImpl setGameUserInfo");
        // The user info is stored and turned into session role info before the automatic login
        // uses its uid and token.
        GameUserInfoHolder.getInstance().saveGameUserInfo(context, gameUserInfo);
        SessionManager.getInstance().buildRoleInfo(gameUserInfo);
        autoLogin(context, gameUserInfo.getUid(), gameUserInfo.getToken());
    }

    private void autoLogin(Context context, String gameUid, String gameToken) {
        // Login runs only with a context and a config, and only when momentEnable is set; the
        // result is only logged.
        if (context == null) return;
        if (config == null) return;
        if (!config.momentEnable) return;

        Logger.debug("wp_log_console_wellevia", "ActivitySDKImpl autoLogin uid=" + gameUid);
        WMGameMoments.getInstance().login(context, gameUid, gameToken, new IGameMomentCallback.LoginCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Logger.debug("wp_log_console_wellevia", "ActivitySDKImpl login fail code=" + code + ", msg=" + msg);
            }

            @Override
            public void onSuccess() {
                Logger.debug("wp_log_console_wellevia", "ActivitySDKImpl login success");
            }
        });
    }

    private void initManagers(Context context) {
        // A null context is ignored. Exceptions from SdkConfigManager.init are printed and
        // swallowed so that the public calls that reach it still go on.
        if (context == null) return;

        try {
            SdkConfigManager.getInstance().init(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSdks(Context context) {
        // Also needs config, because mDfgaInterface is read from it.
        Objects.requireNonNull(context, "context can't be null!!!");

        // 初始化SdkConfigManager
        initManagers(context);

        // Every manager after SdkConfigManager receives the application context, not the Activity
        // or view context.
        Context applicationContext = context.getApplicationContext();

        // 初始化AppContextManager
        AppContextManager.getInstance().init(applicationContext);

        // 初始化权限申请管理类
        PermissionManager.getInstance().init(applicationContext);

        // 设置dfga
        DfgaManager dfgaManager = DfgaManager.getInstance();
        dfgaManager.setDelegate(config.mDfgaInterface);

        // 初始化ProcessManager
        ProcessManager.getInstance().init(applicationContext);
    }

    /**
     * Package-private shared path for normal and survey pages; it reads the config fields those
     * methods set just before calling it.
     */
    void showWebPage(Activity context, String url) {
        // While a dialog is showing, the request is refused with code -506 and a message that an
        // activity is already on screen, and the new URL is not loaded.
        if (webDialog != null && webDialog.isShowing()) {
            Logger.debug("dialog is showing");
            WebCacheManager.getInstance().notifyFailure(-506, "已有活动正在显示.");
            return;
        }

        initSdks(context);

        Logger.debug("wp_log_console_wellevia", "web load url:" + url);
        webDialog = ActivityDialog.newInstance(url);
        webDialog.setConfig(config);

        // Each URL's own settings decide whether it loads off screen and how long the dialog
        // waits.
        boolean offScreenLoad = WebConfigParser.isOfflineCache(url);
        long timeout = WebConfigParser.getTimeout(url);
        webDialog.setOffScreenLoad(offScreenLoad, timeout);

        // Shown through the Activity's framework FragmentManager under the tag "activity".
        webDialog.show(context.getFragmentManager(), "activity");

        // From here on the dialog is the only page target the nativeToJs guards can find.
        webView = null;
    }
}
