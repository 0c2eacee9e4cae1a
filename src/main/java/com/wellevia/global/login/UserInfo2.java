/*
 * Immutable holder for the account a login provider returned. All six strings are set once through
 * create and only read afterwards. None of them is checked, so any may be null.
 */
package com.wellevia.global.login;

/**
 * The account a login provider signed in.
 */
public class UserInfo2 {

    private final String id;
    private final String token;
    private final String name;
    private final String email;
    private final String avatar;
    private final String extraId;

    /**
     * Private, so the static create method is the only way to build one.
     */
    private UserInfo2(String id, String token, String name, String email, String avatar, String extraId) {
        this.id = id;
        this.token = token;
        this.name = name;
        this.email = email;
        this.avatar = avatar;
        this.extraId = extraId;
    }

    public static UserInfo2 create(String id, String token, String name, String email, String avatar,
                                   String extraId) {
        return new UserInfo2(id, token, name, email, avatar, extraId);
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getExtraId() {
        return extraId;
    }
}
