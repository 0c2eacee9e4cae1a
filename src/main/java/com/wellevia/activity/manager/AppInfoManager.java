/*
 * Holds, in one process-wide instance, the app id, app key, SDK type and application context that
 * init stores, plus a Handler bound to the main looper. Before init runs, the getters return null
 * or 0, except getUserId, which returns an empty string. getUserId reads the stored game user
 * through GameUserInfoHolder on every call, so it follows the game's latest save.
 */
package com.wellevia.activity.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.wellevia.activity.models.GameUserInfoHolder;

/**
 * The app's id and key at the SDK's servers, and its context.
 */
public class AppInfoManager {

    private static final AppInfoManager INSTANCE = new AppInfoManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private String appId;
    private String appKey;
    private int sdkType;

    public static AppInfoManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appKey, int sdkType) {
        // Only the application context is kept, so an activity passed in is not held by this
        // long-lived instance.
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appKey = appKey;
        this.sdkType = sdkType;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    /** The key requests are signed with: the app key. */
    public String getAppSecret() {
        return appKey;
    }

    /** The channel requests name: the SDK type the game gave. */
    public int getChannel() {
        return sdkType;
    }

    /** The game user's uid, empty before the game sets one. */
    public String getUserId() {
        String uid = context == null ? null : GameUserInfoHolder.getInstance().getGameUserInfoBean(context).getUid();
        return uid == null ? "" : uid;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }
}
