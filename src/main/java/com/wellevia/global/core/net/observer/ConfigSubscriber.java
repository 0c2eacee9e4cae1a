/*
 * Adapts NetCallback to a plain two-method interface, so code that does not subclass it can still
 * receive a config result; both outcomes are passed on unchanged.
 */
package com.wellevia.global.core.net.observer;

import android.app.Activity;

import com.wellevia.global.core.bean.GetConfigBean;
import com.wellevia.global.core.net.observer.base.NetCallback;

/**
 * Hands the server's config to a Callback.
 */
public class ConfigSubscriber extends NetCallback<GetConfigBean> {

    public interface Callback {
        void onError(int code, String errorMsg);

        void onSuccess(GetConfigBean bean);
    }

    /**
     * Must not be null, because both overrides call it without a check.
     */
    private final Callback callback;

    public ConfigSubscriber(Activity activity, Callback callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    protected String setTag() {
        return "ConfigSubscriber";
    }

    @Override
    protected void onError(int code, String errorMsg) {
        callback.onError(code, errorMsg);
    }

    @Override
    protected void onSuccess(GetConfigBean bean) {
        callback.onSuccess(bean);
    }
}
