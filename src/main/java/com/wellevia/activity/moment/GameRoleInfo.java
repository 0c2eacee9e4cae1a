/*
 * Outside code can set values only through GameRoleInfoBuilder, whose setters write straight into
 * one GameRoleInfo and whose build returns that same instance. A setter called after build
 * therefore changes the built object, and build called twice returns the same object. Unset
 * strings stay null and roleSex stays 0.
 */
package com.wellevia.activity.moment;

import java.util.HashMap;

/**
 * The game role the moments server knows the player by.
 */
public class GameRoleInfo {
    private String appId;
    private String uid;
    private String token;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * Level and VIP are strings, as in GameUserInfo.
     */
    private String roleLevel;
    private String roleVip;
    private String roleClass;
    /**
     * Unlike the string fields, roleSex is an int, and 0 when never set.
     */
    private int roleSex;
    private HashMap<String, String> extendMap;

    public String getAppId() {
        return appId;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleVip() {
        return roleVip;
    }

    public String getRoleClass() {
        return roleClass;
    }

    public int getRoleSex() {
        return roleSex;
    }

    public HashMap<String, String> getExtendMap() {
        // Returns the map given to the builder, not a copy, so changes to it show through.
        return extendMap;
    }

    public static class GameRoleInfoBuilder {
        /**
         * The one instance every setter fills; the builder can write its private fields because it
         * is nested in GameRoleInfo.
         */
        private final GameRoleInfo info = new GameRoleInfo();

        public GameRoleInfoBuilder setAppId(String appId) {
            info.appId = appId;
            return this;
        }

        public GameRoleInfoBuilder setUid(String uid) {
            info.uid = uid;
            return this;
        }

        public GameRoleInfoBuilder setToken(String token) {
            info.token = token;
            return this;
        }

        public GameRoleInfoBuilder setServerId(String serverId) {
            info.serverId = serverId;
            return this;
        }

        public GameRoleInfoBuilder setServerName(String serverName) {
            info.serverName = serverName;
            return this;
        }

        public GameRoleInfoBuilder setRoleId(String roleId) {
            info.roleId = roleId;
            return this;
        }

        public GameRoleInfoBuilder setRoleName(String roleName) {
            info.roleName = roleName;
            return this;
        }

        public GameRoleInfoBuilder setRoleLevel(String roleLevel) {
            info.roleLevel = roleLevel;
            return this;
        }

        public GameRoleInfoBuilder setRoleVip(String roleVip) {
            info.roleVip = roleVip;
            return this;
        }

        public GameRoleInfoBuilder setRoleClass(String roleClass) {
            info.roleClass = roleClass;
            return this;
        }

        public GameRoleInfoBuilder setRoleSex(int roleSex) {
            info.roleSex = roleSex;
            return this;
        }

        public GameRoleInfoBuilder setExtendMap(HashMap<String, String> extendMap) {
            info.extendMap = extendMap;
            return this;
        }

        public GameRoleInfo build() {
            // Nothing is checked here; any field may still be null.
            return info;
        }
    }
}
