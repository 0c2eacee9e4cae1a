/*
 * Gives calls made from screens a default tag and default error handling, so anonymous subclasses
 * need only implement onSuccess.
 */
package com.wellevia.global.core.net.observer.base;

import android.app.Activity;

import com.wellevia.global.base.res.ResourceConfig;
import com.wellevia.global.base.utils.ToastUtil;

/**
 * A call made from one of the SDK's screens: when the server can't be reached, the player is told.
 */
public abstract class ScreenNetCallback<T> extends NetCallback<T> {

    private final Object screen;

    public ScreenNetCallback(Activity activity, Object screen) {
        super(activity);
        this.screen = screen;
    }

    @Override
    protected String setTag() {
        // The screen's toString becomes the log tag; for example, an activity can pass itself.
        return screen.toString();
    }

    @Override
    protected void onError(int code, String errorMsg) {
        // Other codes get no hint here, because NetCallback already showed the server's message on
        // BaseActivity screens.
        if (code == -1) {
            ToastUtil.show(ResourceConfig.getString(activity, "global_lib_warm_prompt_hint"));
        }
    }
}
