/*
 * Converts objects to and from JSON through one shared Gson instance, logging and swallowing
 * syntax errors on the way in.
 */
package com.wellevia.activity.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class JsonUtils {

    /**
     * Shared by both directions, so serialising and parsing always use the same default
     * configuration.
     */
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** The object the JSON describes, or null for empty or malformed JSON. */
    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            Logger.error("fromJson " + e);
            return null;
        }
    }
}
