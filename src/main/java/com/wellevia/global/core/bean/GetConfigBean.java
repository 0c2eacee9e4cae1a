/*
 * Holds a configuration object that Gson maps to and from JSON, and can build a local fallback
 * copy. Every field is bound by @Expose and @SerializedName to the JSON key of the same name. The
 * getters and setters read and write the fields directly, so list and bean references are handed
 * over as stored. getDefaultInstance builds a fallback without any parsed data. It uses fixed
 * defaults for most fields and reads login types, kgShareCode and kgUnbind from resource config
 * through the three static helpers below.
 */
package com.wellevia.global.core.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.wellevia.global.base.AppContext;
import com.wellevia.global.base.res.ResourceConfig;
import com.wellevia.global.base.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class GetConfigBean {

    public AppsflyerConfigBean getAppsFlyerConfig() {
        return appsFlyerConfig;
    }

    public void setAppsFlyerConfig(AppsflyerConfigBean appsFlyerConfig) {
        this.appsFlyerConfig = appsFlyerConfig;
    }

    /**
     * Static nested class for the JSON object under "pushContract", which holds one string
     * "content". Being static lets Gson create it without an enclosing GetConfigBean instance.
     */
    public static class PushContract {
        @Expose
        @SerializedName("content")
        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        @Override
        public String toString() {
            return "PushContract{" +
                    "content='" + content + '\'' +
                    '}';
        }
    }

    public String getAdidFacebook() {
        return adidFacebook;
    }

    public void setAdidFacebook(String adidFacebook) {
        this.adidFacebook = adidFacebook;
    }

    public String getAdidGoogleplay() {
        return adidGoogleplay;
    }

    public void setAdidGoogleplay(String adidGoogleplay) {
        this.adidGoogleplay = adidGoogleplay;
    }

    public String getLanguageDefault() {
        return languageDefault;
    }

    public void setLanguageDefault(String languageDefault) {
        this.languageDefault = languageDefault;
    }

    public AIHelpConfigBean getAiHelpConfig() {
        return aiHelpConfig;
    }

    public void setAiHelpConfig(AIHelpConfigBean aiHelpConfig) {
        this.aiHelpConfig = aiHelpConfig;
    }

    public int getKgLog() {
        return kgLog;
    }

    public void setKgLog(int kgLog) {
        this.kgLog = kgLog;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public List<String> getDomains() {
        return domains;
    }

    public void setDomains(List<String> domains) {
        this.domains = domains;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public void setLanguages(List<String> languages) {
        this.languages = languages;
    }

    public List<Integer> getLoginTypes() {
        return loginTypes;
    }

    public void setLoginTypes(List<Integer> loginTypes) {
        this.loginTypes = loginTypes;
    }

    public String getUrlHelp() {
        return urlHelp;
    }

    public void setUrlHelp(String urlHelp) {
        this.urlHelp = urlHelp;
    }

    public String getUrlProtocol() {
        return urlProtocol;
    }

    public void setUrlProtocol(String urlProtocol) {
        this.urlProtocol = urlProtocol;
    }

    public int getPrivacyType() {
        return privacyType;
    }

    public void setPrivacyType(int privacyType) {
        this.privacyType = privacyType;
    }

    public String getUrlPrivacy() {
        return urlPrivacy;
    }

    public void setUrlPrivacy(String urlPrivacy) {
        this.urlPrivacy = urlPrivacy;
    }

    public int getKgPrivacy() {
        return kgPrivacy;
    }

    public void setKgPrivacy(int kgPrivacy) {
        this.kgPrivacy = kgPrivacy;
    }

    public PrivacyContentBean getPrivacyContent() {
        return privacyContent;
    }

    public void setPrivacyContent(PrivacyContentBean privacyContent) {
        this.privacyContent = privacyContent;
    }

    public int getKgRoleLoginLog() {
        return kgRoleLoginLog;
    }

    public void setKgRoleLoginLog(int kgRoleLoginLog) {
        this.kgRoleLoginLog = kgRoleLoginLog;
    }

    public int getRoleLoginLogInterval() {
        return roleLoginLogInterval;
    }

    public void setRoleLoginLogInterval(int roleLoginLogInterval) {
        this.roleLoginLogInterval = roleLoginLogInterval;
    }

    public PushContract getPushContract() {
        return pushContract;
    }

    public void setPushContract(PushContract pushContract) {
        this.pushContract = pushContract;
    }

    public List<String> getActivityProHosts() {
        return activityProHosts;
    }

    public void setActivityProHosts(List<String> activityProHosts) {
        this.activityProHosts = activityProHosts;
    }

    public int getNetworkTimeout() {
        return networkTimeout;
    }

    public void setNetworkTimeout(int networkTimeout) {
        this.networkTimeout = networkTimeout;
    }

    public String getGoogleTranslateKey() {
        return googleTranslateKey;
    }

    public void setGoogleTranslateKey(String googleTranslateKey) {
        this.googleTranslateKey = googleTranslateKey;
    }

    public int getKgShareCode() {
        return kgShareCode;
    }

    public void setKgShareCode(int kgShareCode) {
        this.kgShareCode = kgShareCode;
    }

    public int getKgUnbind() {
        return kgUnbind;
    }

    public void setKgUnbind(int kgUnbind) {
        this.kgUnbind = kgUnbind;
    }

    public String getClientPublicKey() {
        return clientPublicKey;
    }

    public void setClientPublicKey(String clientPublicKey) {
        this.clientPublicKey = clientPublicKey;
    }

    @Expose
    @SerializedName("appsFlyerConfig")
    private AppsflyerConfigBean appsFlyerConfig;

    @Expose
    @SerializedName("adidFacebook")
    private String adidFacebook;

    @Expose
    @SerializedName("adidGoogleplay")
    private String adidGoogleplay;

    @Expose
    @SerializedName("domains")
    private List<String> domains;

    @Expose
    @SerializedName("languageDefault")
    private String languageDefault;

    @Expose
    @SerializedName("languages")
    private List<String> languages;

    @Expose
    @SerializedName("loginTypes")
    private List<Integer> loginTypes;

    @Expose
    @SerializedName("aiHelpConfig")
    private AIHelpConfigBean aiHelpConfig;

    @Expose
    @SerializedName("kgLog")
    private int kgLog;

    /**
     * getDefaultInstance fills this with the device clock in whole seconds, for example
     * 1,700,000,000,123 ms / 1000 = 1,700,000,000.
     */
    @Expose
    @SerializedName("timestamp")
    private int timestamp;

    @Expose
    @SerializedName("urlProtocol")
    private String urlProtocol;

    @Expose
    @SerializedName("urlHelp")
    private String urlHelp;

    @Expose
    @SerializedName("kgPrivacy")
    private int kgPrivacy;

    @Expose
    @SerializedName("privacyType")
    private int privacyType;

    @Expose
    @SerializedName("urlPrivacy")
    private String urlPrivacy;

    @Expose
    @SerializedName("privacyContent")
    private PrivacyContentBean privacyContent;

    @Expose
    @SerializedName("kgRoleLoginLog")
    private int kgRoleLoginLog;

    @Expose
    @SerializedName("roleLoginLogInterval")
    private int roleLoginLogInterval;

    @Expose
    @SerializedName("pushContract")
    private PushContract pushContract;

    @Expose
    @SerializedName("activityProHosts")
    private List<String> activityProHosts;

    /**
     * When a parsed JSON body lacks this key the field stays 0, whereas getDefaultInstance sets 5.
     */
    @Expose
    @SerializedName("networkTimeout")
    private int networkTimeout;

    @Expose
    @SerializedName("googleTranslateKey")
    private String googleTranslateKey;

    /**
     * Gson builds this class through its no-arg constructor, so the -1 initializer survives when a
     * parsed body lacks this key. getDefaultInstance overwrites it with the resource value, or 0
     * if that cannot be read.
     */
    @Expose
    @SerializedName("kgShareCode")
    private int kgShareCode = -1;

    /**
     * Same rule as kgShareCode: -1 after parsing a body without the key, and the resource value or
     * 0 in the fallback instance.
     */
    @Expose
    @SerializedName("kgUnbind")
    private int kgUnbind = -1;

    /**
     * getDefaultInstance never assigns this, so the fallback instance carries null here.
     */
    @Expose
    @SerializedName("clientPublicKey")
    private String clientPublicKey;

    /**
     * Nested beans print through their own toString, and null fields appear as the text "null".
     */
    @Override
    public String toString() {

        return "GetConfigBean{"
                + "appsFlyerConfig=" + appsFlyerConfig
                + ", adidFacebook='" + adidFacebook + '\''
                + ", adidGoogleplay='" + adidGoogleplay + '\''
                + ", domains=" + domains
                + ", languageDefault='" + languageDefault + '\''
                + ", languages=" + languages
                + ", loginTypes=" + loginTypes
                + ", aiHelpConfig=" + aiHelpConfig
                + ", kgLog=" + kgLog
                + ", timestamp=" + timestamp
                + ", urlProtocol='" + urlProtocol + '\''
                + ", urlHelp='" + urlHelp + '\''
                + ", kgPrivacy=" + kgPrivacy
                + ", privacyType=" + privacyType
                + ", urlPrivacy='" + urlPrivacy + '\''
                + ", privacyContent=" + privacyContent
                + ", kgRoleLoginLog=" + kgRoleLoginLog
                + ", roleLoginLogInterval=" + roleLoginLogInterval
                + ", pushContract=" + pushContract
                + ", activityProHosts=" + activityProHosts
                + ", networkTimeout=" + networkTimeout
                + ", googleTranslateKey='" + googleTranslateKey + '\''
                + ", kgShareCode=" + kgShareCode
                + ", kgUnbind=" + kgUnbind
                + ", clientPublicKey='" + clientPublicKey + '\''
                + '}';

    }

    /**
     * Builds a fallback config that needs no parsed data. It reads only resource config through
     * AppContext.getContext(). The three resource helpers catch every exception, so a missing or
     * malformed resource gives 0 or an empty list rather than an error.
     */
    public static GetConfigBean getDefaultInstance() {
        GetConfigBean configBean = new GetConfigBean();
        configBean.appsFlyerConfig = null;
        configBean.adidFacebook = "";
        configBean.adidGoogleplay = "";
        configBean.domains = null;
        configBean.languageDefault = "en";
        configBean.languages = null;
        configBean.loginTypes = getLoginTypesFormXml();
        configBean.kgLog = 0;
        configBean.aiHelpConfig = null;
        configBean.urlProtocol = "";
        configBean.urlHelp = "";
        // Whole seconds since the epoch from the device clock, narrowed to int.
        configBean.timestamp = (int) (System.currentTimeMillis() / 1000L);
        configBean.kgPrivacy = 0;
        configBean.privacyType = 0;
        configBean.urlPrivacy = "";
        configBean.privacyContent = null;
        configBean.kgRoleLoginLog = 0;
        configBean.roleLoginLogInterval = 0;
        configBean.pushContract = null;
        // domains and languages stay null, while activityProHosts and loginTypes are never null in
        // this instance, so callers iterating them still need a null check only for the first two.
        configBean.activityProHosts = new ArrayList<>(0);
        configBean.networkTimeout = 5;
        configBean.googleTranslateKey = "";
        configBean.kgShareCode = getKgShareCodeFormXml();
        configBean.kgUnbind = getKgUnbindFormXml();
        return configBean;
    }

    /**
     * Reads "kg_share_code" as a string and parses it. "1" gives 1, while "abc" or a null string
     * makes parseInt throw, and the catch turns that into 0.
     */
    public static int getKgShareCodeFormXml() {
        try {
            String kgShareCode =  ResourceConfig.getString(AppContext.getContext(), "kg_share_code");
            return Integer.parseInt(kgShareCode);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reads "kg_unbind" directly as an int and falls back to 0 on any exception.
     */
    public static int getKgUnbindFormXml() {
        try {
            return ResourceConfig.getInt(AppContext.getContext(), "kg_unbind");
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Copies the "login_types" int array into a new boxed list. The result is never null and is
     * empty when the resource cannot be read.
     */
    public static ArrayList<Integer> getLoginTypesFormXml() {
        ArrayList<Integer> loginTypesLits = new ArrayList<>();
        // Starting from an empty array lets the loop below run safely when the lookup throws,
        // which yields an empty list.
        int[] loginTypes = {};
        try {
            loginTypes = ResourceConfig.getIntArray(AppContext.getContext(), "login_types");
        }catch (Exception e){
            e.printStackTrace();
            LogUtil.warn("getDefaultConfigBean warn : login_type未配置");
        }
        // Keeps resource order and duplicates: {2, 1, 2} becomes [2, 1, 2].
        for (int loginType : loginTypes) {
            loginTypesLits.add(loginType);
        }
        return loginTypesLits;
    }
}
