/*
 * Reads build-time configuration from two places: integer resources through ResourceConfig and
 * manifest meta-data through PackageManager. From these it derives the pay type flags, the channel
 * id and name, the customer type and the guest-login setting. getChannelId builds on
 * getGatewayPayType and getChannelName. When the pay type is 4, it maps a store name to an id;
 * otherwise it reads the id from meta-data.
 */
package com.wellevia.global.core.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.wellevia.global.base.AppContext;
import com.wellevia.global.base.res.ResourceConfig;

public class ChannelUtil {

    /**
     * 获取支付类型标记
     *
     * @return 支付类型为3时返回"1", 其它支付类型返回"0"
     */
    public static String getPayTypeFlag(Context context) {
        int payTypes = ResourceConfig.getInteger(context, "gateway_pay_type");
        if (payTypes != 3) {
            return "0";
        } else {
            return "1";
        }
    }

    /**
     * 获取渠道id
     */
    public static int getChannelId(Context context) {
        // -1 is returned when no store name matches or the meta-data lookup fails.
        int channelId = -1;
        if (getGatewayPayType(context) == 4) {
            String channelName = getChannelName(context);
            // A string switch would throw on null, but getChannelName returns "" instead of null,
            // so an empty or unknown name leaves -1. Example: "samsungapps" gives 6.
            switch (channelName) {
                case "amazon":
                    channelId = 5;
                    break;
                case "samsungapps":
                    channelId = 6;
                    break;
                case "huaweiappgallery":
                    channelId = 7;
                    break;
                case "apt":
                    channelId = 8;
                    break;
            }
        } else {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                // Casting Object to int unboxes an Integer. Missing meta-data or a missing key
                // throws NullPointerException, and a value of another type throws
                // ClassCastException. Both are caught and leave -1.
                channelId = (int) ai.metaData.get("GLB_WP_CHANNEL_ID");
            } catch (PackageManager.NameNotFoundException | ClassCastException | NullPointerException e) {
                e.printStackTrace();
            }
        }
        return channelId;
    }

    /**
     * 获取客户类型
     */
    public static int getCustomerType(Context context) {
        int customerType = 0;
        try {
            // Any exception, such as a missing resource, is swallowed and 0 is returned.
            customerType = ResourceConfig.getInteger(context, "customer_type");
        } catch (Exception e) {
        }
        return customerType;
    }

    /**
     * 获取渠道号
     */
    public static String getChannelName(Context context) {
        String channelName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // If the meta-data or the CHANNEL key is missing, the empty string is returned.
            if (applicationInfo.metaData != null && applicationInfo.metaData.getString("CHANNEL") != null) {
                channelName = applicationInfo.metaData.getString("CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channelName;
    }

    /**
     * 是否启用游客登录
     */
    public static boolean isGuestLoginSupported() {
        // Defaults to true. Only a configured value of 0 turns guest login off. If the lookup
        // throws Resources.NotFoundException, the default stands.
        boolean isGuestLoginSupported = true;
        try {
            int type = ResourceConfig
                    .getInteger(AppContext.getContext(), "is_guest_login_support");
            if (type == 0) {
                isGuestLoginSupported = false;
            }
        } catch (Resources.NotFoundException e) {
        }
        return isGuestLoginSupported;
    }

    public static int getGatewayPayType(Context context) {
        // No exception is caught here, so a lookup failure reaches getChannelId and both isPayType
        // checks.
        return ResourceConfig.getInteger(context, "gateway_pay_type");
    }

    public static boolean isPayTypeThree(Context context) {
        int gatewayPayType = getGatewayPayType(context);
        return gatewayPayType == 3;
    }

    public static boolean isPayTypeFour(Context context) {
        int gatewayPayType = getGatewayPayType(context);
        return gatewayPayType == 4;
    }
}
