// Stand-in for the maker's voice SDK (not served): the result of choosing a platform.
package com.wellevia.voicesdk.interfaces;

public interface IInitCallback {
    void onSuccess();

    void onFailed(String msg);
}
