/*
 * Turns an RxJava Observer's onNext and onError into the two abstract hooks, giving every failure
 * a code and a message. An ApiError from NetApi keeps its code; any other throwable, such as an
 * IOException from the network, becomes -1 with the exception's message.
 */
package com.wellevia.global.core.net.observer.base;

import android.app.Activity;

import com.wellevia.global.base.ui.BaseActivity;
import com.wellevia.global.base.utils.LogUtil;
import com.wellevia.global.base.utils.ToastUtil;
import com.wellevia.global.core.net.NetApi;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * One server call's result: onSuccess with the data, or onError with the server's code and
 * message (-1 when the server could not be reached). On the SDK's own screens the server's message
 * for a refused call is shown to the player.
 */
public abstract class NetCallback<T> implements Observer<T> {

    protected final Activity activity;

    public NetCallback(Activity activity) {
        this.activity = activity;
    }

    /**
     * The text returned here starts the warning that is logged for every failure.
     */
    protected abstract String setTag();

    protected abstract void onError(int code, String errorMsg);

    protected abstract void onSuccess(T t);

    /**
     * No Disposable is kept, so a request cannot be cancelled through this callback.
     */
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        LogUtil.warn(setTag() + " request failed: " + e);
        if (e instanceof NetApi.ApiError) {
            // Only server refusals with a real code are shown as a toast, and only on BaseActivity
            // screens; code -1 is left to onError, where ScreenNetCallback shows its own hint.
            if (((NetApi.ApiError) e).code != -1 && activity instanceof BaseActivity) {
                ToastUtil.show(e.getMessage());
            }
            onError(((NetApi.ApiError) e).code, e.getMessage());
        } else {
            // String.valueOf turns a null message into the text "null".
            onError(-1, String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onComplete() {
    }
}
