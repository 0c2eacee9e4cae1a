/*
 * Describes one download. The Builder fills a single bean, and build() returns that same object,
 * so setters called after build() still change the built bean. The receive type folds into
 * needFilePath: setReceiveType(0) gives true, setReceiveType(1) or any other value gives false,
 * and true is kept when the setter is never called.
 */
package com.wellevia.activity.bean.open;

/**
 * A file to download, by URL or by the uuid it was filed under. receiveType 0 answers with the
 * local file's path (needFilePath), any other with its bytes.
 */
public class CosDownloadBean {
    public String uuid;
    public String url;
    public String businessType;
    public boolean needFilePath = true;

    public static class Builder {
        private final CosDownloadBean bean = new CosDownloadBean();

        public Builder setUuid(String uuid) {
            bean.uuid = uuid;
            return this;
        }

        public Builder setUrl(String url) {
            bean.url = url;
            return this;
        }

        public Builder setBusinessType(String businessType) {
            bean.businessType = businessType;
            return this;
        }

        public Builder setReceiveType(int receiveType) {
            bean.needFilePath = receiveType == 0;
            return this;
        }

        public CosDownloadBean build() {
            return bean;
        }
    }
}
