/*
 * Describes one upload by file path, by bytes, or by both. The Builder fills a single bean and
 * build() returns that same object, so later setter calls still change it. Which of filePath and
 * data is used when both are set is decided by the code that reads the bean.
 */
package com.wellevia.activity.bean.open;

/**
 * A file to upload, by path or as bytes, with the id (uuid) and business type it is filed under.
 */
public class CosUploadBean {
    public String uuid;
    public String businessType;
    public String filePath;
    public byte[] data;

    public static class Builder {
        private final CosUploadBean bean = new CosUploadBean();

        public Builder setUuid(String uuid) {
            bean.uuid = uuid;
            return this;
        }

        public Builder setBusinessType(String businessType) {
            bean.businessType = businessType;
            return this;
        }

        public Builder setFilePath(String filePath) {
            bean.filePath = filePath;
            return this;
        }

        public Builder setData(byte[] data) {
            bean.data = data;
            return this;
        }

        public CosUploadBean build() {
            return bean;
        }
    }
}
