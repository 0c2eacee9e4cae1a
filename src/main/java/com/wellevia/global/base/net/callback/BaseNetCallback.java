/*
 * Adapts an RxJava string Observer to two optional hooks that subclasses override.
 */
package com.wellevia.global.base.net.callback;

import com.wellevia.global.base.utils.LogUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * A string result: each value goes to onSuccess, an error to onFailure with its message.
 */
public abstract class BaseNetCallback implements Observer<String> {

    protected abstract String getTag();

    protected void onSuccess(String s) {
    }

    protected void onFailure(String s) {
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(String s) {
        onSuccess(s);
    }

    @Override
    public void onError(Throwable e) {
        LogUtil.warn(getTag() + " " + e);
        // An error is first logged as a warning under the subclass's tag; String.valueOf turns a
        // null message into "null", so onFailure never receives null.
        onFailure(String.valueOf(e.getMessage()));
    }

    @Override
    public void onComplete() {
    }
}
