/*
 * Reports DecodeTask's outcome: the decoded Result, or a bare failure when there was no picture or
 * no code.
 */
package com.wellevia.global.core.zxing.decode;

import com.google.zxing.Result;

/**
 * Hears whether a picture held a code, on the decoding thread.
 */
public interface DecodeCallback {
    void onImageDecodeSuccess(Result result);

    void onImageDecodeFailed();
}
