/*
 * Turns the game's role and ad calls into named event records built from a shared role map, and
 * ends a session on logout. Role records carry the current user's uid, read when the event is
 * tracked, so events sent before login carry an empty uid. Role login goes through
 * RoleLoginRecordReceiver, while create, update, logout and ad events go to
 * RecordManager.recordEvent.
 */
package com.wellevia.global.core;

import android.app.Activity;

import com.wellevia.global.base.utils.LogUtil;
import com.wellevia.global.base.utils.SharedPrefsHelper;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.moudle.record.RecordManager;
import com.wellevia.global.core.moudle.record.RoleLoginRecordReceiver;
import com.wellevia.global.core.startup.SessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * What the game can do once it has logged in, whichever way it logged in: log out and track role
 * and ad events (each becomes a record sent to the SDK server).
 */
public abstract class GlobalSDKPlatform {

    public void setDebug(boolean debug) {
        LogUtil.setDebug(debug);
    }

    /** Ends the login as the user center's change-account does, then tells the game. */
    public void logout(Activity activity) {
        // The listener is typed as the logout callback and receives both outcomes below.
        IGlobalSdkAPICallback.ILogoutCallback callback = SdkManager.getInstance().getLoginListener();
        if (SdkManager.getInstance().getCurrentUserInfo() == null) {
            // With no logged-in user, fails with -999 and changes nothing.
            callback.onLogoutFail(-999, "not login");
            return;
        }
        // Read before the reset below, so the value given to onLogoutSuccess comes from the
        // session being ended.
        String method = SessionManager.getLoginMethod();
        // Stored as a Boolean through put, so this key must be read with getBoolean.
        SharedPrefsHelper.put(activity, "preference_param_show_login_token", true);
        SdkManager.getInstance().logout();
        SessionManager.reset();
        callback.onLogoutSuccess(method);
    }

    public void trackEventRoleLogin(Activity activity, String roleId, String roleName, String roleLevel,
                                    String serverId, String ip, String port) {
        // Login and create add ip and port to the shared role fields; update and logout send only
        // the role fields and uid.
        Map<String, Object> role = role(roleId, roleName, roleLevel, serverId);
        role.put("ip", ip);
        role.put("port", port);
        RoleLoginRecordReceiver.recordRoleLogin(activity, role);
    }

    public void trackEventRoleUpdate(Activity activity, String roleId, String roleName, String roleLevel,
                                     String serverId) {
        RecordManager.getInstance().recordEvent("role_update", role(roleId, roleName, roleLevel, serverId));
    }

    public void trackEventRoleLogout(Activity activity, String roleId, String roleName, String roleLevel,
                                     String serverId) {
        RecordManager.getInstance().recordEvent("role_logout", role(roleId, roleName, roleLevel, serverId));
    }

    public void trackEventRoleCreate(Activity activity, String roleId, String roleName, String roleLevel,
                                     String serverId, String ip, String port) {
        Map<String, Object> role = role(roleId, roleName, roleLevel, serverId);
        role.put("ip", ip);
        role.put("port", port);
        RecordManager.getInstance().recordEvent("role_create", role);
    }

    public void trackEventAD(Activity activity, String adImpressionRevenueType, HashMap<String, Object> values) {
        // Copies values so the caller's map is not changed; the type key is added last and
        // overrides any adImpressionRevenueType entry in values. A null values map throws
        // NullPointerException here.
        Map<String, Object> record = new HashMap<>(values);
        record.put("adImpressionRevenueType", adImpressionRevenueType);
        RecordManager.getInstance().recordEvent("ad", record);
    }

    private static Map<String, Object> role(String roleId, String roleName, String roleLevel, String serverId) {
        Map<String, Object> role = new HashMap<>();
        UserInfo user = SdkManager.getInstance().getCurrentUserInfo();
        // A missing user gives an empty uid rather than null, so every role record still has the
        // key.
        role.put("uid", user == null ? "" : user.getUid());
        role.put("roleId", roleId);
        role.put("roleName", roleName);
        role.put("roleLevel", roleLevel);
        role.put("serverId", serverId);
        return role;
    }
}
