/*
 * Converts between the JSON payloads exchanged with web pages and native beans or result strings.
 * Incoming payloads have the form {"id":...,"value":...}, where value is read as a string and
 * parsed again. The parse methods return null on an empty value or on any failure instead of
 * throwing. The outgoing builders assemble a JSONObject, add code 0 to success results, leave out
 * an empty uuid and return the object's text.
 */
package com.wellevia.activity.engine;

import android.text.TextUtils;

import com.wellevia.activity.bean.open.CosDownloadBean;
import com.wellevia.activity.bean.open.CosUploadBean;
import com.wellevia.activity.models.GameUserInfo;
import com.wellevia.activity.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 编码解码工具类：负责将 JS 格式化的 JSON Payload 转换为 Bean，或将结果转换为 Payload 字符串。
 */
public class ActivityPayloadCodec {
    
    /**
     * 解析上传 Bean
     * 解析格式：{"id": "xxxx","value": {"uuid":"xxx", "businessType":"xxx"}}
     */
    public static CosUploadBean parseUploadBean(String payload, byte[] data) {
        // Missing uuid or businessType fields become empty strings through optString, and the byte
        // array is handed to the builder alongside them.
        try {
            String value = new JSONObject(payload).optString("value");
            if (TextUtils.isEmpty(value)) return null;
            JSONObject jo = new JSONObject(value);
            return new CosUploadBean.Builder()
                    .setUuid(jo.optString("uuid"))
                    .setBusinessType(jo.optString("businessType"))
                    .setData(data)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析 ID
     * 解析格式：{"id": "xxxx"} -> id
     */
    public static String parseId(String payload) {
        // Returns null for an empty payload, an empty string for malformed JSON, and an empty
        // string when id is missing.
        if (TextUtils.isEmpty(payload)) return null;
        try {
            return new JSONObject(payload).optString("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 构造错误 JSON
     * @param uuid 唯一标识符，为空时不写入
     * @param code 错误码
     * @param msg 错误码描述
     */
    public static String buildErrorJson(String uuid, int code, String msg) {
        JSONObject jo = new JSONObject();
        // Any error while filling the object is printed, and the JSON built so far is still
        // returned as text.
        try {
            if (!TextUtils.isEmpty(uuid)) {
                jo.put("uuid", uuid);
            }
            jo.put("code", code);
            jo.put("msg", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 构造值 JSON，用于回调给 JS。
     * @return 返回格式：{"id": "xxxx","value": result}
     */
    public static String buildIdValueJson(String id, String value) {
        JSONObject jo = new JSONObject();
        try {
            // value is stored as text, so JSON data shows up as an escaped string inside the
            // result rather than as a nested object. A null id leaves the id key out.
            jo.put("id", id);
            jo.put("value", value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 构造URL数组 JSON
     * 构造格式：{"code":0,"urls":["path1", "path2", ...]}
     */
    public static String buildUrlsJson(String[] paths) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("code", 0);
            // code is always 0 here, and each path becomes one array element in the given order.
            jo.put("urls", new JSONArray(paths));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 解析文件上传 Bean
     * 解析格式：{"id": "xxxx","value": {"uuid":"xxx", "filePath":"xxx","businessType":"xxx"}}
     * @param payload id + value 包装格式。
     */
    public static CosUploadBean parseFileUploadBean(String payload) {
        // payload must be the id-plus-value wrapper; a bare value object has no value key, so it
        // yields an empty string and then null.
        try {
            String value = new JSONObject(payload).optString("value");
            if (TextUtils.isEmpty(value)) return null;
            JSONObject jo = new JSONObject(value);
            // Unlike parseUploadBean, no bytes are set here; the bean carries the filePath
            // instead.
            return new CosUploadBean.Builder()
                    .setUuid(jo.optString("uuid"))
                    .setBusinessType(jo.optString("businessType"))
                    .setFilePath(jo.optString("filePath"))
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 构造成功的上传信息 JSON
     * 构造格式：{"uuid":"xxx","url":"http://xxxxxx.jpg","code":0}
     * @param url 上传成功返回的地址
     */
    public static String buildUploadSuccessJson(String uuid, String url) {
        JSONObject jo = new JSONObject();
        try {
            if (!TextUtils.isEmpty(uuid)) {
                jo.put("uuid", uuid);
            }
            jo.put("code", 0);
            jo.put("url", url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }
    
    /**
     * 构造成功的上传信息 JSON，包含封面字段
     * 构造格式：{"url":"http://xxxxxx.jpg","coverUrl":"http://xxxxxx.jpg","code":0}
     * @param url 上传成功返回的地址
     */
    public static String buildCoverJson(String url, String coverUrl) {
        JSONObject jo = new JSONObject();
        // No uuid is included here, unlike the other success builders.
        try {
            jo.put("code", 0);
            jo.put("url", url);
            jo.put("coverUrl", coverUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 解析下载 Bean
     * 解析格式：{"id": "xxxx","value": {"uuid":"xxx","businessType":"xxx","url":"http://xxxxxx.jpg"}}
     */
    public static CosDownloadBean parseDownloadBean(String payload) {
        // Returns null when value is empty or the payload does not parse; the url is taken as
        // given, without checks.
        try {
            String value = new JSONObject(payload).optString("value");
            if (TextUtils.isEmpty(value)) {
                return null;
            }
            JSONObject jo = new JSONObject(value);
            // receiveType is fixed at 0, and the payload has no field that changes it.
            int receiveType = 0;

            return new CosDownloadBean.Builder()
                    .setUuid(jo.optString("uuid"))
                    .setBusinessType(jo.optString("businessType"))
                    .setReceiveType(receiveType)
                    .setUrl(jo.optString("url"))
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 构造文件路径 JSON
     * 构造格式：{"uuid":"xxx","filePath":"xxx","code":0}
     * @param filePath 本地文件路径
     */
    public static String buildFilePathJson(String uuid, String filePath) {
        JSONObject jo = new JSONObject();
        try {
            if (!TextUtils.isEmpty(uuid)) {
                jo.put("uuid", uuid);
            }
            jo.put("code", 0);
            jo.put("filePath", filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 解析游戏用户信息
     * JSON:
     * {
     *  "appId":"1234567890",
     *  "uid": "1234567890",
     *  "token": "1234567890",
     *  "serviceId": "1234567890",
     *  "serviceName": "1234567890",
     *  "roleId": "1234567890",
     *  "roleName": "1234567890",
     *  "roleLevel": "1234567890",
     *  "roleVip": "1234567890",
     *  "gender": "1234567890",
     *  "occupation":"1234567890",
     *  "userCharge": "1234567890",
     *  "offlineDuration": "1234567890",
     *  "sect": "1234567890",
     *  "extendMap": {
     *      "key": "value",
     *      "key_1": "value_1"
     *      }
     *  }
     */
    public static GameUserInfo parseGameUserInfo(String payload) {
        // The result is never null. An empty payload returns a blank GameUserInfo, and a failure
        // returns whatever fields were set before it.
        GameUserInfo info = new GameUserInfo();

        if (TextUtils.isEmpty(payload)) {
            return info;
        }

        try {
            JSONObject jsonObject = new JSONObject(payload);
            // getString throws on a missing key, so the fields are read in this order and reading
            // stops at the first absent one. For example, a payload without token keeps appId and
            // uid and leaves the rest unset.
            info.setAppId(jsonObject.getString("appId"));
            info.setUid(jsonObject.getString("uid"));
            info.setToken(jsonObject.getString("token"));
            info.setServiceId(jsonObject.getString("serviceId"));
            info.setServiceName(jsonObject.getString("serviceName"));
            info.setRoleId(jsonObject.getString("roleId"));
            info.setRoleName(jsonObject.getString("roleName"));
            info.setRoleLevel(jsonObject.getString("roleLevel"));
            info.setRoleVip(jsonObject.getString("roleVip"));
            info.setGender(jsonObject.getString("gender"));
            info.setOccupation(jsonObject.getString("occupation"));
            info.setUserCharge(jsonObject.getString("userCharge"));
            info.setOfflineDuration(jsonObject.getString("offlineDuration"));
            info.setSect(jsonObject.getString("sect"));

            // extendMap may be a nested object or JSON text, and each of its values is read as a
            // string.
            String extendJson = jsonObject.optString("extendMap");
            if (!TextUtils.isEmpty(extendJson)) {
                JSONObject extendObject = new JSONObject(extendJson);
                // An empty extendMap object leaves the info's extend map untouched.
                if (extendObject.length() > 0) {
                    HashMap<String, String> extendMap = new HashMap<>();
                    Iterator<String> extendKeys = extendObject.keys();
                    while (extendKeys.hasNext()) {
                        String key = extendKeys.next();
                        extendMap.put(key, extendObject.getString(key));
                    }

                    info.setExtendMap(extendMap);
                }
            }
        } catch (Exception e) {
            // Errors are logged at info level with the message only, and are not rethrown.
            Logger.i("wp_log_console_wellevia", "GameUserInfo: " + e.getMessage());
        }

        return info;
    }
}
