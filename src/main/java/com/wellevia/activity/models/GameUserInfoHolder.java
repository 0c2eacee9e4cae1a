/*
 * Persists the game user info as one JSON string under the key info in a private SharedPreferences
 * file, and reads it back either as a JSONObject or as a GameUserInfo bean. A save replaces the
 * whole entry, with no merge into the earlier info.
 */
package com.wellevia.activity.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellevia.activity.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the game user info the game last set, across starts.
 */
public class GameUserInfoHolder {

    private static final GameUserInfoHolder INSTANCE = new GameUserInfoHolder();

    public static GameUserInfoHolder getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("wp_act_game_user", Context.MODE_PRIVATE);
    }

    public void saveGameUserInfo(Context context, GameUserInfo gameUserInfo) {
        // apply writes to disk in the background, but later reads in this process already see the
        // new value.
        prefs(context).edit().putString("info", JsonUtils.toJson(gameUserInfo)).apply();
    }

    /** The info as JSON, or null when none was set. */
    public JSONObject getGameUserInfo(Context context) {
        String json = prefs(context).getString("info", null);
        try {
            return json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            // Stored text that is not valid JSON reads as null, the same as nothing stored.
            return null;
        }
    }

    /** The info, empty when none was set. */
    public GameUserInfo getGameUserInfoBean(Context context) {
        GameUserInfo info = JsonUtils.fromJson(prefs(context).getString("info", null), GameUserInfo.class);
        return info == null ? new GameUserInfo() : info;
    }
}
