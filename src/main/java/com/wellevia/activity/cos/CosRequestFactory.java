/*
 * Builds signed POST requests to the asset server: one asks for an asset by uuid, and the other
 * reports an uploaded asset's url and business type. Each builder fills a parameter map from the
 * current game user, the app info and a millisecond timestamp. signParams then reduces that map to
 * a signature, which is added as the sign parameter. The server address is the asset_server_url
 * string resource with /asset/get or /asset/put appended.
 */
package com.wellevia.activity.cos;

import android.content.Context;

import com.wellevia.activity.manager.AppInfoManager;
import com.wellevia.activity.models.GameUserInfoHolder;
import com.wellevia.activity.net.HttpRequest;
import com.wellevia.activity.utils.ResourceUtils;
import com.wellevia.activity.utils.SignUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CosRequestFactory {

    /**
     * 构建获取私有云地址HttpRequest
     */
    public static HttpRequest buildAssetGetRequest(Context context, String uuid) {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("uid", GameUserInfoHolder.getInstance().getGameUserInfoBean(context).getUid());
        params.put("appId", AppInfoManager.getInstance().getAppId());
        params.put("channel", String.valueOf(AppInfoManager.getInstance().getChannel()));
        params.put("t", String.valueOf(System.currentTimeMillis()));

        // The signature is computed before sign itself is put, so the sign value never feeds into
        // its own hash.
        String sign = signParams(params);
        params.put("sign", sign);
        return new HttpRequest(ResourceUtils.getString(context, "asset_server_url") + "/asset/get", HttpRequest.HttpMethod.POST)
                .addParams(params);
    }

    /**
     * 构建上报私有云地址HttpRequest
     */
    public static HttpRequest buildAssetPutRequest(Context context, String uuid, String url, String businessType){
        Map<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        // serverId and roleId are turned from null into empty strings, so the request carries an
        // empty value instead of null; uid is passed as it is.
        params.put("serverId", nullToEmpty(GameUserInfoHolder.getInstance().getGameUserInfoBean(context).getServiceId()));
        params.put("appId", AppInfoManager.getInstance().getAppId());
        params.put("roleId", nullToEmpty(GameUserInfoHolder.getInstance().getGameUserInfoBean(context).getRoleId()));
        params.put("url", url);
        params.put("uid", GameUserInfoHolder.getInstance().getGameUserInfoBean(context).getUid());
        params.put("businessType", businessType);
        params.put("channel", String.valueOf(AppInfoManager.getInstance().getChannel()));
        params.put("t", String.valueOf(System.currentTimeMillis()));

        String sign = signParams(params);
        params.put("sign", sign);
        return new HttpRequest(ResourceUtils.getString(context, "asset_server_url") + "/asset/put", HttpRequest.HttpMethod.POST)
                .addParams(params);
    }

    // null 转为空字符串
    private static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * Sorts the keys in natural String order and joins only the values, not the keys, reading null
     * as empty. It then appends the app secret and signs the result. For the get request the key
     * order is appId, channel, t, uid, uuid, so the values a, 1, 5, u, x give "a15ux" followed by
     * the secret.
     */
    private static String signParams(Map<String, String> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String sParam1, String sParam2) {
                return sParam1.compareTo(sParam2);
            }
        });
        StringBuilder signStrb = new StringBuilder();
        for (String key : keys) {
            String value = (params.get(key) != null) ? params.get(key) : "";
            signStrb.append(value);
        }
        signStrb.append(AppInfoManager.getInstance().getAppSecret());
        return SignUtils.sign(signStrb.toString());
    }
}
