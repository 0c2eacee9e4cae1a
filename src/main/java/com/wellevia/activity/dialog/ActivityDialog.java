/*
 * Shows a web page inside a dialog fragment, sized and placed from an ActivityConfig, with its own
 * close, back-key and offline handling. Callers create it with newInstance, hand it a config
 * through setConfig and optionally setOffScreenLoad, then call show; onCreate reads the URL back,
 * onCreateView (or show, once brower exists) runs initWebView, and onActivityCreated loads the
 * page after a security-domain check. In off-screen mode the window stays 1x1 until the page
 * finishes loading, and a handler closes it if loading outlasts the timeout. close and
 * onBackKeyClose both notify the config's close listeners and release offline resources.
 */
package com.wellevia.activity.dialog;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.wellevia.activity.ActivityConfig;
import com.wellevia.activity.jsbridge.WebViewBridgeManager;
import com.wellevia.activity.jsbridge.listener.OnLoadListener;
import com.wellevia.activity.manager.ProcessManager;
import com.wellevia.activity.manager.SdkConfigManager;
import com.wellevia.activity.manager.StringResolver;
import com.wellevia.activity.utils.CutoutUtils;
import com.wellevia.activity.utils.DeviceInfo;
import com.wellevia.activity.utils.Logger;
import com.wellevia.activity.utils.NetworkUtils;
import com.wellevia.activity.widget.Brower;
import com.wellevia.activity.dfga.DfgaManager;
import com.wellevia.activity.offline.OfflineManager;
import com.wellevia.activity.video.VideoManager;
import com.wellevia.tool.console.ConsoleManager;

public class ActivityDialog extends BaseWebDialog {

    /**
     * Main-thread handler made in onCreate; it only carries the off-screen load timeout and is
     * emptied and nulled by close.
     */
    private Handler handler;
    private ActivityConfig config;
    private String url;
    /**
     * True between onSaveInstanceState and the next onResume; close then uses
     * dismissAllowingStateLoss, because plain dismiss after state is saved throws
     * IllegalStateException.
     */
    private boolean saveState;

    /**
     * Seconds, not milliseconds; onLoadStart multiplies by 1000, so the default 5 closes an
     * off-screen dialog after 5000 ms.
     */
    private long timeoutSeconds = 5;

    int pendingState = 0;

    public ActivityDialog() {
    }

