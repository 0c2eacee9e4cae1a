package com.wellevia.activity.moment.session;

/**
 * A moments server call's result, or its error code and message.
 */
public interface ResultCallback<T> {
    void success(T result);

    void fail(int code, String msg);
}
