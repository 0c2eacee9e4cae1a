/*
 * Builds the {type, data} envelopes sent to the page with org.json. One form parses a string
 * payload, the other wraps a map, and buildParamMap copies request parameters into a fresh map. A
 * JSONException from put is printed, and the object built so far is still returned as text.
 */
package com.wellevia.activity.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Builds the messages sent to the page, {"type":..., "data":...}, and the form of a page's
 * request parameters.
 */
public class MessageBuilder {

    /** jsonParam is put in as JSON when it parses, else as text. */
    public static String buildMessage(String type, String jsonParam) {
        JSONObject message = new JSONObject();
        try {
            message.put("type", type);
            Object data = jsonParam;
            if (!TextUtils.isEmpty(jsonParam)) {
                try {
                    // nextValue reads one JSON value, so "{\"a\":1}" becomes an object and "42" a
                    // number; text that makes it throw stays the raw string.
                    data = new JSONTokener(jsonParam).nextValue();
                } catch (JSONException e) {
                    data = jsonParam;
                }
            }
            // Null or empty input ends up as empty-string data, never JSON null, e.g.
            // buildMessage("close", (String) null) gives {"type":"close","data":""}.
            message.put("data", data == null ? "" : data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message.toString();
    }

    public static String buildMessage(String type, HashMap<String, Object> map) {
        JSONObject message = new JSONObject();
        try {
            message.put("type", type);
            // A null map becomes an empty object, so data is always present.
            message.put("data", map == null ? new JSONObject() : new JSONObject(map));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message.toString();
    }

    public static HashMap<String, String> buildParamMap(Map<String, String> params) {
        // Always a new map, so callers may change it without touching params.
        return params == null ? new HashMap<String, String>() : new HashMap<>(params);
    }
}
