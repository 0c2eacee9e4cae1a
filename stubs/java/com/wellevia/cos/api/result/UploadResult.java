// Stand-in for the maker's COS client module (not served): an uploaded file's URL.
package com.wellevia.cos.api.result;

public class UploadResult {
    public String accessUrl;

    @Override
    public String toString() {
        return "UploadResult{accessUrl=" + accessUrl + "}";
    }
}
