/*
 * Holds the display, web view and upload settings for an activity page, built with the nested
 * Builder and carried between components as an Android Parcelable. Builder setters record values,
 * build() copies them into a new instance, and writeToParcel, the Parcel constructor and
 * readFromParcel must all step through the fields in one fixed sequence, since a Parcel stores
 * values without names. Listener objects and the dfga interface are copied from the Builder but
 * never written to a Parcel, so an instance rebuilt from a Parcel holds null for them. Both
 * constructors leave the signature and header maps non-null, which writeToParcel relies on when it
 * calls size().
 */
package com.wellevia.activity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.wellevia.activity.dfga.IDfgaInterface;
import com.wellevia.activity.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Consumers read the public fields directly; position, size, background color and image fields
 * hold -1 when the Builder setter was never called, because that is the Builder default.
 */
public class ActivityConfig implements Parcelable {
    public int mX;
    public int mY;
    public int mWidth;
    public int mHeight;
    public boolean mDebug;
    public int mBgColor;
    public int mBgImage;
    public int mErrorImage;
    public String mBgColorHex;
    public boolean mIsSupportZoom;
    public Map<String, String> mSignatureInfo;
    public String[] mWebSecurityDomains;
    public Map<String, String> mHeaderInfo;
    public boolean mIsSupportDomStorage;

