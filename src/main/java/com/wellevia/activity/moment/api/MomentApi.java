/*
 * Sends signed POST requests for logging in and for publishing a moment, and turns the JSON
 * replies into success or failure callbacks. Each public method fills a parameter map and hands it
 * to createRequest, which adds the session fields and a timestamp and then signs the whole map.
 * The URL is the configured domain joined to a path. Only a reply with code 0 and a non-null
 * result counts as success. Configuration is read from the SessionManager singleton, so a config
 * must already be stored before any call.
 */
package com.wellevia.activity.moment.api;

import android.content.Context;
import android.os.LocaleList;
import android.text.TextUtils;

import com.wellevia.activity.bean.BaseHttpResponse;
import com.wellevia.activity.bean.open.MomentEntity;
import com.wellevia.activity.bean.open.MomentPublish;
import com.wellevia.activity.bean.open.MomentUserInfo;
import com.wellevia.activity.moment.GameRoleInfo;
import com.wellevia.activity.moment.session.ResultCallback;
import com.wellevia.activity.moment.session.SessionManager;
import com.wellevia.activity.net.HttpRequest;
import com.wellevia.activity.net.ResponseCallback;
import com.wellevia.activity.utils.DeviceUtils2;
import com.wellevia.activity.utils.JsonUtils;
import com.wellevia.activity.utils.PlatformUtils;
import com.wellevia.activity.utils.SignUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MomentApi {

    /**
     * Mutates the caller's map in place, and the order matters: sign runs last so that its hash
     * covers every other entry, including the timestamp, while the sign entry itself is left out
     * of the hash.
     */
    private static HttpRequest createRequest(String url, String uid, String token, Map<String, String> map) {
        map.put("token", nullToEmpty(token));
        map.put("uid", nullToEmpty(uid));
        map.put("locale", nullToEmpty(getLocale()));
        map.put("appId", nullToEmpty(SessionManager.getInstance().getConfig().getAppId()));
        // The millisecond timestamp makes the signature differ on every request, even when all
        // other values are identical.
        map.put("t", String.valueOf(System.currentTimeMillis()));
        map.put("sign", sign(map));
        return new HttpRequest(url, HttpRequest.HttpMethod.POST).setParams(map);
    }

    /**
     * Builds language-country from the first preferred locale on API 24 and later, or from the
     * default locale on older versions, for example "en-US"; if the locale has no country, the
     * result ends in a bare dash.
     */
    private static String getLocale() {
        Locale locale = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        if (locale != null) {
            return locale.getLanguage() + "-" + locale.getCountry();
        }
        return "";
    }

    /**
     * Joins the domain and path with one slash, so a domain that already ends in a slash produces
     * a double slash.
     */
    private static String getApiUrl(String path) {
        return SessionManager.getInstance().getConfig().getDomain() + "/" + path;
    }

    /**
     * Sorts the keys in String.compareTo order, concatenates only their values, with null treated
     * as empty, appends the appKey and returns the MD5 of the result. For keys appId="a", t="5",
     * uid="u", the hashed text is "a5u" followed by the appKey.
     */
    private static String sign(Map<String, String> map) {
        List<String> keyList = new ArrayList<>(map.keySet());
        Collections.sort(keyList, new Comparator<String>() {

            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        StringBuilder build = new StringBuilder();
        for (String key : keyList) {
            build.append(map.get(key) == null ? "" : map.get(key));
        }
        build.append(SessionManager.getInstance().getConfig().getAppKey());
        return SignUtils.md5(build.toString());
    }

    public static void login(Context context, String uid, String token, GameRoleInfo roleInfo, final ResultCallback<MomentUserInfo> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("serverId", nullToEmpty(roleInfo.getServerId()));
        params.put("roleId", nullToEmpty(roleInfo.getRoleId()));
        params.put("serverName", nullToEmpty(roleInfo.getServerName()));
        params.put("roleName", nullToEmpty(roleInfo.getRoleName()));
        params.put("roleClass", nullToEmpty(roleInfo.getRoleClass()));
        // A roleSex of 0 is left out entirely, so that key takes no part in the signature.
        if (roleInfo.getRoleSex() != 0) {
            params.put("roleSex", String.valueOf(roleInfo.getRoleSex()));
        }
        params.put("roleLevel", String.valueOf(roleInfo.getRoleLevel()));

        params.put("os", DeviceUtils2.getOs());
        params.put("platform", PlatformUtils.getPlatform());
        params.put("mediaid", PlatformUtils.getMediaid());
        params.put("udid", DeviceUtils2.getUdid(context));
        createRequest(getApiUrl("api/login"), uid, token, params).execute(new ResponseCallback<String>() {

            @Override
            public void onResponse(String response) {
                BaseHttpResponse<MomentUserInfo> result = JsonUtils.fromJson(response, new TypeToken<BaseHttpResponse<MomentUserInfo>>() {
                }.getType());
                if (result != null && result.getCode() == 0 && result.getResult() != null) {
                    callback.success(result.getResult());
                } else {
                    // An unparsable reply gives code 9999 with an empty message; otherwise the
                    // server's code and message are passed on, including a code 0 whose result is
                    // null.
                    callback.fail(result == null ? 9999 : result.getCode(), result == null ? "" : result.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                // Every transport error is reported as 9999 with "Net Error", and the Throwable is
                // not passed on.
                callback.fail(9999, "Net Error");
            }
        });
    }


    public static void publish(String uid, String token, String userId, MomentEntity momentEntity, final ResultCallback<MomentPublish> callback) {
        Map<String, String> params = new HashMap<>();
        // Put as given rather than through nullToEmpty; the caller in MomentImpl builds it with
        // String.valueOf, which never returns null.
        params.put("userId", userId);
        params.put("content", nullToEmpty(momentEntity.getContent()));
        // Optional fields are omitted when null or empty, so the server receives no key for them
        // and the signature skips them.
        if (!TextUtils.isEmpty(momentEntity.getPicList())) {
            params.put("picList", momentEntity.getPicList());
        }
        if (!TextUtils.isEmpty(momentEntity.getVideo())) {
            params.put("video", momentEntity.getVideo());
        }
        params.put("showLocation", String.valueOf(momentEntity.getShowLocation()));
        params.put("visibility", String.valueOf(momentEntity.getVisibility()));
        if (!TextUtils.isEmpty(momentEntity.getTopicId())) {
            params.put("topicId", momentEntity.getTopicId());
        }
        params.put("type", String.valueOf(momentEntity.getType()));
        params.put("source", "4");
        createRequest(getApiUrl("api/moment/publish"), uid, token, params).execute(new ResponseCallback<String>() {

            @Override
            public void onResponse(String response) {
                BaseHttpResponse<MomentPublish> result = JsonUtils.fromJson(response, new TypeToken<BaseHttpResponse<MomentPublish>>() {
                }.getType());
                if (result != null && result.getCode() == 0 && result.getResult() != null) {
                    callback.success(result.getResult());
                } else {
                    callback.fail(result == null ? 9999 : result.getCode(), result == null ? "" : result.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                callback.fail(9999, "Net Error");
            }
        });
    }

    private static String nullToEmpty(String src) {
        return src == null ? "" : src;
    }
}
