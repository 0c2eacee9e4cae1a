/*
 * Code and message of a failed upload, kept in an UploadResult.
 */
package com.wellevia.activity.media.upload;

public class UploadError {
    private final int code;
    private final String message;
    private final transient Throwable cause; // not sent to the page

    /**
     * The cause may be null; MediaUploader always passes null.
     */
    public UploadError(int code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
