/*
 * Runs the SDK start-up sequence: initSdk first makes sure an advertising id is available and
 * cached in shared preferences, then runInitChain loads records, logs how long start-up took,
 * applies the locally cached config (or the default one) and initialises the gateway and modules
 * before calling the caller's finish. Only after finish does fetchConfig ask the network for fresh
 * config, apply it to SdkManager through updateConfig and persist it with saveConfig for the next
 * launch. State is shared through the preferences key holding the advertising id and the
 * SdkManager singleton, whose gateway-initialised flag makes repeated initWithConfig calls skip
 * gateway setup. scheduleRoleLoginRecord separately sets a wake-up alarm for
 * RoleLoginRecordReceiver.
 */
package com.wellevia.global.core.startup;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.wellevia.gateway.core.bean.param.InitParam;
import com.wellevia.global.base.AppContext;
import com.wellevia.global.base.res.ResourceConfig;
import com.wellevia.global.base.net.callback.BaseNetCallback;
import com.wellevia.global.base.utils.CryptoUtil;
import com.wellevia.global.base.utils.LogUtil;
import com.wellevia.global.base.utils.SharedPrefsHelper;
import com.wellevia.global.base.util.TimeUtil;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.GetConfigBean;
import com.wellevia.global.core.channel.ChannelUtil;
import com.wellevia.global.core.config.ConfigCache;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.moudle.adid.AdIdManager;
import com.wellevia.global.core.moudle.manager.ModuleManager;
import com.wellevia.global.core.moudle.record.RecordManager;
import com.wellevia.global.core.moudle.record.RoleLoginRecordReceiver;
import com.wellevia.global.core.net.NetApi;
import com.wellevia.global.core.net.observer.ConfigObserver;
import com.wellevia.global.core.net.observer.ConfigSubscriber;
import com.wellevia.global.core.utils.ConvertUtil;
import com.wellevia.global.core.utils.DeviceInfoUtils;
import com.wellevia.global.core.utils.DomainConfigUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.Random;

/**
 * 聚合平台sdk初始化辅助类(包括：初始化配置、上报adid、数据上报)
 *
 */
public class InitAssistPlatform {

    /**
     * Entry point. The start time is taken here, before the advertising id lookup, so the duration
     * later written by logInitTiming includes any wait for that lookup.
     */
    public static void initSdk(Activity activity, IGlobalSdkAPICallback.IInitCallback callback) {
        final long startTime = System.nanoTime();
        // Success and failure both continue into runInitChain, so a missing advertising id never
        // blocks initialisation; the callback is delivered on the main thread.
        subscribeAdId(activity, new BaseNetCallback() {
            @Override
            protected String getTag() {
                return activity.toString();
            }

            @Override
            protected void onSuccess(String s) {
                // The emitted id is not passed on; later steps read it back from shared
                // preferences, where fetchAdId stored it if it was fetched.
                runInitChain(activity, startTime, callback);
            }

            @Override
            protected void onFailure(String s) {
                runInitChain(activity, startTime, callback);
            }
        });
    }

