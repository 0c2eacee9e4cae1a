/*
 * Stand-in for the payment gateway SDK's init parameters (the gateway SDK is not served).
 */
package com.wellevia.gateway.core.bean.param;

public class InitParam {

    public final String appId;
    public final String privateKey;
    public final DfgaParam dfgaParam;
    public final String deviceId;
    public final boolean debug;
    public final String domain;

    private InitParam(Builder builder) {
        appId = builder.appId;
        privateKey = builder.privateKey;
        dfgaParam = builder.dfgaParam;
        deviceId = builder.deviceId;
        debug = builder.debug;
        domain = builder.domain;
    }

    public static class DfgaParam {
        public final String adid;
        public final String afId;
        public final Integer payType;
        public final String payTypeFlag;
        public final int channelId;
        public final String sdkVersion;
        public final String appVersion;

        public DfgaParam(String adid, String afId, Integer payType, String payTypeFlag, int channelId,
                         String sdkVersion, String appVersion) {
            this.adid = adid;
            this.afId = afId;
            this.payType = payType;
            this.payTypeFlag = payTypeFlag;
            this.channelId = channelId;
            this.sdkVersion = sdkVersion;
            this.appVersion = appVersion;
        }
    }

    public static class Builder {
        private String appId;
        private String privateKey;
        private DfgaParam dfgaParam;
        private String deviceId;
        private boolean debug;
        private String domain;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setPrivateKey(String privateKey) {
            this.privateKey = privateKey;
            return this;
        }

        public Builder setDfgaParam(DfgaParam dfgaParam) {
            this.dfgaParam = dfgaParam;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public InitParam build() {
            return new InitParam(this);
        }
    }
}
