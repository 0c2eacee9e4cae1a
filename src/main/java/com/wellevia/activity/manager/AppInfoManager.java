package com.wellevia.activity.manager;

import android.content.Context;

/**
 * The app's id and key at the SDK's servers, and its context.
 */
public class AppInfoManager {

    private static final AppInfoManager INSTANCE = new AppInfoManager();

    private Context context;
    private String appId;
    private String appKey;
    private int sdkType;

    public static AppInfoManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appKey, int sdkType) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appKey = appKey;
        this.sdkType = sdkType;
    }

    public Context getContext() {
        return context;
    }
}
