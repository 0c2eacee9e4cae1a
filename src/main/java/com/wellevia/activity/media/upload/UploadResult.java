/*
 * Records one upload's outcome; succeeded and failed are package-private, so only this package can
 * set it.
 */
package com.wellevia.activity.media.upload;

/**
 * One picked file's upload: its URL (and a video's cover), or the error.
 */
public class UploadResult {
    private String url;
    private String coverUrl;
    private UploadError exception;

    public boolean isSuccess() {
        // A success needs a URL and no error; succeeded with a null URL still reads as not
        // successful.
        return exception == null && url != null;
    }

    public UploadError getException() {
        return exception;
    }

    void succeeded(String url, String coverUrl) {
        this.url = url;
        this.coverUrl = coverUrl;
    }

    void failed(UploadError exception) {
        this.exception = exception;
    }
}
