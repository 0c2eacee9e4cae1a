/*
 * Shows a web page whose URL and header flag come from the fragment arguments read in onInitData;
 * onInitView configures the WebView, its clients and the retry button, then loads that URL. mUrl
 * is shared state: the navigation callbacks overwrite it with each requested URL, shouldOverride
 * decides whether the WebView loads it itself, and the retry button reloads whatever it then
 * holds. Load errors and 404 or 500 responses swap the WebView for an error panel, and retry swaps
 * it back. Back presses walk the WebView history before reaching the base fragment, and onDestroy
 * tears the WebView down.
 */
package com.wellevia.global.core.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.utils.LogUtil;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * @des: fragment for Webbview
 */
public class BaseFragmentWebView extends BaseLanguageFragment {
    /**
     * Argument keys: the URL string and a boolean for showing the header; without arguments the
     * URL stays null and the header is hidden.
     */
    public static final String EXTRA_WEBVIEW_URL = "webview_url";
    public static final String EXTRA_SHOW_NAVBAR = "webview_showNavbar";

    @ViewMapping(type = "id", str_ID = "global_base_web_view_title")
    private SdkHeadTitleView mHeadTitleView;
    @ViewMapping(type = "id", str_ID = "global_base_web_view_progress")
    private ProgressBar mProgressBar;
    @ViewMapping(type = "id", str_ID = "global_base_web_view_web")
    private WebView mWebView;
    @ViewMapping(type = "id", str_ID = "global_base_prompt_error")
    private ConstraintLayout mErrorView;
    @ViewMapping(type = "id", str_ID = "global_base_web_view_retry")
    private Button mRetryBtn;

    /**
     * Set by showErrorView and cleared by loadUrl before every load.
     */
    private boolean isReceiveError;
    private boolean isShowNavbar;
    /**
     * Starts as the argument URL, then follows every URL passed to shouldOverrideUrlLoading;
     * shouldOverride may reset it to the page currently shown.
     */
    private String mUrl;
    /**
     * Created on the first non-empty page title and released in onDestroy.
     */
    private List<String> titles = null;

    public static final String TAG = "---BaseFragmentWebView---";

    @Override
    protected String getLayoutId() {
        return "global_fragment_base_webview";
    }

