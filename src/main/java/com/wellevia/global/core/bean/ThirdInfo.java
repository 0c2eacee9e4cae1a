/*
 * Bundles the seven strings a third-party sign-in produced, fixed at construction. The class has
 * no getters, so its values are read only by reflection-based serialisers. SdkManager keeps one as
 * the current third info, and its logout drops it.
 */
package com.wellevia.global.core.bean;

/**
 * A third-party account as its provider signed it in, sent to the server to log in or bind.
 */
public class ThirdInfo {

    private final String platform;
    private final String thirdId;
    private final String thirdToken;
    private final String name;
    private final String email;
    private final String avatar;
    private final String extraId;

    public ThirdInfo(String platform, String thirdId, String thirdToken, String name, String email,
                     String avatar, String extraId) {
        this.platform = platform;
        this.thirdId = thirdId;
        this.thirdToken = thirdToken;
        this.name = name;
        this.email = email;
        this.avatar = avatar;
        this.extraId = extraId;
    }
}
