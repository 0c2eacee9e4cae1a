/*
 * Holds a snapshot of a game account, its server and role, plus locale and device details. The
 * nested builder collects the account and role values through chained setters, and build() hands
 * itself to the private constructor, which copies them in. The five locale and device fields are
 * filled afterwards through their own setters, while ostype and sdkVersion keep their initial
 * values. toString prints every field.
 */
package com.wellevia.activity.moment;

import java.util.HashMap;

public final class AppGameInfo {

    private String appId;
    private String uid;
    private String token;
    private String serverId;
    private String serverName;

    private String roleId;
    private String roleName;

    private String roleLevel;
    private String roleVip;
    private String roleClass;
    /**
     * Stays 0 when the builder never set it, since that is the Java default for int.
     */
    private int roleSex;

    /**
     * Only the reference is stored, so later changes made through the map passed to the builder
     * show through getExtendMap.
     */
    private HashMap<String, String> extendMap;
    private String locale;
    /**
     * Neither the constructor nor any setter writes these two, so every instance keeps these
     * initial values.
     */
    String ostype = "android";
    String sdkVersion = "1.11.1";
    /**
     * These four, like locale, stay null until their setters run; SessionManager.getAppGameInfo
     * calls the setters right after build().
     */
    String os;
    String platform;
    String mediaid;
    String udid;

    //构造方法使用builder内对象设值
    private AppGameInfo(AppGameInfoBuilder builder) {
        // Copies the twelve builder fields once, so later builder calls do not change this
        // instance, except through the shared extendMap.
        this.appId = builder.appId;
        this.uid = builder.uid;
        this.token = builder.token;
        this.serverId = builder.serverId;
        this.serverName = builder.serverName;
        this.roleId = builder.roleId;
        this.roleName = builder.roleName;
        this.roleLevel = builder.roleLevel;
        this.roleVip = builder.roleVip;
        this.roleClass = builder.roleClass;
        this.roleSex = builder.roleSex;
        this.extendMap = builder.extendMap;
    }


    public String getAppId() {
        return appId;
    }

    public HashMap<String, String> getExtendMap() {
        return extendMap;
    }

    public String getLocale() {
        return this.locale;
    }

    public String getMediaid() {
        return mediaid;
    }

    public String getOs() {
        return os;
    }

    public String getPlatform() {
        return platform;
    }

    public String getRoleClass() {
        return roleClass;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getRoleSex() {
        return roleSex;
    }

    public String getRoleVip() {
        return roleVip;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getToken() {
        return token;
    }

    public String getUdid() {
        return udid;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Only locale and the device fields can change after build(); the account and role fields have
     * no setters.
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setMediaid(String mediaid) {
        this.mediaid = mediaid;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null prints as 'null', while roleSex
        // and extendMap are printed bare.
        return "AppGameInfo{" +
                "appId='" + appId + '\'' +
                ", uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", roleVip='" + roleVip + '\'' +
                ", roleClass='" + roleClass + '\'' +
                ", roleSex=" + roleSex +
                ", extendMap=" + extendMap +
                ", locale='" + locale + '\'' +
                ", ostype='" + ostype + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", os='" + os + '\'' +
                ", platform='" + platform + '\'' +
                ", mediaid='" + mediaid + '\'' +
                ", udid='" + udid + '\'' +
                '}';
    }

    //使用builder将对象的赋值交给builder的build方法
    public static class AppGameInfoBuilder {
        /**
         * Mirrors the account and role fields of the outer class; any field never set stays null,
         * and roleSex stays 0.
         */
        private String appId;
        private String uid;
        private String token;
        private String serverId;
        private String serverName;

        private String roleId;
        private String roleName;

        private String roleLevel;
        private String roleVip;
        private String roleClass;
        private int roleSex;
        private HashMap<String, String> extendMap;

        /**
         * Each setter returns this so calls can be chained, and a later call for the same field
         * overwrites the earlier value.
         */
        public AppGameInfoBuilder setRoleSex(int roleSex) {
            this.roleSex = roleSex;
            return this;
        }

        public AppGameInfoBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public AppGameInfoBuilder setExtendMap(HashMap<String, String> extendMap) {
            this.extendMap = extendMap;
            return this;
        }

        //build对象
        public AppGameInfo build() {
            // Every call makes a new instance from the builder's current values, so one builder
            // can produce several snapshots.
            return new AppGameInfo(this);
        }

        public AppGameInfoBuilder setUid(String uid){
            this.uid = uid;
            return this;
        }

        public AppGameInfoBuilder setToken(String token){
            this.token = token;
            return this;
        }

        public AppGameInfoBuilder setServerId(String serverId){
            this.serverId = serverId;
            return this;
        }

        public AppGameInfoBuilder setServerName(String serverName){
            this.serverName = serverName;
            return this;
        }

        public AppGameInfoBuilder setRoleId(String roleId){
            this.roleId = roleId;
            return this;
        }

        public AppGameInfoBuilder setRoleName(String roleName){
            this.roleName = roleName;
            return this;
        }

        public AppGameInfoBuilder setRoleLevel(String roleLevel){
            this.roleLevel = roleLevel;
            return this;
        }

        public AppGameInfoBuilder setRoleVip(String roleVip){
            this.roleVip = roleVip;
            return this;
        }

        public AppGameInfoBuilder setRoleClass(String roleClass){
            this.roleClass = roleClass;
            return this;
        }
    }
}
