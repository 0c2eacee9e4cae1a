/*
 * Holds one device entry of the user's device list, with id, name, os type, a self flag and the
 * last login time.
 */
package com.wellevia.global.core.bean;

/**
 * A device the user logged in on, as the server lists it.
 */
public class DeviceBean {

    /**
     * No setter or constructor assigns these fields, so they keep null or 0 unless set by
     * reflection.
     */
    private String deviceId;
    private String deviceName;
    /** 2 Android, 3 iOS. */
    private int osType;
    /** 1 for the device asking. */
    private int isSelf;
    private long lastLoginTime;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getOsType() {
        return osType;
    }

    public int getIsSelf() {
        return isSelf;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }
}