    /**
     * The body runs on an io thread because fetchAdId blocks, and results are observed on the main
     * thread. With no cached id the caller waits for the lookup; with a cached id the caller is
     * released at once.
     */
    private static void subscribeAdId(final Activity activity, Observer<String> subscriber) {
        Observable.create((ObservableOnSubscribe<String>) e -> {
            String adId = SharedPrefsHelper.getString(activity, "preference_param_advertising_id");
            if (TextUtils.isEmpty(adId)) {
                // On failure fetchAdId returns an empty string, and that empty value is still
                // emitted so the chain goes on.
                adId = fetchAdId(activity);
                e.onNext(adId);
                e.onComplete();
            } else {
                // 先用缓存的adid继续后面的初始化，再刷新adid
                e.onNext(adId);
                e.onComplete();

                // This refresh runs after onComplete on the same io thread, so it does not delay
                // start-up; the new value is only seen by later reads of the preference.
                fetchAdId(activity);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 初始化配置、上报adid、数据上报
     *
     * @param activity  上下文
     * @param startTime sdk初始化启动的开始时间
     * @param callback  初始化回调接口
     */
    private static void runInitChain(final Activity activity, final long startTime, final IGlobalSdkAPICallback.IInitCallback callback) {
        // Nothing happens until the record loader invokes its callback; if it never does, neither
        // finish nor fetchConfig runs. No subscribeOn is set, so the load starts on the thread
        // that subscribes, which is the main thread when called from initSdk.
        Observable.create((ObservableOnSubscribe<String>) e -> RecordManager.getRecordLoader().loadRecords(s -> {
            e.onNext(s);
            e.onComplete();
        }))
                .observeOn(AndroidSchedulers.mainThread())
                .map(s -> {
                    // Runs on the main thread; the next map reads the config cache on an io thread
                    // before switching back.
                    recordInit(activity, startTime);
                    return true;
                }).observeOn(Schedulers.io())
                .map(b -> getCachedConfig(activity))
                .observeOn(AndroidSchedulers.mainThread())
                .map(getConfigBean -> {
                    // Gateway and module setup happen on the main thread, using the cached config
                    // or, when the cache is empty, the default instance.
                    initWithConfig(activity, getConfigBean);
                    return true;
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean b) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any exception in the chain lands here; the SDK is still initialised with
                        // default config so the caller always gets finish, and remote config is
                        // still requested.
                        LogUtil.error("---InitAssistPlatform---", e);
                        // default
                        initWithConfig(activity, GetConfigBean.getDefaultInstance());
                        callback.finish();
                        fetchConfig(activity);
                    }

                    @Override
                    public void onComplete() {
                        // finish is called before remote config arrives, so the caller starts with
                        // cached or default values and updateConfig overwrites them later.
                        callback.finish();
                        fetchConfig(activity);
                    }
                });
    }

    private static String fetchAdId(Context context) {
        String adid = "";
        try {
            // The pay-type check chooses which id provider index (1 or 0) AdIdManager is asked
            // for; the call blocks, so it must not run on the main thread.
            adid = AdIdManager.getInstance(ChannelUtil.isPayTypeThree(context) ? 1 : 0).getAdIdSync(context);
            LogUtil.d("---InitAssistPlatform---更新adid到sp文件：" + adid);
            // Written only when the lookup returns, so a failed refresh keeps the cached id.
            SharedPrefsHelper.putString(context, "preference_param_advertising_id", adid);
        } catch (Exception ignored) {
        }
        return adid;
    }

    private static void recordInit(final Activity activity, final long startTime) {
        // Timing is logged before records are refreshed, so the init record is committed and
        // cleared before the reset.
        logInitTiming(activity, startTime);
        refreshRecords();
    }

    private static void logInitTiming(final Activity activity, long startTime) {
        // 首先发送现有的记录
        RecordManager.getRecordSender().sendRecords(activity, s -> {

        });

        // 保存 ADID 到 RecordLoader
        String adid = SharedPrefsHelper.getString(activity, "preference_param_advertising_id");
        long endTime = System.nanoTime();
        // Converts nanoseconds to milliseconds; for example a 1,234,567,890 ns difference gives
        // 1234.56789 and is formatted as "1234.6ms".
        double duration = (endTime - startTime) / 1000000.0;
        String initDuration = String.format(Locale.getDefault(), "%.1fms", duration);
        // The advertising id saved here is whatever shared preferences hold now: the freshly
        // fetched one on first launch, otherwise the cached one.
        RecordManager.getRecordLoader().saveInitRecord(adid, initDuration);

        // 提交初始化记录
        RecordManager.getRecordLoader().commitRecords();
        // Clearing comes after commit so the loaded records are committed before being dropped
        // from the loader.
        RecordManager.getRecordLoader().clearRecords();
        Log.e("WelleVia", "ndid:" + DeviceInfoUtils.getNdid(activity));
        Log.e("WelleVia", "udid:" + DeviceInfoUtils.getUdid(activity));
    }

    private static void fetchConfig(final Activity activity) {
        // Network errors are only logged; the values already applied from cache or defaults stay
        // in effect.
        NetApi.requestConfig(activity, false).subscribe(
                new ConfigSubscriber(activity, new ConfigSubscriber.Callback() {
                    @Override
                    public void onError(int code, String errorMsg) {
                        LogUtil.d("---InitAssistPlatform---" + "code: " + code + " errorMsg:" + errorMsg);
                    }

                    @Override
                    public void onSuccess(GetConfigBean bean) {
                        // Applies the new values for the current session first, then persists them
                        // so getCachedConfig returns them on the next launch.
                        updateConfig(activity, bean);
                        saveConfig(activity, bean);
                    }
                }));

        // Registers a second observer on config updates alongside the one-shot request above.
        NetApi.subscribeConfig(activity, new ConfigObserver(activity));
    }

    private static GetConfigBean getCachedConfig(final Activity activity) {
        GetConfigBean bean = ConfigCache.getInstance().getConfig(activity);

        // Falls back to the default instance so initWithConfig never receives null from this path.
        if (bean == null) {
            return GetConfigBean.getDefaultInstance();
        } else {
            return bean;
        }
    }

    public static void initWithConfig(Context context, GetConfigBean configBean) {
        // updateConfig returns early on null, but the getAiHelpConfig call below does not, so
        // configBean must not be null here.
        updateConfig(context, configBean);
        initGateway(context);
        SdkManager.getInstance().setAiHelpConfig(configBean.getAiHelpConfig());
        // The flag is set after initGateway, so only the first call sets up the gateway; later
        // calls still refresh config and call ModuleManager.init again.
        SdkManager.getInstance().setGatewayInitialized(true);
        //初始化模块管理器
        ModuleManager.init();
    }

    private static void initGateway(Context context) {
        // The early return here is what keeps the Activity cast below from running on repeat
        // calls.
        if (SdkManager.getInstance().isGatewayInitialized()) {
            LogUtil.i("---InitAssistPlatform---GateWaySDK is already initialized");
            return;
        }
        // The pay-type flag must be a decimal integer string, because Integer.valueOf throws
        // NumberFormatException otherwise and aborts the init chain into its error path.
        String payType = ChannelUtil.getPayTypeFlag(context);
        InitParam.DfgaParam dfgaParam = new InitParam.DfgaParam(
                SharedPrefsHelper.getString(context, "preference_param_advertising_id"),
                SharedPrefsHelper.getString(context, "preference_param_appsflyer_id"),
                Integer.valueOf(payType),
                payType,
                ChannelUtil.getChannelId(context),
                DomainConfigUtils.getSdkVersion(),
                DomainConfigUtils.getAppVersion());
        // Both resources are read and passed to CryptoUtil.combineKey to form the private key
        // given to the builder.
        String aesKey = ResourceConfig.getString(AppContext.getContext(), "gw_private_key_aes");
        String md5Key = ResourceConfig.getString(AppContext.getContext(), "gw_private_key_md5");
        InitParam.Builder builder = new InitParam.Builder()
                .setAppId(ResourceConfig.getConfigString(AppContext.getContext(), "gw_app_id"))
                .setPrivateKey(CryptoUtil.combineKey(aesKey, md5Key))
                .setDfgaParam(dfgaParam)
                .setDeviceId(DeviceInfoUtils.getNdid(context))
                .setDebug(LogUtil.isDebug())
                .setDomain(DomainConfigUtils.getDomain());
        // The context is cast to Activity, so callers must pass an Activity whenever the gateway
        // has not yet been initialised.
        GatewayInitializer.init((Activity) context, builder.build());
    }

    private static void refreshRecords() {
        // Existing records are reset before the next upload is scheduled.
        RecordManager.getInstance().resetRecords();
        RecordManager.getInstance().scheduleRecordUpload();
    }

    public static void updateConfig(Context context, GetConfigBean configBean) {
        // A null bean changes nothing, leaving the current SdkManager values in place.
        if (configBean == null) {
            return;
        }

        LogUtil.i("---InitAssistPlatform---updateInitData data : " + configBean.toString());

        DomainConfigUtils.setDomains(configBean.getDomains());
        DomainConfigUtils.setActivityProHosts(configBean.getActivityProHosts());

        SdkManager.getInstance().setLanguages(configBean.getLanguages());
        SdkManager.getInstance().setLanguageDefault(configBean.getLanguageDefault());

        if (!TextUtils.isEmpty(configBean.getUrlHelp())) {
            SdkManager.getInstance().setUrlHelp((configBean.getUrlHelp()));
        }

        // Only turns debug logging on; a value other than 1 never turns it off.
        if (configBean.getKgLog() == 1) {
            LogUtil.setDebug(true);
        }

        if (!TextUtils.isEmpty(configBean.getUrlProtocol())) {
            SdkManager.getInstance().setUrlProtocol(configBean.getUrlProtocol());
        }

        SdkManager.getInstance().setAiHelpConfig(configBean.getAiHelpConfig());
        SdkManager.getInstance().setLoginTypes(ConvertUtil.convertLoginTypes(configBean.getLoginTypes()));

        SdkManager.getInstance().setPrivacyType(configBean.getPrivacyType());
        // Privacy content is only replaced together with a non-empty privacy URL; an empty URL
        // keeps both previous values.
        if (!TextUtils.isEmpty(configBean.getUrlPrivacy())) {
            SdkManager.getInstance().setUrlPrivacy(configBean.getUrlPrivacy());
            SdkManager.getInstance().setPrivacyContent(configBean.getPrivacyContent());
        }
        if (configBean.getPushContract() != null && !TextUtils.isEmpty(configBean.getPushContract().getContent())) {
            SdkManager.getInstance().setPushContent(configBean.getPushContract().getContent());
        }
        // Zero is treated as absent, so the existing timeout is kept.
        if (configBean.getNetworkTimeout() != 0) {
            SdkManager.getInstance().setNetworkTimeout(configBean.getNetworkTimeout());
        }

        if (!TextUtils.isEmpty(configBean.getGoogleTranslateKey())) {
            SdkManager.getInstance().setGoogleTranslateKey(configBean.getGoogleTranslateKey());
        }

        // -1 means absent and falls back to the XML value. Otherwise only 1 enables sharing, so 0
        // or 2 give false, whereas kgUnbind below treats any non-zero value as true.
        if (configBean.getKgShareCode() != -1) {
            SdkManager.getInstance().setKgShareCode(configBean.getKgShareCode() == 1);
        } else {
            int kgShareCodeFormXml = GetConfigBean.getKgShareCodeFormXml();
            SdkManager.getInstance().setKgShareCode(kgShareCodeFormXml != 0);
        }

        if (configBean.getKgUnbind() != -1) {
            SdkManager.getInstance().setKgFlag(configBean.getKgUnbind() != 0);
        } else {
            int kgUnbindFormXml = GetConfigBean.getKgUnbindFormXml();
            SdkManager.getInstance().setKgFlag(kgUnbindFormXml != 0);
        }

        if (!TextUtils.isEmpty(configBean.getClientPublicKey())) {
            SdkManager.getInstance().setClientPublicKey(configBean.getClientPublicKey());
        }
    }

    public static void saveConfig(Context context, GetConfigBean configBean) {
        // Persists through the same ConfigCache that getCachedConfig reads at start-up.
        ConfigCache.getInstance().saveConfig(context, configBean);
    }

    /**
     * intervalTime is in milliseconds and is measured from now on the elapsed-realtime clock,
     * which keeps counting during sleep and ignores wall-clock changes.
     */
    public static void scheduleRoleLoginRecord(Context context, long intervalTime) {
        Intent intent = new Intent(context, RoleLoginRecordReceiver.class);
        // The intent and request code 0 are the same on every call, so the matching PendingIntent
        // is reused and setting the alarm again replaces the earlier one instead of adding
        // another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        long currentTime = SystemClock.elapsedRealtime();
        Random random = new Random();
        // Adds 0 to 299,999 ms of jitter; for example intervalTime 3,600,000 and jitter 120,000
        // fire the alarm 3,720,000 ms (62 minutes) from now.
        int nextRandom = random.nextInt(300000);
        long recordTime = currentTime + intervalTime + nextRandom;
        // The wall-clock equivalent is only used to format the log line; the alarm itself uses
        // recordTime.
        long dataRecordTime = System.currentTimeMillis() + intervalTime + nextRandom;
        String recordTimeStr = TimeUtil.formatTime(dataRecordTime, "yyyy-MM-dd HH:mm:ss");
        LogUtil.i("RoleLogin record：\n"
                + "currentTime :" + currentTime + "\n"
                + "intervalTime:" + intervalTime + "\n"
                + "random:" + nextRandom + "\n"
                + "intervalTime+random:" + (intervalTime + nextRandom) + "\n"
                + "recordTime  :" + recordTime + "\n"
                + "data Time   :" + recordTimeStr
        );
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From Android M, this variant can still fire while the device is in Doze; from KitKat,
        // setExact is needed because plain set may be delayed and batched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    recordTime, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    recordTime, pendingIntent);
        } else {
            // Before KitKat, plain set already delivered at the exact time.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    recordTime, pendingIntent);
        }
    }
}
