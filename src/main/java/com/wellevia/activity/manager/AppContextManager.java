/*
 * Holds the context set by init and turns an error code into a JSON answer for the page.
 * StringResolver looks up the message from a resource name chosen by the code; before init, the
 * resource name itself is the message.
 */
package com.wellevia.activity.manager;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's context for the page handlers, and their error answers to the page.
 */
public class AppContextManager {

    private static final AppContextManager INSTANCE = new AppContextManager();

    private Context context;

    public static AppContextManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    /** {"code":code,"message":...}: -2 bad parameters, -3 network, -5 cancelled, -6 no permission. */
    public String buildErrorResult(int code) {
        // Any other code, for example -1 or -4, uses wp_act_img_js_failed.
        String name = code == -2 ? "wp_act_error_param" : code == -3 ? "wp_act_error_network"
                : code == -5 ? "wp_act_error_cancel" : code == -6 ? "wp_act_error_permission" : "wp_act_img_js_failed";
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            result.put("message", context == null ? name : StringResolver.resolve(context, name));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
