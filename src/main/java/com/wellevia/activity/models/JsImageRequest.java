/*
 * Has getters only and no constructor, so every field stays null unless filled from the page's
 * JSON; width, height and quality are strings and must be parsed before use as numbers.
 */
package com.wellevia.activity.models;

import java.util.Map;

/**
 * A page's request to pick or upload an image (the fields of its JSON).
 */
public class JsImageRequest {
    private String url;
    private String fileField;
    /**
     * Extra parameters; null when the page sends none.
     */
    private Map<String, String> params;
    private String signKeyName;
    private String appId;
    private String needClientData;
    private String imageUri;
    private String funcname;
    private String width;
    private String height;
    private String quality;

    public String getUrl() {
        return url;
    }

    public String getFileField() {
        return fileField;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getSignKeyName() {
        return signKeyName;
    }

    public String getAppId() {
        return appId;
    }

    public String getNeedClientData() {
        return needClientData;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getFuncname() {
        return funcname;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getQuality() {
        return quality;
    }
}
