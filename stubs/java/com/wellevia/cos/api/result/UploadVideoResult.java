// Stand-in for the maker's COS client module (not served): an uploaded video's URL and its cover's.
package com.wellevia.cos.api.result;

public class UploadVideoResult {
    public String accessUrl;
    public String videoCover;
}
