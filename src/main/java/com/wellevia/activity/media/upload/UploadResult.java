package com.wellevia.activity.media.upload;

/**
 * One picked file's upload: its URL, or the error.
 */
public class UploadResult {
    private String url;
    private UploadError exception;

    public boolean isSuccess() {
        return exception == null && url != null;
    }

    public UploadError getException() {
        return exception;
    }
}