    /**
     * The URL goes in the arguments Bundle so it survives recreation; onCreate reads it back under
     * the same "url" key.
     */
    public static ActivityDialog newInstance(String url) {
        ActivityDialog dialog = new ActivityDialog();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Only called on API 16 and below; any Throwable from the removals is printed and swallowed.
     */
    private void removeJsInterfaces(WebView webview) {
        try {
            if (null != webview) {
                webview.removeJavascriptInterface("searchBoxJavaBridge_");
                webview.removeJavascriptInterface("accessibility");
                webview.removeJavascriptInterface("accessibilityTraversal");
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * Appends tab-separated name/value pairs to the WebView's default user agent, e.g.
     * "<default>\tsdkname/activitysdk\tsdkversion/1.11.1\tos/2\tappversion/...", ending with
     * osversion and the OS version.
     */
    private String buildUserAgent(String userAgentString) {
        StringBuilder userAgentBuilder = new StringBuilder(userAgentString);
        userAgentBuilder.append("\t")
                .append("sdkname")
                .append("/")
                .append("activitysdk")
                .append("\t")
                .append("sdkversion")
                .append("/")
                .append("1.11.1")
                .append("\t")
                .append("os")
                .append("/")
                .append("2")
                .append("\t")
                .append("appversion")
                .append("/")
                .append(DeviceInfo.getAppVersion(getActivity()))
                .append("\t")
                .append("packagename")
                .append("/")
                .append(DeviceInfo.getPackageName(getActivity()))
                .append("\t")
                .append("osversion")
                .append("/")
                .append(DeviceInfo.getOsVersion());
        return userAgentBuilder.toString();
    }

    /**
     * Needs config and getDialog() to be set, since it reads config fields and window flags
     * directly; called from onCreateView and from show.
     */
    private void initWebView() {
        brower.getWebView().getSettings().setAllowFileAccess(true);
        brower.getWebView().getSettings().setAllowContentAccess(true);
        String userAgentStr = brower.getWebView().getSettings().getUserAgentString();
        brower.getWebView().getSettings().setUserAgentString(buildUserAgent(userAgentStr));
        brower.getWebView().getSettings().setBuiltInZoomControls(config.mIsSupportZoom); //设置支持缩放
        brower.getWebView().getSettings().setDisplayZoomControls(false);

        brower.getWebView().getSettings().setUseWideViewPort(true); //将图片调整到适合webView大小


        brower.getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        brower.getWebView().getSettings().setDomStorageEnabled(config.mIsSupportDomStorage);
        // This later call overrides the LOAD_NO_CACHE set above, so pages load with LOAD_NORMAL.
        brower.getWebView().getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
        if (Build.VERSION.SDK_INT >= 21) {
            // HTTPS pages may not load HTTP subresources on API 21 and up.
            brower.getWebView().getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        if (Build.VERSION.SDK_INT <= 16) {
            removeJsInterfaces(brower.getWebView());
        }

        Logger.d("(%d, %d), %d x %d", config.mX, config.mY, config.mWidth, config.mHeight);

        int screenWidth = ProcessManager.getInstance().getScreenWidth();
        int screenHeight = ProcessManager.getInstance().getScreenHeight();
        // Right and bottom edges in px: with mX=10 and mWidth=300, dp2px(310) must be below the
        // screen width, and likewise for height; otherwise size and position are left untouched.
        int dialogWidth = ProcessManager.getInstance().dp2px(getActivity(), config.mX + config.mWidth);
        int dialogHeight = ProcessManager.getInstance().dp2px(getActivity(), config.mY + config.mHeight);
        if (dialogWidth < screenWidth && dialogHeight < screenHeight) {
            brower.setWebSize(config.mWidth, config.mHeight);
            setDialogPosition(config.mX, config.mY);
            // Off-screen mode keeps the window at 1x1 while the page loads; onLoadFinish restores
            // the configured size.
            if (offScreenLoad) {
                setDialogSize(1,1);
            }else {
                setDialogSize(config.mWidth, config.mHeight);
            }
        }

        setTouchOutside();

        brower.setOnBrowerListener(new Brower.WebListener() {
            @Override
            public void onClose() {
                close();
            }

            @Override
            public void onOpenOuter(String s) {
                // An empty URL from the page falls back to the dialog's own URL.
                if (TextUtils.isEmpty(s)) {
                    s = url;
                }
                Logger.d("currentUrl = " + s);
                openOuter(s);
            }

            @Override
            public void onSetBackgroundColor(String s) {
                setDialogBackground(s);
            }
        });

        //初始化webViewBridgeManager
        WebViewBridgeManager.getInstance().init(brower.getWebView(), config, this);
        // The load listener is registered only in off-screen mode; it races a delayed close
        // against the page's finish and timeout callbacks.
        if (offScreenLoad) {
            WebViewBridgeManager.getInstance().setOnLoadListener(new OnLoadListener() {
                @Override
                public void onLoadStart(String url) {
                    Logger.d("onLoadStart width = " + config.mWidth + ", height = " + config.mHeight);
                    if (handler != null) {
                        // With timeoutSeconds 5 this closes the dialog 5000 ms after the load
                        // starts unless onLoadFinish or onLoadTimeOut clears the handler first.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                close();
                            }
                        }, (timeoutSeconds * 1000));
                    }
                }

                @Override
                public void onLoadFinish(String url) {
                    Logger.d("onLoadFinish width = " + config.mWidth + ", height = " + config.mHeight);
                    // Cancels the pending timeout close before enlarging the 1x1 window to the
                    // configured size.
                    handler.removeCallbacksAndMessages(null);
                    ActivityDialog.this.setDialogSize(config.mWidth, config.mHeight);
                }

                @Override
                public void onLoadTimeOut(String url) {
                    Logger.d("onLoadTimeOut width = " + config.mWidth + ", height = " + config.mHeight);
                    handler.removeCallbacksAndMessages(null);
                    ActivityDialog.this.close();
                }
            });
        }

        SdkConfigManager.getInstance().configWebView(brower.getWebView(), config);
    }

    private void setDialogBackground(String color) {
        Logger.d("setDialogBackground color=" + color);
        // Empty colour leaves the background as is; a string Color.parseColor rejects throws and
        // is only logged.
        if (TextUtils.isEmpty(color)) {
            return;
        }
        try {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(e.toString());
        }
    }

    private void setWebBackground() {
        if (config != null) {
            Logger.d("setWebBgConfig mBgImage=" + config.mBgImage + " mBgColor=" + config.mBgColor + " mBgColorHex=" + config.mBgColorHex);
            // Values of zero or less count as unset; with nothing set the window keeps its default
            // background.
            if (config.mBgImage <= 0 && config.mBgColor <= 0 && TextUtils.isEmpty(config.mBgColorHex)) {
                return;
            }
            try {
                if (brower != null) {
                    // The browser goes transparent so the window background chosen below shows
                    // through.
                    brower.setTransparent();
                }
                Window window = getDialog().getWindow();
                if (window != null) {
                    // Precedence: hex string, then colour int, then drawable resource; only the
                    // first one set is applied.
                    if (!TextUtils.isEmpty(config.mBgColorHex)) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor(config.mBgColorHex)));
                    } else if (config.mBgColor > 0) {
                        window.setBackgroundDrawable(new ColorDrawable(config.mBgColor));
                    } else if (config.mBgImage > 0) {
                        window.setBackgroundDrawableResource(config.mBgImage);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.d(e.toString());
            }
        }
    }

    private void setTouchOutside() {
        Logger.d("wp_log_console_wellevia", "canTouchOutside=" + config.canTouchOutside);
        Window window = getDialog().getWindow();
        // Applies in off-screen mode or when canTouchOutside is set: NOT_TOUCH_MODAL passes
        // touches outside the window to windows behind, dimming is removed and NOT_FOCUSABLE keeps
        // key input away from the dialog.
        if (window != null && (offScreenLoad ||(config != null && config.canTouchOutside))) {
            Logger.d("wp_log_console_wellevia","setDialogTouchOutside canTouchOutside =" + config.canTouchOutside);
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            Logger.d("wp_log_console_wellevia","setDialogTouchOutside canTouchOutside2 =" + config.canTouchOutside);
        }
    }

    /**
     * May run more than once: brower and handler are nulled here, so later calls still notify
     * listeners but schedule no second dismissal.
     */
    public void close() {
        Logger.i("ActivityDialog close");
        ConsoleManager.getInstance().release();
        if (config != null && config.mOnWebCloseListener != null) {
            Logger.i("mOnWebCloseListener onWebClose");
            config.mOnWebCloseListener.onWebClose();
        }

        if (config != null && config.mOnSurveyCloseListener != null) {
            Logger.d("mOnSurveyCloseListener onWebClose");
            config.mOnSurveyCloseListener.onWebClose();
        }

        if (brower != null) {
            // The dismissal is posted on the browser's view 200 ms out, so the browser close and
            // handler cleanup below run first.
            brower.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Logger.d("close mSaveState=" + saveState);
                    try {
                        if (saveState) {
                            dismissAllowingStateLoss();
                        } else {
                            dismiss();
                        }
                    } catch (Exception e) {
                        Logger.e("mSaveState=" + saveState + " message:" + e.getLocalizedMessage());
                    }
                }

            }, 200);
            brower.close();
            brower = null;
        }
        if (handler != null) {
            // Drops any pending off-screen timeout so it cannot call close again.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (config != null && config.offlineEnable && getActivity() != null) {
            OfflineManager.getInstance().release(getActivity().getApplicationContext());
        }
    }

    public void setConfig(ActivityConfig config) {
        this.config = config;
        if (config != null) {
            // Copies useByEngine into the base class field; a null config leaves it as it was.
            useByEngine = config.useByEngine;
        }
    }

    /**
     * timeout is in seconds; must be called before initWebView runs, which reads offScreenLoad
     * when sizing the window and choosing whether to install the load listener.
     */
    public void setOffScreenLoad(boolean offScreenLoad, long timeout) {
        Logger.d("wp_log_console_wellevia", "setOffScreenLoad:" + offScreenLoad + " timeout:" + timeout);
        this.offScreenLoad = offScreenLoad;
        timeoutSeconds = timeout;
    }

    public ActivityConfig getConfig() {
        return config;
    }

    /**
     * open outer application
     *
     * @param url
     */
    public void openOuter(String url) {
        // Hands the URL to any app that handles ACTION_VIEW; a missing handler throws from
        // startActivity and is only logged.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        Logger.d("ActivityDialog openOuter url=" + url);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Logger.e("ActivityDialog openOuter" + e.getMessage());
        }
    }

    /**
     * Repeats close's listener notifications and offline release but does not dismiss, close the
     * browser or clear the handler here.
     */
    @Override
    protected void onBackKeyClose() {
        super.onBackKeyClose();
        Logger.d("onBackKeyClose ActivityDialog");
        ConsoleManager.getInstance().release();
        if (config != null) {
            if (config.mOnWebCloseListener != null) {
                Logger.d("onBackKeyClose mOnWebCloseListener onWebClose");
                config.mOnWebCloseListener.onWebClose();
            }
            if (config.mOnSurveyCloseListener != null) {
                Logger.d("onBackKeyClose mOnSurveyCloseListener onWebClose");
                config.mOnSurveyCloseListener.onWebClose();
            }
            if (config.offlineEnable) {
                OfflineManager.getInstance().release(getActivity().getApplicationContext());
            }
        }
    }

    public void showToast(String str) {
        Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
        Logger.d(str);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Only URLs accepted by isSecurityDomain against mWebSecurityDomains are loaded; others
        // show a toast and close the dialog.
        if (NetworkUtils.isSecurityDomain(url, config.mWebSecurityDomains)) {
            Logger.d("onActivityCreated loadUrl: " + url);
            brower.setBarStyle(config.barStyle);
            brower.setSurvey(config.isSurvey);
            brower.setOfflineEnable(config.offlineEnable);
            if (config != null && config.offlineEnable) {
                // Loads whatever getOfflineUrl returns for url; when that differs from url, the
                // bar style is still parsed from the original.
                String offlineUrl = OfflineManager.getInstance().getOfflineUrl(brower.getContext().getApplicationContext(), url);
                Logger.d("ActivityDialog onActivityCreated offlineUrl =" + offlineUrl);
                brower.loadUrl(offlineUrl);
                if (!TextUtils.isEmpty(url) && !url.equals(offlineUrl)) {
                    brower.parseBarStyle(url);
                }
            } else {
                brower.loadUrl(url);
            }
            setWebBackground();
        } else {
            showToast(StringResolver.getString(getActivity(), "wp_act_security_domain_tip"));
            close();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to WebViewBridgeManager unchanged.
        WebViewBridgeManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper so the timeout close runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        DfgaManager.getInstance().initAppInfo(getActivity(), "1.11.1");
        url = getArguments().getString("url");
        Logger.d("ActivityDialog onCreate " + url);
        // On recreation the config comes back from the "config" Parcelable written by
        // onSaveInstanceState, and ProcessManager is initialised again.
        if (savedInstanceState != null) {
            ActivityConfig config = savedInstanceState.getParcelable("config");
            this.config = config;
            ProcessManager.getInstance().init(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("onCreateView isCutoutModeEdges = " + CutoutUtils.isCutoutModeEdges(getActivity()));
        // On API 28 and up, with cutout edge mode and cutOutAdapt set, the window lays out into
        // the short-edge cutout with a translucent status bar; this runs before the base view is
        // built.
        if (Build.VERSION.SDK_INT >= 28 && getDialog() != null && getDialog().getWindow() != null && CutoutUtils.isCutoutModeEdges(getActivity()) && config != null && config.cutOutAdapt) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getDialog().getWindow().setAttributes(lp);
        }
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Without a config the WebView is left unconfigured.
        if (config != null) {
            initWebView();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared bridge manager and pauses the shared video manager when the fragment
        // is destroyed.
        WebViewBridgeManager.getInstance().release();
        VideoManager.getInstance().pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back in the foreground, so close may use plain dismiss again.
        saveState = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState = true;

        Logger.v("onSaveInstanceState mDebug = " + (config == null ? "= null" : Boolean.valueOf(config.mDebug)));
        // Saved under "config", the key onCreate reads when restoring.
        outState.putParcelable("config", config);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // initWebView runs here only when brower already exists; an IllegalStateException from
            // showing is logged instead of thrown.
            if (brower != null) {
                initWebView();
            }
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            Logger.e(e.getMessage());
        }
    }
}
