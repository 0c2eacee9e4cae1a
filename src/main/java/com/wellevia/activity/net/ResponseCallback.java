package com.wellevia.activity.net;

public interface ResponseCallback<T> {
    void onResponse(T response);

    void onError(Throwable throwable);
}
