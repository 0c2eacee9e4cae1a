/*
 * Maps a platform key such as google, fb or gp to a new BaseLoginPlatform instance, or to null
 * when none can be made. For keys that need it, createPlatform first checks that a class from the
 * provider's SDK can be loaded, and returns null if it cannot. It then creates the mapped platform
 * class by reflection, except that google and gp get an AppAuthGooglePlatform when Play services
 * are not available. Both maps are static and filled once in the static block, and each call that
 * succeeds returns a fresh instance.
 */
package com.wellevia.global.login.platform;

import android.text.TextUtils;

import com.wellevia.global.base.AppContext;
import com.wellevia.global.base.utils.LogUtil;
import com.wellevia.global.base.util.PlayServicesChecker;
import com.wellevia.global.login.huawei.HuaweiLoginPlatform;
import com.wellevia.global.login.infiplay.InfiplayLoginPlatform;
import com.wellevia.global.login.line.LineLoginPlatform;
import com.wellevia.global.login.mailru.MailruLoginPlatform;
import com.wellevia.global.login.facebook.FacebookLoginPlatform;
import com.wellevia.global.login.google.AppAuthGooglePlatform;
import com.wellevia.global.login.google.GoogleLoginPlatform;
import com.wellevia.global.login.google.GooglePlayLoginPlatform;
import com.wellevia.global.login.twitter.TwitterLoginPlatform;
import com.wellevia.global.login.wechat.WechatLoginPlatform;
import com.wellevia.global.login.yandex.YandexLoginPlatform;
import com.wellevia.global.login.naver.NaverLoginPlatform;
import com.wellevia.global.login.vk.VkLoginPlatform;

import java.util.HashMap;

public class LoginPlatformFactory {

    /**
     * Maps each key to its platform class, which createPlatform instantiates through its
     * no-argument constructor.
     */
    private static HashMap<String, Class> platformClasses = new HashMap<>();
    /**
     * Maps each key to a class from the provider's SDK, used only to test that the SDK is present;
     * mailru and infiplay have no entry.
     */
    private static HashMap<String, String> platformClassNames = new HashMap<>();

    static {
        platformClasses.put("google", GoogleLoginPlatform.class);
        platformClasses.put("fb", FacebookLoginPlatform.class);
        platformClasses.put("gp", GooglePlayLoginPlatform.class);
        platformClasses.put("vk", VkLoginPlatform.class);
        platformClasses.put("naver", NaverLoginPlatform.class);
        platformClasses.put("line", LineLoginPlatform.class);
        platformClasses.put("wechat", WechatLoginPlatform.class);
        platformClasses.put("twitter", TwitterLoginPlatform.class);
        platformClasses.put("yandex", YandexLoginPlatform.class);
        platformClasses.put("mailru", MailruLoginPlatform.class);
        platformClasses.put("infiplay", InfiplayLoginPlatform.class);
        platformClasses.put("huawei", HuaweiLoginPlatform.class);

        platformClassNames.put("google", "com.google.android.gms.auth.api.signin.GoogleSignIn");
        platformClassNames.put("fb", "com.facebook.login.LoginManager");
        platformClassNames.put("gp", "com.google.android.gms.games.Games");
        platformClassNames.put("vk", "com.vk.api.sdk.VK");
        platformClassNames.put("naver", "com.nhn.android.naverlogin.OAuthLogin");
        platformClassNames.put("line", "com.linecorp.linesdk.api.LineApiClient");
        platformClassNames.put("wechat", "com.tencent.mm.opensdk.openapi.WXAPIFactory");
        platformClassNames.put("twitter", "com.twitter.sdk.android.core.Twitter");
        platformClassNames.put("yandex", "com.yandex.authsdk.YandexAuthSdk");
        platformClassNames.put("huawei", "com.huawei.hms.support.hwid.service.HuaweiIdAuthService");
    }

    /**
     * Returns null when the SDK class is missing or when instantiation throws.
     */
    public static BaseLoginPlatform createPlatform(String key){
        BaseLoginPlatform loginPlatform = null;
        try {
            // Class.forName only probes for the SDK; a ClassNotFoundException means the dependency
            // is absent, and the key yields null.
            if ((needsDependencyCheck(key))) {
                Class.forName(platformClassNames.get(key));
            }
        } catch (ClassNotFoundException e) {
            LogUtil.logError(key + ": dependence is not exit:" + e.getMessage());
            return loginPlatform;
        } catch (Exception exc) {
            LogUtil.logException("",exc);
        }

        try {
            // Google and Google Play fall back to AppAuth when Play services are unavailable
            if (("google".equals(key) || "gp".equals(key)) && !PlayServicesChecker.isGmsAvailable(AppContext.getContext()))
            {
                LogUtil.logInfo(key + "start login with gms");
                loginPlatform = new AppAuthGooglePlatform();
            } else {
                // For an unknown key, platformClasses.get returns null; the resulting exception is
                // caught below, and null is returned.
                loginPlatform = (BaseLoginPlatform) Class.forName(platformClasses.get(key).getName()).newInstance();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginPlatform;
    }

    // Platforms without an SDK class in platformClassNames skip the dependency check.
    private static boolean needsDependencyCheck(String key) {
        // A null or empty key is treated as needing the check, so its SDK probe fails in
        // createPlatform's first try.
        if (TextUtils.isEmpty(key)) {
            return true;
        }
        switch (key) {
            // These keys have no SDK class to probe, so the check is skipped for them.
            case "mailru":
            case "infiplay":
                return false;
            default:
                return true;
        }
    }
}
