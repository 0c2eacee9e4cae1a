/*
 * Gathers app, device, locale, channel and advertising identifiers into a Header and serializes it
 * to JSON. getHeaderJson builds a new Header on every call. It reads each value fresh from the
 * application context, shared preferences, resource config and device helpers, then logs the JSON
 * at debug level and returns it. getTimeZoneShort turns the zone's raw UTC offset into a signed
 * whole-hour string for deviceTimeZone.
 */
package com.wellevia.global.core.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.wellevia.global.base.AppContext;
import com.wellevia.global.base.res.ResourceConfig;
import com.wellevia.global.base.utils.LogUtil;
import com.wellevia.global.base.utils.SharedPrefsHelper;
import com.wellevia.global.core.channel.ChannelUtil;
import com.wellevia.global.core.utils.DeviceInfoUtils;
import com.wellevia.global.core.utils.LocaleUtils;

import java.util.Calendar;

public class Header {
    public String getAfId() {
        return afId;
    }

    public void setAfId(String afId) {
        this.afId = afId;
    }

    private String afId;

    private String androidAdId;

    public String getAndroidAdId() {
        return androidAdId;
    }

    public void setAndroidAdId(String androidAdId) {
        this.androidAdId = androidAdId;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    private long appId;

    public String getAppLanguage() {
        return appLanguage;
    }

    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
    }

    private String appLanguage;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    private String packageName;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    private String appVersion;

    public String getDeviceLanguage() {
        return deviceLanguage;
    }

    public void setDeviceLanguage(String deviceLanguage) {
        this.deviceLanguage = deviceLanguage;
    }

    private String deviceLanguage;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    private String deviceName;

    public String getDeviceTimeZone() {
        return deviceTimeZone;
    }

    public void setDeviceTimeZone(String deviceTimeZone) {
        this.deviceTimeZone = deviceTimeZone;
    }

    private String deviceTimeZone;

    public int getOsType() {
        return osType;
    }

    public void setOsType(int osType) {
        this.osType = osType;
    }

    private int osType;

    public String getPhoneSystemVersion() {
        return phoneSystemVersion;
    }

    public void setPhoneSystemVersion(String phoneSystemVersion) {
        this.phoneSystemVersion = phoneSystemVersion;
    }

    private String phoneSystemVersion;

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    private String sdkVersion;

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    private String udid;
    public String getNdid() {
        return ndid;
    }

    public void setNdid(String ndid) {
        this.ndid = ndid;
    }
    private String ndid;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    private String channelId;

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    private String mediaId;

    /**
     * Needs AppContext to hold a context. Nothing in this method catches exceptions, so a failing
     * lookup reaches the caller.
     */
    public static String getHeaderJson() {
        Context ctx = AppContext.getContext();

        Header header = new Header();
        header.setAfId(SharedPrefsHelper.getString(ctx, "preference_param_appsflyer_id"));
        header.setAndroidAdId(SharedPrefsHelper.getString(ctx, "preference_param_advertising_id"));
        // Long.parseLong throws NumberFormatException when the "appId" resource string is null or
        // not numeric.
        header.setAppId(Long.parseLong(ResourceConfig.getString(ctx,"appId")));
        header.setAppLanguage(LocaleUtils.getLanguageTag(LocaleUtils.getAppLocale(ctx)));
        header.setPackageName(ctx.getPackageName());
        header.setAppVersion(DeviceInfoUtils.getAppVersion(ctx));
        header.setDeviceLanguage(LocaleUtils.getLanguageTag(LocaleUtils.getSystemLocale()));
        header.setDeviceName(DeviceInfoUtils.getDeviceName());
        header.setDeviceTimeZone(getTimeZoneShort());
        header.setUdid(DeviceInfoUtils.getUdid(ctx));
        header.setNdid(DeviceInfoUtils.getNdid(ctx));
        header.setOsType(DeviceInfoUtils.getOsType());
        header.setPhoneSystemVersion(DeviceInfoUtils.getPhoneSystemVersion());
        // Same literal as the sdk_version Crashlytics key set in GlobalSdk.init, so the two must
        // change together.
        header.setSdkVersion("2.7.6");
        // mediaId carries ChannelUtil.getChannelId as a decimal string, while channelId carries
        // getPayTypeFlag.
        int mediaId = ChannelUtil.getChannelId(ctx);
        header.setChannelId(ChannelUtil.getPayTypeFlag(ctx));
        header.setMediaId(String.valueOf(mediaId));
        // A default Gson writes every non-static field under its Java name and leaves out fields
        // that are null.
        String json = new Gson().toJson(header);
        LogUtil.debug("Request Header Info : " + json);
        return json;
    }

    // Device offset from UTC in whole hours, e.g. "+8" or "-5".
    private static String getTimeZoneShort() {
        Calendar cal = Calendar.getInstance();
        // The current time is the calendar's own, so no time passes between the two reads.
        String milliseconds = String.valueOf(cal.getTimeInMillis());
        // Shifting the calendar back by ZONE_OFFSET makes valueTime minus zoneOff equal the raw
        // offset in ms. ZONE_OFFSET excludes DST_OFFSET, so daylight saving is not counted.
        cal.add(Calendar.MILLISECOND, -cal.get(Calendar.ZONE_OFFSET));
        Long zoneOff = cal.getTimeInMillis();
        Long valueTime = Long.valueOf(milliseconds);
        // Division truncates toward zero. UTC+8 gives 28,800,000 / 3,600,000 = 8, UTC+5:30 gives
        // 19,800,000 / 3,600,000 = 5, and UTC-3:30 gives -3.
        Long dValue = (valueTime - zoneOff) / 3600000L;
        LogUtil.debug(String.valueOf(dValue.intValue()));
        // Zero takes this branch, so UTC itself yields "+0".
        if (dValue.intValue() >= 0) {
            String zoneShort = String.valueOf(dValue.intValue());
            zoneShort = "+" + String.valueOf(zoneShort);
            return zoneShort;
        } else {
            // A negative value already carries its minus sign from String.valueOf, for example
            // "-5".
            return String.valueOf((dValue).intValue());
        }
    }
}
