/*
 * Has a getter and no setter, so url is filled only by reflection, such as JSON parsing.
 */
package com.wellevia.activity.bean.open;

/**
 * Where an uploaded file is: the asset registry's answer for its uuid.
 */
public class DownloadResult {
    private String url;

    public String getUrl() {
        return url;
    }
}
