// Stand-in for the maker's COS client module (not served): where an upload is filed.
package com.wellevia.cos.api.request;

public class UploadRequestParam {
    public String businessFolder;
    public String uid;

    public static class Builder {
        private final UploadRequestParam param = new UploadRequestParam();

        public Builder setBusinessFolder(String businessFolder) {
            param.businessFolder = businessFolder;
            return this;
        }

        public Builder setUid(String uid) {
            param.uid = uid;
            return this;
        }

        public UploadRequestParam build() {
            return param;
        }
    }
}
