package com.wellevia.activity.jsbridge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.wellevia.activity.ActivityConfig;
import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.dfga.DfgaManager;
import com.wellevia.activity.dialog.ActivityDialog;
import com.wellevia.activity.image.BaseJsHandler;
import com.wellevia.activity.jsbridge.listener.OnLoadListener;
import com.wellevia.activity.utils.Logger;
import com.wellevia.activity.widget.Brower;
import com.wellevia.jsbridge.JsCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge between the page and the SDK. The page calls by loading
 * wpjsbridge://message?data=<JSON>: {"handlerName","data","callbackId"} for a call, or
 * {"responseId","responseData"} answering a message. The SDK calls the page's
 * WMJSBridge._handleMessageFromNative with {"data","callbackId"} or {"responseId","responseData"}.
 * Calls the SDK does not handle go to the game's OnJsActionListener.
 */
public class WebViewBridgeManager {

    public static final String SCHEME = "wpjsbridge://";

    private static final WebViewBridgeManager INSTANCE = new WebViewBridgeManager();

    private WebView webView;
    private ActivityConfig config;
    private ActivityDialog dialog;
    private BaseJsHandler handler;
    private OnLoadListener loadListener;
    /**
     * Pending native-to-page requests, keyed by callbackId. An entry is removed when the page
     * answers, and init and release clear the map, so an answer that arrives after either is
     * dropped.
     */
    private final Map<String, ActivitySDK.OnJsResponseListener> responseListeners = new HashMap<>();
    /**
     * Never reset, so ids keep rising across inits: native_1, then native_2, and so on.
     */
    private int nextMessageId;

    public static WebViewBridgeManager getInstance() {
        return INSTANCE;
    }

    public void init(WebView webView, ActivityConfig config, ActivityDialog dialog) {
        this.webView = webView;
        this.config = config;
        this.dialog = dialog;
        this.handler = BaseJsHandler.create(dialog);
        // Any listener set for an earlier page is dropped, so setOnLoadListener must be called
        // after init.
        this.loadListener = null;
        responseListeners.clear();
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.loadListener = listener;
    }

    private String pageType() {
        // No dialog means a host WebView (uniwebview); a dialog with config.isSurvey is a survey,
        // and any other dialog is an activity.
        return dialog == null ? "uniwebview" : config != null && config.isSurvey ? "survey" : "activity";
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        DfgaManager.getInstance().reportOpenWebUrlStart(url, pageType());
        if (loadListener != null) {
            loadListener.onLoadStart(url);
        }
    }

    public void onPageFinished(WebView view, String url) {
        DfgaManager.getInstance().reportFinishOpenWebUrl(url, pageType());
        if (loadListener != null) {
            loadListener.onLoadFinish(url);
        }
    }