    /**
     * Map and array fields are assigned by reference, so a config shares them with its Builder,
     * and addSignInfo or addHeadInfo calls made on that Builder after build() also show up in this
     * config. mUrl is left null here because the Builder has no URL value.
     */
    private ActivityConfig(Builder builder) {
        super();
        this.mOnJsActionListener = builder.mOnJsActionListener;

        this.mDebug = false;
        this.mWidth = builder.width;
        this.mHeight = builder.height;
        this.mX = builder.x;
        this.mY = builder.y;
        this.mBgColor = builder.bgColor;
        this.mBgImage = builder.bgImage;
        this.mBgColorHex = builder.bgColorHex;
        this.mErrorImage = builder.errorImage;
        this.mOnWebCloseListener = builder.onWebCloseListener;
        this.mDfgaInterface = builder.dfgaInterface;
        this.mWebSecurityDomains = builder.webSecurityDomains;
        this.mSignatureInfo = builder.signatureInfo;
        this.mIsSupportZoom = builder.isSupportZoom;
        this.mHeaderInfo = builder.headerInfo;
        this.mIsSupportDomStorage = builder.isSupportDomStorage;
        this.mChannelId = builder.channelId;
        this.mMediaId = builder.mediaId;
        this.isSurvey = builder.isSurvey;
        this.canTouchOutside = builder.canTouchOutside;
        this.barStyle = builder.barStyle;
        this.cutOutAdapt = builder.cutOutAdapt;
        this.offlineEnable = builder.offlineEnable;
        this.momentDomain = builder.momentDomain;
        this.cosDomain = builder.cosDomain;
        this.momentEnable = builder.momentEnable;
        this.sdkType = builder.sdkType;
        this.uploadImageSize = builder.uploadImageSize;
        this.uploadVideoSize = builder.uploadVideoSize;
        this.uploadFileSize = builder.uploadFileSize;
        this.useByEngine = builder.useByEngine;
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding, removing or reordering a read here
     * without the matching write shifts every later value into the wrong field.
     */
    protected ActivityConfig(Parcel in) {
        // Booleans travel as one byte each, and any nonzero byte reads back as true.
        this.mDebug = in.readByte() != 0;
        this.mWidth = in.readInt();
        this.mHeight = in.readInt();
        this.mX = in.readInt();
        this.mY = in.readInt();
        this.mBgColor = in.readInt();
        this.mBgImage = in.readInt();
        this.mBgColorHex = in.readString();
        this.mErrorImage = in.readInt();
        this.mIsSupportZoom = in.readByte() != 0;
        // A null domain array written by writeStringArray comes back as null here, not as an empty
        // array.
        this.mWebSecurityDomains = in.createStringArray();
        // Each map arrives as a count followed by that many key and value string pairs; a count of
        // 0 yields an empty map rather than null.
        int signatureInfoSize = in.readInt();
        this.mSignatureInfo = new HashMap<>(signatureInfoSize);
        for (int i = 0; i < signatureInfoSize; ++i) {
            String key = in.readString();
            String value = in.readString();
            this.mSignatureInfo.put(key, value);
        }
        int headerInfoSize = in.readInt();
        this.mHeaderInfo = new HashMap<>(headerInfoSize);
        for (int i = 0; i < headerInfoSize; ++i) {
            String key = in.readString();
            String value = in.readString();
            this.mHeaderInfo.put(key, value);
        }
        this.mIsSupportDomStorage = in.readByte() != 0;
        // mUrl sits at this point in the stream, between the DOM storage flag and the channel id,
        // and must stay there in all three methods.
        this.mUrl = in.readString();
        this.mChannelId = in.readString();
        this.mMediaId = in.readString();
        this.isSurvey = in.readByte() != 0;
        this.canTouchOutside = in.readByte() != 0;
        this.barStyle = in.readInt();
        this.cutOutAdapt = in.readByte() != 0;
        this.offlineEnable = in.readByte() != 0;
        this.momentDomain = in.readString();
        this.cosDomain = in.readString();
        this.momentEnable = in.readByte() != 0;
        this.sdkType = in.readInt();
        this.uploadImageSize = in.readInt();
        this.uploadVideoSize = in.readInt();
        this.uploadFileSize = in.readInt();
        this.useByEngine = in.readByte() != 0;
    }

    /**
     * Repeats the Parcel constructor's read sequence but overwrites this instance in place, so any
     * change to the wire order must be made here, in the constructor and in writeToParcel
     * together.
     */
    public void readFromParcel(Parcel in) {
        this.mDebug = in.readByte() != 0;
        this.mWidth = in.readInt();
        this.mHeight = in.readInt();
        this.mX = in.readInt();
        this.mY = in.readInt();
        this.mBgColor = in.readInt();
        this.mBgImage = in.readInt();
        this.mBgColorHex = in.readString();
        this.mErrorImage = in.readInt();
        this.mIsSupportZoom = in.readByte() != 0;
        this.mWebSecurityDomains = in.createStringArray();
        int signatureInfoSize = in.readInt();
        this.mSignatureInfo = new HashMap<>(signatureInfoSize);
        for (int i = 0; i < signatureInfoSize; ++i) {
            String key = in.readString();
            String value = in.readString();
            this.mSignatureInfo.put(key, value);
        }
        int headerInfoSize = in.readInt();
        this.mHeaderInfo = new HashMap<>(headerInfoSize);
        for (int i = 0; i < headerInfoSize; ++i) {
            String key = in.readString();
            String value = in.readString();
            this.mHeaderInfo.put(key, value);
        }
        this.mIsSupportDomStorage = in.readByte() != 0;
        this.mUrl = in.readString();
        this.mChannelId = in.readString();
        this.mMediaId = in.readString();
        this.isSurvey = in.readByte() != 0;
        this.canTouchOutside = in.readByte() != 0;
        this.barStyle = in.readInt();
        this.cutOutAdapt = in.readByte() != 0;
        this.offlineEnable = in.readByte() != 0;
        this.momentDomain = in.readString();
        this.cosDomain = in.readString();
        this.momentEnable = in.readByte() != 0;
        this.sdkType = in.readInt();
        this.uploadImageSize = in.readInt();
        this.uploadVideoSize = in.readInt();
        this.uploadFileSize = in.readInt();
        this.useByEngine = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcelled data contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence of writes below is the wire format that both readers depend on, one byte
        // per boolean.
        dest.writeByte((byte) (this.mDebug ? 1 : 0));
        dest.writeInt(this.mWidth);
        dest.writeInt(this.mHeight);
        dest.writeInt(this.mX);
        dest.writeInt(this.mY);
        dest.writeInt(this.mBgColor);
        dest.writeInt(this.mBgImage);
        dest.writeString(this.mBgColorHex);
        dest.writeInt(this.mErrorImage);
        dest.writeByte((byte) (this.mIsSupportZoom ? 1 : 0));
        dest.writeStringArray(this.mWebSecurityDomains);
        // Writes the entry count first so readers know how many key and value pairs follow; size()
        // would throw if the public map field had been set to null directly.
        dest.writeInt(this.mSignatureInfo.size());
        for (Map.Entry<String, String> entry : this.mSignatureInfo.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeInt(this.mHeaderInfo.size());
        for (Map.Entry<String, String> entry : this.mHeaderInfo.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeByte((byte) (this.mIsSupportDomStorage ? 1 : 0));
        // The listener and dfga fields are skipped, so they cannot survive a trip through a
        // Parcel.
        dest.writeString(this.mUrl);
        dest.writeString(this.mChannelId);
        dest.writeString(this.mMediaId);
        dest.writeByte((byte) (this.isSurvey ? 1 : 0));
        dest.writeByte((byte) (this.canTouchOutside ? 1 : 0));
        dest.writeInt(this.barStyle);
        dest.writeByte((byte) (this.cutOutAdapt ? 1 : 0));
        dest.writeByte((byte) (this.offlineEnable ? 1 : 0));
        dest.writeString(this.momentDomain);
        dest.writeString(this.cosDomain);
        dest.writeByte((byte) (this.momentEnable ? 1 : 0));
        dest.writeInt(this.sdkType);
        dest.writeInt(this.uploadImageSize);
        dest.writeInt(this.uploadVideoSize);
        dest.writeInt(this.uploadFileSize);
        dest.writeByte((byte) (this.useByEngine ? 1 : 0));
    }

    /**
     * Android looks up this static field by name to rebuild configs; createFromParcel hands the
     * Parcel to the protected constructor, and newArray returns an array of the requested length
     * filled with null.
     */
    public static final Creator<ActivityConfig> CREATOR = new Creator<ActivityConfig>() {
        @Override
        public ActivityConfig createFromParcel(Parcel in) {
            return parcelToConfig(in);
        }

        @Override
        public ActivityConfig[] newArray(int size) {
            return newConfigArray(size);
        }

        private ActivityConfig parcelToConfig(Parcel in) {
            return new ActivityConfig(in);
        }

        private ActivityConfig[] newConfigArray(int size) {
            return new ActivityConfig[size];
        }
    };

    /**
     * No Builder setter fills this, so a built config has a null URL until code assigns the public
     * field or it is read from a Parcel.
     */
    public String mUrl;

    public IDfgaInterface mDfgaInterface;

    /**
     * Not written to a Parcel; only a config made by build() in the same process carries this
     * listener.
     */
    public ActivitySDK.OnJsActionListener mOnJsActionListener;

    public ActivitySDK.OnWebCloseListener mOnWebCloseListener;

    public String mChannelId;
    public String mMediaId;
    public boolean isSurvey;
    public boolean canTouchOutside;
    public int barStyle;

    public boolean cutOutAdapt;
    public boolean offlineEnable;
    public String momentDomain;
    public String cosDomain;
    public boolean momentEnable;
    public int sdkType;

    /**
     * Upload limits start at 0 and the Builder passes any int through without a range check,
     * negatives included.
     */
    public int uploadImageSize = 0;
    public int uploadVideoSize = 0;
    public int uploadFileSize = 0;

    public boolean useByEngine;

    /**
     * Neither constructor sets these two listeners, so they stay null unless code assigns the
     * fields directly.
     */
    public ActivitySDK.OnSurveyFinishListener mOnSurveyFinishListener;
    public ActivitySDK.OnWebCloseListener mOnSurveyCloseListener;

    /**
     * Defaults here become the config's values for every setter that is never called.
     */
    public static class Builder {
        private boolean mDebug = false;
        /**
         * -1 is the starting value, and the clamping setters never store anything below -1.
         */
        private int width = -1;
        private int height = -1;
        private int x = -1;
        private int y = -1;
        private int bgColor = -1;
        private int bgImage = -1;
        private int errorImage = -1;
        private String bgColorHex;
        private IDfgaInterface dfgaInterface = null;
        private String[] webSecurityDomains = null;
        /**
         * Both maps start empty and non-null and are later handed to the built config by
         * reference.
         */
        private Map<String, String> signatureInfo = new HashMap<>();
        private Map<String, String> headerInfo = new HashMap<>();
        private boolean isSupportZoom;

        /**
         * DOM storage and offline mode default to true; every other boolean in the Builder
         * defaults to false.
         */
        private boolean isSupportDomStorage = true;

        private ActivitySDK.OnJsActionListener mOnJsActionListener;

        private ActivitySDK.OnWebCloseListener onWebCloseListener;

        private String channelId;
        private String mediaId;
        private boolean isSurvey;
        private boolean canTouchOutside;
        private int barStyle;
        private boolean cutOutAdapt;
        /**
         * Unlike the other Builder fields these two are public, so callers can set them without
         * the setters.
         */
        public boolean offlineEnable = true;
        private String momentDomain;
        private String cosDomain;
        public boolean momentEnable;
        private int sdkType = 0;
        private int uploadImageSize = 0;
        private int uploadVideoSize = 0;
        private int uploadFileSize = 0;
        private boolean useByEngine;

        @Deprecated
        public Builder setDebug(boolean mDebug) {
            this.mDebug = mDebug;
            return this;
        }

        public Builder setSupportZoom(boolean enable) {
            this.isSupportZoom = enable;
            return this;
        }

        /**
         * Values below -1 are raised to -1 and all others are kept: setSize(-5, 300) stores width
         * -1 and height 300, while setSize(0, 0) stores 0 and 0.
         */
        public Builder setSize(int mWidth, int mHeight) {
            this.width = mWidth < -1 ? -1 : mWidth;
            this.height = mHeight < -1 ? -1 : mHeight;
            return this;
        }

        /**
         * Uses the same clamp as setSize, so setPosition(-20, 10) stores x -1 and y 10.
         */
        public Builder setPosition(int mX, int mY) {
            this.x = mX < -1 ? -1 : mX;
            this.y = mY < -1 ? -1 : mY;
            return this;
        }

        @Deprecated
        public Builder setBackgroundColor(int color) {
            Logger.log("ActivityConfig", "bgColor=" + color);
            this.bgColor = color < -1 ? -1 : color;
            return this;
        }

        /**
         * No parsing or validation happens here; the string, null included, is stored and
         * parcelled unchanged.
         */
        public Builder setBackgroundColorHex(String color) {
            Logger.log("ActivityConfig", "bgColorHex=" + color);
            this.bgColorHex = color;
            return this;
        }

        /**
         * Resource ids at or above -1 are kept as passed; anything lower becomes -1.
         */
        @Deprecated
        public Builder setBackgroundImage(int resourceId) {
            Logger.log("ActivityConfig", "bgImage=" + resourceId);
            this.bgImage = resourceId < -1 ? -1 : resourceId;
            return this;
        }

        @Deprecated
        public Builder setErrorImage(int resourceId) {
            // Same clamp as setBackgroundImage, applied to the error image id.
            Logger.log("ActivityConfig", "errorImage=" + resourceId);
            this.errorImage = resourceId < -1 ? -1 : resourceId;
            return this;
        }

        public Builder setOnWebCloseListener(ActivitySDK.OnWebCloseListener onWebCloseListener) {
            this.onWebCloseListener = onWebCloseListener;
            return this;
        }

        public Builder setOnJsActionListener(ActivitySDK.OnJsActionListener onJsActionListener) {
            this.mOnJsActionListener = onJsActionListener;
            return this;
        }

        @Deprecated
        public Builder setDfgaImpl(IDfgaInterface dfgaImpl) {
            this.dfgaInterface = dfgaImpl;
            return this;
        }


        /**
         * The array is stored by reference, so later changes to the caller's array also appear in
         * any config built from this Builder.
         */
        public Builder setWebSecurityDomains(String[] webSecurityDomains) {
            this.webSecurityDomains = webSecurityDomains;
            return this;
        }

        /**
         * Ignores a null or empty key and keeps the first value for a repeated key:
         * addSignInfo("k", "a") followed by addSignInfo("k", "b") leaves "a". Null values are
         * accepted.
         */
        public Builder addSignInfo(String key, String value) {
            if (!TextUtils.isEmpty(key) && !signatureInfo.containsKey(key)) {
                signatureInfo.put(key, value);
            }
            return this;
        }

        /**
         * Follows the same rules as addSignInfo, applied to the header map.
         */
        public Builder addHeadInfo(String key, String value) {
            if (!TextUtils.isEmpty(key) && !headerInfo.containsKey(key)) {
                headerInfo.put(key, value);
            }
            return this;
        }

        public Builder setSupportDomStorage(boolean supportDomStorage) {
            isSupportDomStorage = supportDomStorage;
            return this;
        }

        public Builder setChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setMediaId(String mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder setIsSurvey(boolean isSurvey) {
            this.isSurvey = isSurvey;
            return this;
        }

        public Builder setCanTouchOutside(boolean canTouchOutside) {
            this.canTouchOutside = canTouchOutside;
            return this;
        }

        public Builder setBarStyle(int barStyle) {
            this.barStyle = barStyle;
            return this;
        }

        public Builder setCutOutAdapt(boolean cutOutAdapt) {
            this.cutOutAdapt = cutOutAdapt;
            return this;
        }

        public Builder setOfflineEnable(boolean offlineEnable) {
            this.offlineEnable = offlineEnable;
            return this;
        }

        public Builder setMomentDomain(String momentDomain) {
            this.momentDomain = momentDomain;
            return this;
        }

        public Builder setCosDomain(String cosDomain) {
            this.cosDomain = cosDomain;
            return this;
        }

        public Builder setMomentEnable(boolean momentEnable) {
            this.momentEnable = momentEnable;
            return this;
        }

        public Builder setSdkType(int sdkType) {
            this.sdkType = sdkType;
            return this;
        }

        public Builder setUseByEngine(boolean useByEngine) {
            this.useByEngine = useByEngine;
            return this;
        }

        /**
         * Each call creates a new config, but every config built from this Builder shares the same
         * two maps and domain array.
         */
        public ActivityConfig build() {
            return new ActivityConfig(this);
        }

        /**
         * Unlike the size and position setters, the upload setters store the value as given.
         */
        public Builder setUploadImageSize(int size) {
            this.uploadImageSize = size;
            return this;

        }

        public Builder setUploadVideoSize(int size) {
            this.uploadVideoSize = size;
            return this;

        }

        public Builder setUploadFileSize(int size) {
            this.uploadFileSize = size;
            return this;
        }

    }
}
