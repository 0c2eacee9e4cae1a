/*
 * Sends signed POST requests for the activity list or one activity's detail and returns each
 * answer on the main thread. The public methods choose a path and one extra parameter. request
 * picks the app and its key from config.mSignatureInfo, signs the parameters and posts them, and
 * deliver runs the answer through ThreadManager. If an answer handler throws, for example on bad
 * JSON, the exception is logged and reported to WebCacheManager as failure -1.
 */
package com.wellevia.activity.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.wellevia.activity.ActivityConfig;
import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.cache2.WebCacheManager;
import com.wellevia.activity.models.CacheEntry;
import com.wellevia.activity.net.HttpRequest;
import com.wellevia.activity.net.ResponseCallback;
import com.wellevia.activity.utils.Logger;
import com.wellevia.activity.utils.ResourceUtils;
import com.wellevia.activity.utils.SignUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity server's list and detail, signed with the app's key; answers come on the main
 * thread as (ok, the server's reply, or the error).
 */
public class ActivityListManager {

    private static final ActivityListManager INSTANCE = new ActivityListManager();

    public static ActivityListManager getInstance() {
        return INSTANCE;
    }

    public void getActivityList(ActivityConfig config, Context context, String appType, final ActivitySDK.OnActivityListListener listener) {
        request(config, context, appType, "list", null, (ok, data) -> listener.onActivityList(ok, data));
    }

    public void getActivityListByTypes(ActivityConfig config, Activity context, List<Integer> typeList, final ActivitySDK.OnActivityListByTypeListener listener) {
        // No appType is passed, so request uses the first app in the signature map.
        request(config, context, null, "list", types(typeList), (ok, data) -> listener.onActivityList(ok, data));
    }

    public void getActivityDetail(ActivityConfig config, Context context, String appType, String activityId, final ActivitySDK.OnActivityDetailListener listener) {
        request(config, context, appType, "detail", new String[]{"activityId", activityId}, (ok, data) -> listener.onActivityDetail(ok, data));
    }

    /**
     * Shows the first activity of these types that has a page. A page whose URL has kgDisable=1
     * is then not shown again until the expireTime the server gives; WebCacheManager's listener
     * hears whether a page was shown.
     */
    public void showActivityListByTypes(ActivityConfig config, final Activity context, List<Integer> typeList) {
        request(config, context, null, "list", types(typeList), (ok, data) -> {
            JSONObject shown = null;
            if (ok) {
                // Only a successful reply is parsed; a reply without a result array shows nothing.
                JSONArray activities = new JSONObject(data).optJSONArray("result");
                // Stops at the first entry with a non-empty url: entries with no url, then A, then
                // B show A.
                for (int i = 0; activities != null && i < activities.length() && shown == null; i++) {
                    if (!TextUtils.isEmpty(activities.getJSONObject(i).optString("url"))) {
                        shown = activities.getJSONObject(i);
                    }
                }
            }
            if (shown == null) {
                // After a request failure the error text is passed on; after a success with no
                // page, the message is no activity to show.
                WebCacheManager.getInstance().notifyFailure(-1, ok ? "no activity to show" : data);
                return;
            }
            String url = shown.getString("url");
            // allowed is read before the page opens, and the cache entry and success report below
            // depend on it.
            boolean allowed = WebCacheManager.getInstance().isTakePicAllowed(context, url);
            ActivitySDK.getInstance().showWebViewWithUrl(context, url);
            if (allowed) {
                if (shown.has("expireTime")) {
                    // The entry takes the server's disable flag (0 when absent) and expireTime; a
                    // page without expireTime is shown but not cached.
                    WebCacheManager.getInstance().saveCache(context, new CacheEntry(url, shown.optInt("disable"), shown.getLong("expireTime")));
                }
                WebCacheManager.getInstance().notifySuccess();
            }
        });
    }

    private String[] types(List<Integer> typeList) {
        // For example, types [1, 3] become types=1,3, and a null list sends an empty value.
        return new String[]{"types", typeList == null ? "" : TextUtils.join(",", typeList)};
    }

    /**
     * Lets an answer handler throw, so deliver can catch parse errors in one place.
     */
    interface Answer {
        void onAnswer(boolean ok, String data) throws Exception;
    }

    /** appType null: the app the SDK was initialised with. */
    private void request(ActivityConfig config, Context context, String appType, String path, String[] param, final Answer answer) {
        Map<String, String> keys = config.mSignatureInfo;
        if (appType == null && keys != null && !keys.isEmpty()) {
            // With several apps, which key comes first depends on the map's iteration order.
            appType = keys.keySet().iterator().next();
        }
        String key = keys == null ? null : keys.get(appType);
        // A missing map, an unknown app or an empty key fails without a request; with an empty map
        // the message is no key for app null.
        if (TextUtils.isEmpty(key)) {
            deliver(answer, false, "no key for app " + appType);
            return;
        }
        Map<String, String> params = new java.util.HashMap<>();
        params.put("appId", appType);
        params.put("t", String.valueOf(System.currentTimeMillis()));
        if (config.mChannelId != null) {
            params.put("channelId", config.mChannelId);
        }
        if (config.mMediaId != null) {
            params.put("mediaId", config.mMediaId);
        }
        if (param != null) {
            // param holds one name and its value, for example activityId and the id, and is added
            // before sign is computed.
            params.put(param[0], param[1]);
        }
        // sign is computed last, over appId, t, the optional ids and the extra parameter.
        params.put("sign", SignUtils.sign(params, key));
        String url = ResourceUtils.getString(context, "activity_server_url") + "/" + path;
        Logger.debug("ActivityListManager request " + url + " " + params);
        new HttpRequest(url, HttpRequest.HttpMethod.POST).addParams(params).execute(new ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                deliver(answer, true, response);
            }

            @Override
            public void onError(Throwable throwable) {
                deliver(answer, false, throwable.getMessage());
            }
        });
    }

    private void deliver(final Answer answer, final boolean ok, final String data) {
        // Early failures and network answers alike reach the answer on the main thread.
        ThreadManager.runOnUiThread(() -> {
            try {
                answer.onAnswer(ok, data);
            } catch (Exception e) {
                Logger.error("ActivityListManager " + e);
                // This happens even for list and detail calls that show no page.
                WebCacheManager.getInstance().notifyFailure(-1, e.toString());
            }
        });
    }
}
