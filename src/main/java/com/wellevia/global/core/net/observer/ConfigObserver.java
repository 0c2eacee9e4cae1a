/*
 * Takes the result of a server config request: on success it applies the config through
 * InitAssistPlatform.updateConfig and then saves it with saveConfig; on failure it only logs,
 * leaving the current config in effect.
 */
package com.wellevia.global.core.net.observer;

import android.app.Activity;

import com.wellevia.global.base.utils.LogUtil;
import com.wellevia.global.core.bean.GetConfigBean;
import com.wellevia.global.core.net.observer.base.NetCallback;
import com.wellevia.global.core.startup.InitAssistPlatform;

/**
 * Applies and keeps a config the server pushes.
 */
public class ConfigObserver extends NetCallback<GetConfigBean> {

    public ConfigObserver(Activity activity) {
        super(activity);
    }

    @Override
    protected String setTag() {
        return "ConfigObserver";
    }

    @Override
    protected void onError(int code, String errorMsg) {
        LogUtil.d("---ConfigObserver--- code: " + code + " errorMsg:" + errorMsg);
    }

    @Override
    protected void onSuccess(GetConfigBean bean) {
        // Both calls get the same bean, so the saved config matches the one applied.
        InitAssistPlatform.updateConfig(activity, bean);
        InitAssistPlatform.saveConfig(activity, bean);
    }
}
