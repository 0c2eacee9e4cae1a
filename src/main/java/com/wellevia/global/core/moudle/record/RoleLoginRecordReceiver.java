/*
 * Saves the last role-login map in shared preferences as JSON and records it as a "role_login"
 * event. This happens when the game reports the login and again each time this receiver's alarm
 * fires. Both paths end in schedule, which asks for the next alarm only while the cached config is
 * present and has kgRoleLoginLog equal to 1, so the repeating chain stops once that is no longer
 * true.
 */
package com.wellevia.global.core.moudle.record;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellevia.global.base.AppContext;
import com.wellevia.global.base.utils.SharedPrefsHelper;
import com.wellevia.global.core.bean.GetConfigBean;
import com.wellevia.global.core.config.ConfigCache;
import com.wellevia.global.core.startup.InitAssistPlatform;

import java.util.Map;

/**
 * Records the last role login. While the server config's role-login log (kgRoleLoginLog) is on,
 * the record is sent again after each roleLoginLogInterval seconds, from this alarm.
 */
public class RoleLoginRecordReceiver extends BroadcastReceiver {

    private static final String KEY = "preference_param_role_login";

    public static void recordRoleLogin(Context context, Map<String, Object> role) {
        SharedPrefsHelper.putString(context, KEY, new Gson().toJson(role));
        RecordManager.getInstance().recordEvent("role_login", role);
        schedule(context);
    }

    private static void schedule(Context context) {
        GetConfigBean config = ConfigCache.getInstance().getConfig(context);
        if (config != null && config.getKgRoleLoginLog() == 1) {
            // The interval is multiplied by 1000L before it is passed, so an interval of 30
            // becomes 30000.
            InitAssistPlatform.scheduleRoleLoginRecord(context, config.getRoleLoginLogInterval() * 1000L);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast can arrive in a process where AppContext was never set up, so it is
        // initialised from the receiver's application context before anything else runs.
        if (AppContext.getContext() == null) {
            AppContext.init((Application) context.getApplicationContext());
        }
        String json = SharedPrefsHelper.getString(context, KEY);
        // If nothing was saved, no role login was ever recorded, so no event is sent and no
        // further alarm is requested.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        Map<String, Object> role = new Gson().fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
        RecordManager.getInstance().recordEvent("role_login", role);
        schedule(context);
    }
}