    /** A failed page (not one of its resources) ends its loading. */
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failures of sub-resources are ignored. A null request counts as the main page and takes
        // its URL from the WebView. The listener hears a main-page error as a timeout.
        if (request != null && !request.isForMainFrame()) {
            return;
        }
        String url = request != null ? request.getUrl().toString() : view.getUrl();
        DfgaManager.getInstance().reportOpenWebUrlError(url, pageType(), error == null ? "" : String.valueOf(error.getDescription()));
        if (loadListener != null) {
            loadListener.onLoadTimeOut(url);
        }
    }

    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    /** True for the bridge's own URLs, which carry a message from the page. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Other URLs return false, so the WebView loads them normally.
        if (url == null || !url.startsWith(SCHEME)) {
            return false;
        }
        // A missing data parameter or bad JSON is only logged. The URL is consumed either way, so
        // the WebView never navigates to it.
        String data = android.net.Uri.parse(url).getQueryParameter("data");
        try {
            handleMessage(view, new JSONObject(data));
        } catch (JSONException | NullPointerException e) {
            Logger.error("WebViewBridgeManager bad message " + url);
        }
        return true;
    }

    private void handleMessage(WebView view, JSONObject message) throws JSONException {
        // A responseId means the page is answering an earlier nativeToJs. remove makes each
        // listener fire at most once, and an unknown id is ignored.
        if (message.has("responseId")) {
            ActivitySDK.OnJsResponseListener listener = responseListeners.remove(message.getString("responseId"));
            if (listener != null) {
                listener.onJsResponse(message.optString("responseData"));
            }
            return;
        }
        // An absent or null callbackId leaves callbackId null, and then the callback below sends
        // nothing back.
        final String callbackId = message.isNull("callbackId") ? null : message.getString("callbackId");
        JsCallback callback = data -> {
            if (callbackId != null) {
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    // responseData is put as a string, so a JSON answer reaches the page as text
                    // inside the envelope.
                    response.put("responseData", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                send(response);
            }
        };
        String name = message.optString("handlerName");
        Object data = message.opt("data");
        // Object and array payloads are turned back into JSON text, and an absent or JSON-null
        // payload becomes null; for example, {"data":{"a":1}} gives the text {"a":1}.
        String dataText = data == null || data == JSONObject.NULL ? null : data.toString();
        Logger.debug("WebViewBridgeManager page calls " + name + " " + dataText);
        // Chrome actions need the WebView's direct parent to be a Brower; otherwise close,
        // openOuter and setBackgroundColor fall through to the handlers below.
        Brower.WebListener chrome = view != null && view.getParent() instanceof Brower
                ? ((Brower) view.getParent()).getOnBrowerListener() : null;
        if ("close".equals(name) && chrome != null) {
            chrome.onClose();
        } else if ("openOuter".equals(name) && chrome != null) {
            chrome.onOpenOuter(dataText);
        } else if ("setBackgroundColor".equals(name) && chrome != null) {
            chrome.onSetBackgroundColor(dataText);
        } else if ("surveyFinish".equals(name)) {
            // Answers {"code":0} even when no survey listener is set; missing ids arrive as empty
            // strings.
            JSONObject answer = new JSONObject(dataText == null ? "{}" : dataText);
            if (config != null && config.mOnSurveyFinishListener != null) {
                config.mOnSurveyFinishListener.onSurveyFinish(answer.optString("surveyId"), answer.optString("answerId"));
            }
            callback.onCallBack("{\"code\":0}");
        } else if ("customizeWebUrl".equals(name)) {
            JSONObject event = new JSONObject(dataText == null ? "{}" : dataText);
            DfgaManager.getInstance().reportCustomizeWebUrl(event.optString("tag"), event.optJSONObject("value"));
            callback.onCallBack("{\"code\":0}");
        } else if (handler == null || !handler.handle(view == null ? null : view.getContext(), name, dataText, callback)) {
            // callbackId is removed, so the game sees only handlerName and data; its answer still
            // reaches the page through the callback, which kept the id.
            message.remove("callbackId");
            if (config != null && config.mOnJsActionListener != null) {
                config.mOnJsActionListener.onJsAction(message.toString(), callback::onCallBack);
            } else {
                // For example, an unknown action foo answers {"code":-1,"message":"unknown action
                // foo"}.
                callback.onCallBack("{\"code\":-1,\"message\":\"unknown action " + name + "\"}");
            }
        }
    }

    public void nativeToJs(String message) {
        nativeToJs(message, null);
    }

    /** Sends the message to the page; the page's answer goes to the listener. */
    public void nativeToJs(String message, ActivitySDK.OnJsResponseListener listener) {
        JSONObject envelope = new JSONObject();
        try {
            envelope.put("data", message);
            if (listener != null) {
                // Pre-increment, so the first id is native_1. The listener is stored before
                // sending, so the page's answer can find it.
                String id = "native_" + (++nextMessageId);
                responseListeners.put(id, listener);
                envelope.put("callbackId", id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(envelope);
    }

    private void send(JSONObject envelope) {
        if (webView == null) {
            Logger.warn("WebViewBridgeManager no page to send to");
            return;
        }
        // The window.WMJSBridge check means a page without the bridge drops the message silently.
        // JSONObject.quote passes the whole envelope as one JavaScript string literal.
        webView.evaluateJavascript("window.WMJSBridge && WMJSBridge._handleMessageFromNative("
                + JSONObject.quote(envelope.toString()) + ")", null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (handler != null) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The dialog's page is gone; a host WebView bound since stays bound. */
    public void release() {
        // Only a dialog binding is cleared. After a host init (dialog null), release does nothing,
        // so the host's WebView stays bound.
        if (dialog != null) {
            webView = null;
            dialog = null;
            handler = null;
            loadListener = null;
            responseListeners.clear();
        }
    }
}
