// Stand-in for the maker's COS client module (not served): a transfer's progress and result.
package com.wellevia.cos.api;

public interface CosTaskCallBack<T> {
    void onSuccess(T result);

    void onProgress(long complete, long target);

    void onFail(int code, String msg);
}
