/*
 * Builds one HTTP request per getActivityData call. The outcome reaches the listener through
 * ThreadManager.runOnUiThread, whether the key is empty, the request succeeds or it fails. The
 * caller's parameters are copied before the channel, media and signing fields are added, so the
 * caller's map is left unchanged.
 */
package com.wellevia.activity.manager;

import android.content.Context;
import android.text.TextUtils;

import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.net.HttpRequest;
import com.wellevia.activity.net.ResponseCallback;
import com.wellevia.activity.utils.Logger;
import com.wellevia.activity.utils.ResourceUtils;
import com.wellevia.activity.utils.SignUtils;

import java.util.HashMap;

/**
 * A query of the game's activity data: the URL (relative ones are on the activity server), its
 * parameters, signed when encrypt is set and the app has a key, as GET or POST. The listener hears
 * (ok, the reply) on the main thread.
 */
public class ActivityDataManager {

    private static final ActivityDataManager INSTANCE = new ActivityDataManager();

    public static ActivityDataManager getInstance() {
        return INSTANCE;
    }

    public void getActivityData(Context context, String key, String appType, String signature, HashMap<String, String> params,
                                boolean encrypt, boolean isGet, String channelId, String mediaId,
                                final ActivitySDK.OnActivityDataListener listener) {
        if (TextUtils.isEmpty(key)) {
            // An empty key fails at once, with the text no url, and no request is sent.
            ThreadManager.runOnUiThread(() -> listener.onActivityData(false, "no url"));
            return;
        }
        // For example, key events/list becomes activity_server_url + "/events/list"; a key
        // starting with http, https included, is used whole.
        String url = key.startsWith("http") ? key : ResourceUtils.getString(context, "activity_server_url") + "/" + key;
        HashMap<String, String> form = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        if (channelId != null) {
            form.put("channelId", channelId);
        }
        if (mediaId != null) {
            form.put("mediaId", mediaId);
        }
        // Signing needs both encrypt and a non-empty signature, or appId, t and sign are all left
        // out. sign is computed over the map once channelId, mediaId, appId and t are already in
        // it.
        if (encrypt && !TextUtils.isEmpty(signature)) {
            form.put("appId", appType);
            form.put("t", String.valueOf(System.currentTimeMillis()));
            form.put("sign", SignUtils.sign(form, signature));
        }
        Logger.debug("ActivityDataManager " + (isGet ? "GET " : "POST ") + url + " " + form);
        new HttpRequest(url, isGet ? HttpRequest.HttpMethod.GET : HttpRequest.HttpMethod.POST).addParams(form)
                .execute(new ResponseCallback<String>() {
                    @Override
                    public void onResponse(final String response) {
                        ThreadManager.runOnUiThread(() -> listener.onActivityData(true, response));
                    }

                    @Override
                    public void onError(final Throwable throwable) {
                        // The listener gets the throwable's message, which may be null.
                        ThreadManager.runOnUiThread(() -> listener.onActivityData(false, throwable.getMessage()));
                    }
                });
    }
}
