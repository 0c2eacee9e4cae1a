/*
 * A mutable bean that the game fills field by field; every field starts null. GameUserInfoHolder
 * saves it through JsonUtils and rebuilds it on each read, so a bean read back is a new object,
 * not the one saved. AppInfoManager reads uid from it and MediaUploader reads roleId.
 */
package com.wellevia.activity.models;

import java.util.HashMap;

/**
 * The game's player and role, as the game sets them.
 */
public class GameUserInfo {
    private String appId;
    private String uid;
    private String token;
    private String serviceId;
    private String serviceName;
    private String roleId;
    private String roleName;
    /**
     * Level, VIP and the other role values are strings exactly as the game gives them; nothing
     * here parses them.
     */
    private String roleLevel;
    private String roleVip;
    private String gender;
    private String occupation;
    private String userCharge;
    private String offlineDuration;
    private String sect;
    /**
     * Free-form extra keys; null until set. The getter returns this same map, so changes made
     * through it change the bean.
     */
    private HashMap<String, String> extendMap;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUid() {
        return uid;
    }

    /**
     * getUserId in AppInfoManager reports this uid, or an empty string when it is null.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        // The token is saved with everything else in the same preferences entry.
        this.token = token;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        // The roleId becomes the uuid of a head-picture upload in MediaUploader.
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleVip() {
        return roleVip;
    }

    public void setRoleVip(String roleVip) {
        this.roleVip = roleVip;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public void setUserCharge(String userCharge) {
        this.userCharge = userCharge;
    }

    public void setOfflineDuration(String offlineDuration) {
        this.offlineDuration = offlineDuration;
    }

    public void setSect(String sect) {
        this.sect = sect;
    }

    public HashMap<String, String> getExtendMap() {
        return extendMap;
    }

    public void setExtendMap(HashMap<String, String> extendMap) {
        this.extendMap = extendMap;
    }
}