    @Override
    protected void onInitData() {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            mUrl = mBundle.getString(EXTRA_WEBVIEW_URL);
            isShowNavbar = mBundle.getBoolean(EXTRA_SHOW_NAVBAR);
        }
        LogUtil.info(TAG + "url : " + mUrl);
    }

    @Override
    protected void onInitView() {
        setViews();
    }

    /**
     * Settings, clients and listeners are all installed before the final loadUrl, so the first
     * page load already reports progress, titles and errors.
     */
    private void setViews() {
        if (isShowNavbar) {
            // 加载 网页的 需显示 头标题 ，并可返回前一页
            mHeadTitleView.setVisibility(View.VISIBLE);
            mHeadTitleView.setLeftVisibility(View.VISIBLE);
            mHeadTitleView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
                @Override
                public void clickNavBack() {
                    onBackPressed();
                }

                @Override
                public void clickNavClose() {

                }
            });
        } else {
            mHeadTitleView.setVisibility(View.GONE);
        }

        mRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 界面点击重试 重新加载url
                hideErrorView();
                // Retries mUrl, which follows the last web URL passed to shouldOverrideUrlLoading,
                // not necessarily the first one loaded.
                loadUrl(mUrl);
            }
        });

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(false);//是否可以缩放，默认true
        webSettings.setBuiltInZoomControls(false);//是否显示缩放按钮，默认false
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放。
        webSettings.setLoadsImagesAutomatically(true);//支持自动加载图片
        mWebView.getSettings().setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//支持缩放
        webSettings.setSavePassword(false);// 关闭密码保存
        webSettings.setSaveFormData(false);// 关闭表单数据保存
        // With LOAD_NO_CACHE every load, retries included, goes to the network instead of the
        // cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);  //缓存策略
        webSettings.setDomStorageEnabled(false);//关闭 DOM 存储 API
        mWebView.requestFocus();
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条风格，为0就是不给滚动条留空间
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);//设置 Webview 的混合模式，https 页面可以显示 http 的图片等被动内容，不加载 http 脚本
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // android 7.0 以下
                LogUtil.info(TAG + "shouldOverrideUrlLoading : < N " + url);
                // Stored before shouldOverride runs, because that method reads mUrl rather than
                // taking the URL as a parameter.
                mUrl = url;
                return shouldOverride();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                //android 7.0 及以上调用此方法
                LogUtil.info(TAG + "shouldOverrideUrlLoading : N " + request.getUrl());
                mUrl = request.getUrl().toString();
                return shouldOverride();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtil.error(TAG + "onReceivedError : ");
                // Failures of subresources such as images or scripts are only logged, and the page
                // stays visible.
                if (request.isForMainFrame()) {
                    //是主网络请求
                    showErrorView();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtil.error(TAG + "onReceivedError : errorCode = " + errorCode + " description = " + description + " failingUrl = " + failingUrl);
                // This older callback carries no frame information, so every error it reports
                // switches to the error panel.
                showErrorView();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                int statusCode = errorResponse.getStatusCode();
                // Only these two codes show the panel; a 403 or 503, for example, is just logged.
                if (404 == statusCode || 500 == statusCode) {
                    showErrorView();
                }
                LogUtil.error(TAG + "statusCode : " + statusCode);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar is shown when a page starts and hidden when it finishes;
                // onProgressChanged fills it in between.
                mProgressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            //获取 webview 的进度
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            //获取 webview 的 title，获取的 title 显示 在 头title view里
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                LogUtil.info(TAG + "onReceivedTitle : " + title);
                if (isShowNavbar) {
                    if (title != null && title.length() > 0) {
                        // Example: a 14-character title keeps its first 9 characters plus ... (12
                        // characters in all); a title of exactly 10 characters is shown whole.
                        if (title.length() > 10) {
                            title = title.substring(0, 9) + "...";
                        }
                        // Titles are recorded in arrival order only on API 19 and above.
                        if (Build.VERSION.SDK_INT >= 19) {
                            if (titles == null) {
                                titles = new ArrayList<String>();
                            }
                            titles.add(title);
                        }
                    }
                    // Reached for null and empty titles too, which are passed on unchanged.
                    mHeadTitleView.setTitleText(title);
                }
            }

            //适用于5.0以上，5.0以下不适用，文件上传
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The callback is held until onActivityResult answers it; returning true tells the
                // WebView that the app will deliver the result itself.
                uploadFiles = filePathCallback;
                openFileChooseProcess();
                return true;
            }
        });
        // 下载链接交给系统打开
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // The URL is handed to whatever app handles ACTION_VIEW for it; user agent, MIME
                // type and length are not used.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        loadUrl(mUrl);
    }

    /**
     * Pending file-chooser callback, set in onShowFileChooser and cleared once it has been
     * answered.
     */
    private ValueCallback<Uri[]> uploadFiles;

    private void openFileChooseProcess() {
        // Asks for any openable content of any MIME type; request code 0 is the one
        // onActivityResult checks.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, ""), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OK passes one picked Uri, or null when there is no data. Cancel passes null.
        // Any other result code leaves uploadFiles set.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                if (uploadFiles != null) {
                    Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                    if (result != null) {
                        uploadFiles.onReceiveValue(new Uri[]{result});
                    } else {
                        uploadFiles.onReceiveValue(null);
                    }
                    uploadFiles = null;
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (uploadFiles != null) {
                uploadFiles.onReceiveValue(null);
                uploadFiles = null;
            }
        }
    }


    /**
     * Returns true when the WebView must not load the URL on its own. An http or https URL (the
     * prefix check matches both) with a known hit type is loaded here and true is returned; with
     * UNKNOWN_TYPE it returns false and the WebView loads it. Any other scheme, e.g. tel:123, is
     * blocked and mUrl is set back to the page shown, so retry reloads that page.
     */
    private boolean shouldOverride() {
        WebView.HitTestResult hit = mWebView.getHitTestResult();
        // Without a hit test result the WebView loads the URL as usual.
        if (hit == null) {
            return false;
        }
        int hitType = hit.getType();
        // 如果是http开头的，用WebView加载网站内容
        if (mUrl.startsWith("http")) {
            if (hitType != WebView.HitTestResult.UNKNOWN_TYPE) {
                mWebView.clearFocus();
                mWebView.loadUrl(mUrl);
                return true;
            }
            return false;
        }
        // 如果不是http开头，不在WebView中加载；重试仍加载当前页面
        mUrl = mWebView.getUrl();
        return true;
    }


    private void loadUrl(String url) {
        // Clearing the error flag first means the initial load and each retry start with no error
        // recorded.
        isReceiveError = false;
        mWebView.loadUrl(url);
    }

    // 隐藏 网络加载错误界面
    private void hideErrorView() {
        mErrorView.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
    }

    // 显示 网络加载错误 界面
    private void showErrorView() {
        mErrorView.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
        isReceiveError = true;
        if (isShowNavbar) {
            // Clears the header so the failed page's title is not left showing above the error
            // panel.
            mHeadTitleView.setTitleText("");
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history first, and only leaves the fragment once there
        // is no earlier page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            // Stops loading and detaches child views before destroy; the field is nulled so a
            // repeated call skips this block.
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }

        if (titles != null) {
            titles.clear();
            titles = null;
        }
        super.onDestroy();
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {

    }
}
