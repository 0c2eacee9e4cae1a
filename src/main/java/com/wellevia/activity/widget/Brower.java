/*
 * Stacks a bar and a WebView vertically. The bar holds a close button on the end side and an
 * open-in-browser button on the start side, both reporting through WebListener, and the WebView
 * takes all the remaining height. Every page event and navigation decision from the WebView's
 * client goes to the WebViewBridgeManager singleton, so this view does no routing itself. The
 * owner sets size, bar style and listener after construction, loads with loadUrl, and calls close
 * to stop and destroy the WebView.
 */
package com.wellevia.activity.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.wellevia.activity.jsbridge.WebViewBridgeManager;
import com.wellevia.activity.manager.ProcessManager;
import com.wellevia.activity.utils.NetworkUtils;
import com.wellevia.activity.utils.ResourceUtils;

/**
 * The page's browser: a bar (bar style 0 none; 1 close and open-in-browser; 2 close only) over a
 * WebView whose page events and calls go to the bridge.
 */
public class Brower extends LinearLayout {

    public interface WebListener {
        void onClose();

        void onOpenOuter(String url);

        void onSetBackgroundColor(String hex);
    }

    private final WebView webView;
    private final FrameLayout bar;
    private final Button outerButton;
    /**
     * May be null; both buttons check before calling it.
     */
    private WebListener listener;
    private boolean survey;
    private boolean offlineEnable;

    public Brower(Context context) {
        super(context);
        setOrientation(VERTICAL);
        bar = new FrameLayout(context);
        // The colour strings are parsed at construction; the bar is shown only for bar styles
        // other than 0.
        bar.setBackgroundColor(Color.parseColor("#202530"));
        Button closeButton = barButton(context, "wp_act_close", Gravity.END);
        closeButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClose();
            }
        });
        outerButton = barButton(context, "wp_act_open_outer", Gravity.START);
        outerButton.setOnClickListener(v -> {
            if (listener != null) {
                // Passes the url currently loaded, which can be null before any page has loaded.
                listener.onOpenOuter(getWebView().getUrl());
            }
        });
        // Added first, so the bar sits above the page in this vertical layout.
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                WebViewBridgeManager.getInstance().onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WebViewBridgeManager.getInstance().onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                WebViewBridgeManager.getInstance().onReceivedError(view, request, error);
            }

            // Both overloads defer to the bridge; a true result stops the WebView loading the url
            // itself, and false lets it load.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return WebViewBridgeManager.getInstance().shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return WebViewBridgeManager.getInstance().shouldOverrideUrlLoading(view, url);
            }
        });
        // Height 0 with weight 1 makes the page fill whatever height the bar leaves.
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // Starts with the bar hidden until a style is set.
        setBarStyle(0);
    }

    private Button barButton(Context context, String text, int gravity) {
        Button button = new Button(context);
        // The label is resolved by name, so a missing string leaves the button blank.
        button.setText(ResourceUtils.getString(context, text));
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.parseColor("#3A4254"));
        // Each button is centred vertically in the bar at its given horizontal side.
        bar.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity | Gravity.CENTER_VERTICAL));
        return button;
    }

    public WebView getWebView() {
        return webView;
    }

    public WebListener getOnBrowerListener() {
        return listener;
    }

    public void setOnBrowerListener(WebListener listener) {
        this.listener = listener;
    }

    /** The page's size in dp; 0 or less fills the dialog. */
    public void setWebSize(int width, int height) {
        // Keeps any params the parent already assigned, so parent-specific fields survive and only
        // width and height change.
        ViewGroup.LayoutParams params = getLayoutParams() != null ? getLayoutParams()
                : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // E.g. setWebSize(300, 0) gives 300 dp wide, converted by ProcessManager.dp2px, and full
        // height.
        params.width = width > 0 ? ProcessManager.getInstance().dp2px(getContext(), width) : ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = height > 0 ? ProcessManager.getInstance().dp2px(getContext(), height) : ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(params);
    }

    public void setTransparent() {
        // Both the container and the WebView are cleared, so whatever lies behind shows through.
        setBackgroundColor(Color.TRANSPARENT);
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setBarStyle(int barStyle) {
        // Style 0 hides the whole bar; style 1 shows both buttons; any other value, such as 2,
        // shows the bar with the close button only.
        bar.setVisibility(barStyle == 0 ? View.GONE : View.VISIBLE);
        outerButton.setVisibility(barStyle == 1 ? View.VISIBLE : View.GONE);
    }

    /** A page's own barStyle parameter overrides the configured one. */
    public void parseBarStyle(String url) {
        // Read from the page url's query, e.g. "...?barStyle=1" shows both buttons; missing or
        // non-digit values leave the style unchanged.
        String style = NetworkUtils.getUrlParams(url).get("barStyle");
        if (!TextUtils.isEmpty(style) && TextUtils.isDigitsOnly(style)) {
            setBarStyle(Integer.parseInt(style));
        }
    }

    public void setSurvey(boolean survey) {
        this.survey = survey;
    }

    public void setOfflineEnable(boolean offlineEnable) {
        this.offlineEnable = offlineEnable;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * The WebView is stopped and removed from the view hierarchy before destroy, as destroy
     * requires; this Brower cannot load pages afterwards.
     */
    public void close() {
        webView.stopLoading();
        removeView(webView);
        webView.destroy();
    }
}
