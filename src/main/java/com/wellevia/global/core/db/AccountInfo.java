/*
 * Holds one row of DbManager's account table: uid, type, name and last login time, fixed at
 * construction. DbManager builds it from a cursor and writes it back field by field.
 */
package com.wellevia.global.core.db;

/**
 * An account that logged in on this device, kept for the account list.
 */
public class AccountInfo {

    private final String uid;
    private final int type;
    private final String name;
    private final long lastLoginTime;

    public AccountInfo(String uid, int type, String name, long lastLoginTime) {
        this.uid = uid;
        this.type = type;
        this.name = name;
        this.lastLoginTime = lastLoginTime;
    }

    public String getUid() {
        return uid;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }
}
