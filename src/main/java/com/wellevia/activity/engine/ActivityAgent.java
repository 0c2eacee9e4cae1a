/*
 * Bridges a host that speaks in identifiers and JSON strings to the ActivitySDK singleton, and
 * returns an int status from every call except the listener setters and getActivity. It keeps
 * three pieces of shared state: a weak reference to the current Activity, a global config parsed
 * once by init, and a per-open config made from the global one plus call-specific overrides. Data
 * requests go to ActivityDataAgent, storage transfers go to CosAPI, moment calls go to MomentAPI,
 * and anything that touches views is posted to a main-looper Handler. Each asynchronous result is
 * wrapped by ActivityPayloadCodec with the id parsed from the caller's payload, so the host can
 * match a reply to its request. JS actions work as a round trip: onJsAction stores a
 * ResultCallBack under a generated id, and responseToJs later hands it the host's value.
 * setActivity must run before any call that needs a context, and listener setters called before
 * init are copied into the config when init builds it.
 */
package com.wellevia.activity.engine;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.wellevia.activity.ActivityConfig;
import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.bean.open.MomentEntity;
import com.wellevia.activity.callback.ResultCallBack;
import com.wellevia.activity.cos.callback.ICosDownloadCallback;
import com.wellevia.activity.cos.callback.ICosSelectImgUploadCallback;
import com.wellevia.activity.cos.callback.ICosUploadCallback;
import com.wellevia.activity.cos.callback.ICosUploadVideCallback;
import com.wellevia.activity.open.callback.IMomentCallback;
import com.wellevia.activity.open.sub.CosAPI;
import com.wellevia.activity.open.sub.MomentAPI;
import com.wellevia.activity.utils.Logger;
import com.wellevia.activity.utils.ScreenUtils;
import com.wellevia.activity.video.live.LiveShowConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per process. Returns 0 on success, -1 when a required argument is empty and -2 when
 * no Activity is held. For posted or asynchronous work the return value reflects only the up-front
 * checks, not the outcome.
 */
public class ActivityAgent
{
    private static final String TAG = "ActivityAgent ";
    /**
     * These three listener fields are copied into the global config by init. The setters below
     * also patch an already built config, so the order of setter and init does not matter for the
     * global config.
     */
    public ActivitySDK.OnWebCloseListener mOnWebCloseListener;
    public ActivitySDK.OnJsActionListener mOnJsActionListener;
    public ActivitySDK.OnSurveyFinishListener mOnSurveyFinishListener;
    /**
     * A weak reference so the agent does not keep a finished Activity alive. get() can return null
     * at any time, so every use goes through getActivity() and checks again.
     */
    private WeakReference<Activity> mActivityRef;
    /**
     * Status code shared by all public methods. Callers compare against these values.
     */
    private final int SUCCESS = 0;
    /**
     * Returned when a required string argument is null or empty, as judged by TextUtils.isEmpty,
     * and by setActivity for a null Activity.
     */
    private final int PARAM_EMPTY = -1;
    /**
     * Returned by the transfer, picker and moment methods when getActivity() yields null at call
     * time.
     */
    private final int ACTIVITY_NULL = -2;
    /**
     * Set on the main thread by openWebView and openSurvey, and read by every listener when it
     * reports back. Callbacks therefore carry the identifier of the most recent open, not the
     * identifier of the call that caused them.
     */
    private String mIdentifier;
    /**
     * The key of the first signature entry found by init. It stays null until init sees a
     * non-empty signature map, and it is passed to every ActivityDataAgent request.
     */
    private String mAppId;

    /**
     * Pending JS action callbacks keyed by the id generated in onJsAction. The map is created
     * lazily there, and responseToJs refuses all work until it exists.
     */
    private HashMap<String, ResultCallBack> mCallBackMap;
    /**
     * Created lazily on the main thread by sendEventToJs, which adds one entry per event keyed by
     * a millisecond time string.
     */
    private HashMap<String, OnActivitySDKCallback.OnNativeToJsCallback> mNativeToJsMap;

    /**
     * The per-open config, equal to the global config plus overrides. It is rebuilt on each
     * openWebView or openSurvey and handed to the SDK.
     */
    private ActivityConfig mCurrentActivityConfig;
    private ActivityConfig mGlobalActivityConfig;
    /**
     * The builder is marked setUseByEngine(true) and is built only once, on the first successful
     * init.
     */
    private final ActivityConfig.Builder mGlobalBuilder = new ActivityConfig.Builder().setUseByEngine(true);

    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread in post order,
     * whichever thread the host calls from.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ActivityAgent(){
    }
    public static ActivityAgent getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    // Lazily initialized singleton holder.
    private static class InstanceHolder
    {
        /**
         * The JVM initialises InstanceHolder only when getInstance first reads it, and class
         * initialisation is serialised, so exactly one agent is created without explicit locking.
         */
        public static final ActivityAgent INSTANCE = new ActivityAgent();
    }

    /**
     * Parses jsonSrt into the global config, derives mAppId, attaches the current listeners and
     * initialises the SDK. An empty string returns -1 before any state changes.
     */
    public int init(String jsonSrt) {
        if (TextUtils.isEmpty(jsonSrt)) {
            return PARAM_EMPTY;
        }
        // The config is built only once. Later init calls pass the same object to the parser again
        // instead of a fresh one.
        if (mGlobalActivityConfig == null) {
            mGlobalActivityConfig = mGlobalBuilder.build();
        }
        ActivityConfigParser.parseConfigJson(mGlobalActivityConfig, jsonSrt);
        if (mGlobalActivityConfig.mSignatureInfo != null && !mGlobalActivityConfig.mSignatureInfo.isEmpty()) {
            // Takes whichever entry the map's iterator yields first. With more than one signature
            // entry, which key becomes mAppId depends on that map's iteration order.
            Map.Entry<String, String> signatureInfoMap = mGlobalActivityConfig.mSignatureInfo.entrySet().iterator().next();
            if (signatureInfoMap != null) {
                mAppId= signatureInfoMap.getKey();
            }
        }
        // Copies the listener references as they are now. A setter called after this point patches
        // mGlobalActivityConfig directly instead.
        mGlobalActivityConfig.mOnWebCloseListener = mOnWebCloseListener;
        mGlobalActivityConfig.mOnJsActionListener = mOnJsActionListener;
        mGlobalActivityConfig.mOnSurveyFinishListener = mOnSurveyFinishListener;

        // Passes the application context when an Activity is held. Otherwise it falls back to the
        // SDK init overload that takes only the config.
        if (getActivity()!=null)
            ActivitySDK.getInstance().init(getActivity().getApplicationContext(),mGlobalActivityConfig);
        else
            ActivitySDK.getInstance().init(mGlobalActivityConfig);

        Logger.debug("wp_log_console_wellevia","ActivityAgent init config="+jsonSrt);
        return SUCCESS;
    }

    /**
     * Requires a non-empty apiInfo. When no Activity is held the request is silently skipped, the
     * callback never fires, and the method still returns 0.
     */
    public int getActivityList(String apiInfo, OnActivitySDKCallback.OnActivityDataCallback callback) {
        Logger.debug(TAG + "getActivityList payload=" + apiInfo);
        if (TextUtils.isEmpty(apiInfo)) {
            return PARAM_EMPTY;
        }
        // The application context rather than the Activity goes to the data layer, together with
        // mAppId from init and the identifier of the latest open.
        if (getActivity() != null)
            ActivityDataAgent.getActivityList2(getActivity().getApplicationContext(), mAppId, mIdentifier, apiInfo, callback);
        return SUCCESS;
    }

    /**
     * Same checks and skip-on-no-Activity rule as getActivityList, delegating to getActivityData2.
     */
    public int getActivityData(String apiInfo, OnActivitySDKCallback.OnActivityDataCallback callback) {
        Logger.debug(TAG + "getActivityData payload=" + apiInfo);
        if (TextUtils.isEmpty(apiInfo)) {
            return PARAM_EMPTY;
        }
        if (getActivity() != null)
            ActivityDataAgent.getActivityData2(getActivity().getApplicationContext(), mAppId, mIdentifier, apiInfo, callback);
        return SUCCESS;
    }

    /**
     * Same checks and skip-on-no-Activity rule as getActivityList, delegating to
     * getActivityDetail2.
     */
    public int getActivityDetail(String apiInfo, OnActivitySDKCallback.OnActivityDataCallback callback) {
        Logger.debug(TAG + "getActivityDetail payload=" + apiInfo);
        if (TextUtils.isEmpty(apiInfo)) {
            return PARAM_EMPTY;
        }
        if (getActivity() != null)
            ActivityDataAgent.getActivityDetail2(getActivity().getApplicationContext(), mAppId, mIdentifier, apiInfo, callback);
        return SUCCESS;
    }

    /**
     * Completes a JS action started in onJsAction. For example, the payload
     * {"id":"X","value":"ok"} calls the ResultCallBack stored under "X" with "ok" and then drops
     * it. It returns -1 only when no action has ever been registered; every other failure is
     * discovered later on the main thread and is not reported to the caller.
     */
    public int responseToJs(final String identifier, final String payload) {
        Logger.debug(TAG + "responseToJs payload=" + payload + ", name=" + identifier);
        if (mCallBackMap == null) {
            Logger.error(TAG + "responseToJs mCallBackMap = null");
            return PARAM_EMPTY;
        }

        // Parsing, the map lookup and the callback all run on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject object = new JSONObject(payload);
                    Logger.error(TAG + "responseToJs payload=" + payload);
                    // A payload missing either key is ignored without any callback.
                    if (object.has("id") && object.has("value")) {
                        String id = object.getString("id");
                        Logger.debug(TAG + "responseToJs id=" + id);
                        // An unknown or already consumed id ends here, so a repeated response for
                        // the same id is a no-op.
                        if (TextUtils.isEmpty(id) || !mCallBackMap.containsKey(id)) {
                            return;
                        }
                        ResultCallBack callBack = mCallBackMap.get(id);
                        if (callBack != null && !TextUtils.isEmpty(object.getString("value"))) {
                            callBack.onResult(object.getString("value"));
                            // The entry is removed only after delivery. Each callback fires at
                            // most once, and a response with an empty value leaves the entry
                            // pending for a later response.
                            mCallBackMap.remove(id);
                        }
                    }
                } catch (JSONException e1) {
                    // Malformed JSON is only printed. The pending callback stays in the map.
                    e1.printStackTrace();
                }
            }
        });

        return SUCCESS;
    }

    /**
     * The close is posted so the SDK closes on the main thread regardless of the caller's thread.
     */
    public int closeWebView(String identifier) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ActivitySDK.getInstance().close();
            }
        });
        return SUCCESS;
    }

    /**
     * Requires a non-empty url in payload. The overrides in configInfo apply only to this open,
     * because each open rebuilds the config from the global one.
     */
    public int openWebView(String identifier, final String payload, final String configInfo) {
        Logger.debug(TAG + "openWebView url=" + payload + ", config=" + configInfo + ", name=" + identifier);
        if (TextUtils.isEmpty(payload)) {
            return PARAM_EMPTY;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Assigned inside the Runnable, so until it runs, listeners still report the
                // previous identifier.
                mIdentifier = identifier;
                mCurrentActivityConfig = ActivityConfigParser.withOverrides(mGlobalActivityConfig, configInfo);
                // Re-initialises the SDK with the per-open config before the page is shown. The
                // show call therefore starts after the SDK has been given these overrides.
                ActivitySDK.getInstance().init(mCurrentActivityConfig);
                ActivitySDK.getInstance().showWebViewWithUrl(ActivityAgent.this.getActivity(), payload);
            }
        });
        return SUCCESS;
    }

    /**
     * Uses the application context, and the Activity is looked up only when the Runnable runs. If
     * it has gone by then, nothing is shown, yet 0 has already been returned.
     */
    public int showToast(final String tips) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null)
                    Toast.makeText(getActivity().getApplicationContext(), tips, Toast.LENGTH_SHORT).show();
            }
        });
        return SUCCESS;
    }

    /**
     * Requires a non-empty url. percent is passed to the builder as given; no range check happens
     * here.
     */
    public int openLiveShowView(String identifier, final String url, final int percent) {
        Logger.debug(TAG + "openLiveShowView name=" + identifier + ", url=" + url + ", percent=" + percent);
        if (TextUtils.isEmpty(url)) {
            return PARAM_EMPTY;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ActivitySDK.getInstance().openLiveShowView(ActivityAgent.this.getActivity(),
                        new LiveShowConfig.Builder()
                                .setLiveUrl(url)
                                .setPlayerScreenPercent(percent)
                                .build());
            }
        });
        return SUCCESS;
    }

    /**
     * Posts the show to the main thread. identifier is only logged.
     */
    public int showLiveShowView(String identifier) {
        Logger.debug(TAG + "showLiveShowView name=" + identifier);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ActivitySDK.getInstance().showLiveShowView();
            }
        });
        return SUCCESS;
    }

    /**
     * Hides the live view but keeps its audio playing, unlike closeLiveShowView.
     */
    public int hiddenLiveShowView(String identifier) {
        Logger.debug(TAG + "hiddenLiveShowView name=" + identifier);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ActivitySDK.getInstance().hideLiveShowViewAndKeepAudio();
            }
        });
        return SUCCESS;
    }

    /**
     * Posts the close to the main thread. identifier is only logged.
     */
    public int closeLiveShowView(String identifier) {
        Logger.debug(TAG + "closeLiveShowView name=" + identifier);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ActivitySDK.getInstance().closeLiveShowView();
            }
        });
        return SUCCESS;
    }

    /**
     * Requires a non-empty surveyId. surveyData acts as the config overrides, while payload is
     * used only for its id.
     */
    public int openSurvey(final String identifier, final String surveyId, final String surveyData, final String payload, final OnActivitySDKCallback.OnSurveyFinishCallback surveyCallback) {
        Logger.debug(TAG + "openSurvey url=" + surveyId + ", name=" + identifier + ", payload=" + payload + ", config=" + surveyData);
        if (TextUtils.isEmpty(surveyId)) {
            return PARAM_EMPTY;
        }
        Logger.debug(TAG + "openSurvey name=" + identifier + " , payload=" + surveyData);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mIdentifier = identifier;
                // Rebuilds the per-open config and re-initialises the SDK in the same order as
                // openWebView, before the survey is shown.
                mCurrentActivityConfig = ActivityConfigParser.withOverrides(mGlobalActivityConfig, surveyData);
                ActivitySDK.getInstance().init(mCurrentActivityConfig);
                // This per-call listener receives the finish event for this survey. It is separate
                // from mOnSurveyFinishListener, which init copies into the global config.
                ActivitySDK.getInstance().showSurveyUrl(ActivityAgent.this.getActivity(), surveyId, null, new ActivitySDK.OnSurveyFinishListener() {
                            @Override
                            public void onSurveyFinish(final String surveyId, final String answerId) {
                                try {
                                    // The result is a JSON object with the keys surveyId and
                                    // answerId. It is wrapped with the id parsed from the original
                                    // payload, so the host can match it to its request.
                                    final JSONObject object = new JSONObject();
                                    object.put("surveyId", surveyId);
                                    object.put("answerId", answerId);
                                    if (surveyCallback != null) {
                                        final String payloadResult = ActivityPayloadCodec.buildIdValueJson(ActivityPayloadCodec.parseId(payload), object.toString());
                                        // mIdentifier is read at finish time, so if another open
                                        // ran in the meantime, the newer identifier is reported.
                                        Logger.debug(TAG + "openSurvey onSurveyFinish name=" + mIdentifier + ", payloadResult=" + payloadResult);
                                        surveyCallback.onSurveyFinish(mIdentifier, payloadResult);
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                );
            }
        });
        return SUCCESS;
    }

    /**
     * Expects {"value": ...} where value is a JSON array of URLs or a string holding one.
     * optString turns an actual array back into its JSON text, so both forms parse. Nothing
     * happens without an Activity, and 0 is still returned.
     */
    public int preDownloadHtmlResource(String jsonData) {
        Logger.debug(TAG + "preDownloadHtmlResource payload=" + jsonData);

        if (TextUtils.isEmpty(jsonData)) {
            return PARAM_EMPTY;
        }
        if (getActivity() != null) {
            List<String> urlList = new ArrayList<>();
            try {
                JSONObject obj = new JSONObject(jsonData);
                if (obj.has("value")) {
                    String resultString = obj.optString("value");
                    // If parsing throws partway through, URLs already added are kept and still
                    // downloaded. If the array itself fails to parse, the list stays empty.
                    JSONArray jArray = new JSONArray(resultString);
                    for (int i = 0; i < jArray.length(); i++) {
                        String url = jArray.getString(i);
                        urlList.add(url);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An empty list skips the SDK call entirely.
            if (urlList.size() > 0) {
                ActivitySDK.getInstance().preDownloadHtmlResource(getActivity().getApplicationContext(), urlList);
            }
        }
        return SUCCESS;

    }

    /**
     * Needs no Activity and always returns 0.
     */
    public int clearCache() {
        Logger.debug(TAG + "clearCache");
        CosAPI.getInstance().clearCache();
        return SUCCESS;
    }

    /**
     * Uploads a file described by payload. On success the callback gets the codec's success JSON
     * with uuid and url; on failure it gets the error JSON with uuid, code and message. Both are
     * wrapped with the payload's id.
     */
    public int uploadFile(final String payload, final OnActivitySDKCallback.OnCosDataCallback callback) {
        Logger.debug("uploadFile payload=" + payload);
        // Unlike the view methods, the upload is not posted to the Handler. CosAPI is called on
        // the caller's thread, and the result arrives on whatever thread CosAPI uses.
        if (getActivity() != null)
            CosAPI.getInstance().uploadFile(getActivity().getApplicationContext(), ActivityPayloadCodec.parseFileUploadBean(payload), new ICosUploadCallback() {
                @Override
                public void onSuccess(String uuid, String url) {
                    Logger.debug("uploadFile onSuccess url=" + url + ", uuid=" + uuid);
                    if (callback != null) {
                        callback.onCosData(ActivityPayloadCodec.buildIdValueJson(ActivityPayloadCodec.parseId(payload), ActivityPayloadCodec.buildUploadSuccessJson(uuid, url)));
                    }
                }

                @Override
                public void onFail(String uuid, int code, String msg) {
                    Logger.debug("uploadFile onFail code=" + code + ", msg=" + msg + ", uuid=" + uuid);
                    if (callback != null) {
                        callback.onCosData(ActivityPayloadCodec.buildIdValueJson(ActivityPayloadCodec.parseId(payload), ActivityPayloadCodec.buildErrorJson(uuid, code, msg)));
                    }
                }
            });
        else {
            return ACTIVITY_NULL;
        }
        return SUCCESS;

    }

    /**
     * Overload that uploads an in-memory buffer described by payload. A null buffer is logged as
     * length 0 and passed on to the codec as is.
     */
    public int uploadFile(final String payload, final byte[] imageBuffer, final OnActivitySDKCallback.OnCosDataCallback callback) {
        Logger.debug("uploadFileByte payload=" + payload + ", data=" + (imageBuffer != null ? imageBuffer.length : 0));
        if (getActivity() != null)
            CosAPI.getInstance().uploadFile(getActivity().getApplicationContext(), ActivityPayloadCodec.parseUploadBean(payload, imageBuffer), new ICosUploadCallback() {
                @Override
                public void onSuccess(String uuid, String url) {
                    Logger.debug("uploadFileByte onSuccess url=" + url + ", uuid=" + uuid);
                    if (callback != null) {
                        callback.onCosData(ActivityPayloadCodec.buildIdValueJson(ActivityPayloadCodec.parseId(payload), ActivityPayloadCodec.buildUploadSuccessJson(uuid, url)));
                    }
                }

                @Override
                public void onFail(String uuid, int code, String msg) {
                    Logger.debug("uploadFileByte onFail code=" + code + ", msg=" + msg + ", uuid=" + uuid);
                    if (callback != null) {
                        callback.onCosData(ActivityPayloadCodec.buildIdValueJson(ActivityPayloadCodec.parseId(payload), ActivityPayloadCodec.buildErrorJson(uuid, code, msg)));
                    }
                }
            });
        else {
            return ACTIVITY_NULL;
        }
        return SUCCESS;
    }

    /**
     * Same flow as the file upload, through CosAPI.uploadImage. The Activity check comes first, so
     * -2 is returned before anything is parsed.
     */
    public int uploadImage(final String payload, final OnActivitySDKCallback.OnCosDataCallback callback) {
        Logger.debug("uploadImage payload=" + payload);
        if (getActivity() == null) return ACTIVITY_NULL;
        else {
            CosAPI.getInstance().uploadImage(getActivity().getApplicationContext(), ActivityPayloadCodec.parseFileUploadBean(payload), new ICosUploadCallback() {
                @Override
                public void onSuccess(String uuid, String url) {
                    Logger.debug("uploadImage onSuccess url=" + url + ", uuid=" + uuid);
                    if (callback != null) {
                        callback.onCosData(ActivityPayloadCodec.buildIdValueJson(ActivityPayloadCodec.parseId(payload), ActivityPayloadCodec.buildUploadSuccessJson(uuid, url)));
                    }
                }

                @Override
                public void onFail(String uuid, int code, String msg) {
                    Logger.debug("uploadImage onFail code=" + code + ", msg=" + msg + ", uuid=" + uuid);
                    if (callback != null) {
                        callback.onCosData(ActivityPayloadCodec.buildIdValueJson(ActivityPayloadCodec.parseId(payload), ActivityPayloadCodec.buildErrorJson(uuid, code, msg)));
                    }
                }
            });
        }
        return SUCCESS;

    }

    /**
     * Image upload from a byte buffer. It uses the same id wrapping and the same success and error
     * shapes as the other uploads.
     */
    public int uploadImageByByte(final String payload, final byte[] imageBuffer, final OnActivitySDKCallback.OnCosDataCallback callback) {
        Logger.debug("uploadImageByByte payload=" + payload + ", data=" + (imageBuffer != null ? imageBuffer.length : 0));
        if (getActivity() == null) return ACTIVITY_NULL;
        CosAPI.getInstance().uploadImage(getActivity().getApplicationContext(), ActivityPayloadCodec.parseUploadBean(payload, imageBuffer), new ICosUploadCallback() {
            @Override
            public void onSuccess(String uuid, String url) {
                Logger.debug("uploadImageByByte onSuccess url=" + url + ", uuid=" + uuid);
                if (callback != null) {
                    callback.onCosData(ActivityPayloadCodec.buildIdValueJson(ActivityPayloadCodec.parseId(payload), ActivityPayloadCodec.buildUploadSuccessJson(uuid, url)));
                }
            }

            @Override
            public void onFail(String uuid, int code, String msg) {
                Logger.debug("uploadImageByByte onFail code=" + code + ", msg=" + msg + ", uuid=" + uuid);
                if (callback != null) {
                    callback.onCosData(ActivityPayloadCodec.buildIdValueJson(ActivityPayloadCodec.parseId(payload), ActivityPayloadCodec.buildErrorJson(uuid, code, msg)));
                }
            }
        });
        return SUCCESS;
    }

    /**
     * On success the reply is built from uuid and url through buildFilePathJson. Errors use the
     * same error JSON as the uploads.
     */
    public int downloadImage(final String payload, final OnActivitySDKCallback.OnCosDataCallback callback) {
        Logger.debug("downloadImage payload=" + payload);
        if (getActivity() == null) return ACTIVITY_NULL;
        else {
            CosAPI.getInstance().downloadImage(getActivity().getApplicationContext(), ActivityPayloadCodec.parseDownloadBean(payload), new ICosDownloadCallback() {
                @Override
                public void onSuccess(String uuid, String url, byte[] bytes) {
                    Logger.debug("downloadImage onSuccess url=" + url + ", uuid=" + uuid);
                    if (callback != null) {
                        callback.onCosData(ActivityPayloadCodec.buildIdValueJson(ActivityPayloadCodec.parseId(payload), ActivityPayloadCodec.buildFilePathJson(uuid, url)));
                    }
                }

                @Override
                public void onFail(String uuid, int code, String msg) {
                    Logger.debug("downloadImage onFail code=" + code + ", msg=" + msg + ", uuid=" + uuid);
                    if (callback != null) {
                        callback.onCosData(ActivityPayloadCodec.buildIdValueJson(ActivityPayloadCodec.parseId(payload), ActivityPayloadCodec.buildErrorJson(uuid, code, msg)));
                    }
                }
            });
        }
        return SUCCESS;
    }

    /**
     * Same flow as downloadImage, through CosAPI.downloadFile.
     */
    public int downloadFile(final String payload, final OnActivitySDKCallback.OnCosDataCallback callback) {
        Logger.debug("downloadFile payload=" + payload);
        if (getActivity() == null) return ACTIVITY_NULL;
        else {
            CosAPI.getInstance().downloadFile(getActivity().getApplicationContext(), ActivityPayloadCodec.parseDownloadBean(payload), new ICosDownloadCallback() {
                @Override
                public void onSuccess(String uuid, String url, byte[] bytes) {
                    Logger.debug("downloadFile onSuccess url=" + url + ", uuid=" + uuid);
                    if (callback != null) {
                        callback.onCosData(ActivityPayloadCodec.buildIdValueJson(ActivityPayloadCodec.parseId(payload), ActivityPayloadCodec.buildFilePathJson(uuid, url)));
                    }
                }

                @Override
                public void onFail(String uuid, int code, String msg) {
                    Logger.debug("downloadFile onFail code=" + code + ", msg=" + msg + ", uuid=" + uuid);
                    if (callback != null) {
                        callback.onCosData(ActivityPayloadCodec.buildIdValueJson(ActivityPayloadCodec.parseId(payload), ActivityPayloadCodec.buildErrorJson(uuid, code, msg)));
                    }
                }
            });
        }
        return SUCCESS;
    }

    /**
     * Wraps the host callback in an SDK listener. Each JS action gets a new id, its ResultCallBack
     * is parked in mCallBackMap, and the host receives the id and action as id/value JSON. The
     * host then answers through responseToJs with that same id.
     */
    public void setOnJsActionListener(final OnActivitySDKCallback.OnJsActionCallback callback) {
        mOnJsActionListener = new ActivitySDK.OnJsActionListener() {
            @Override
            public void onJsAction(String action, ResultCallBack resultCallBack) {
                Logger.debug(TAG + "setOnJsActionListener onJsAction action=" + action);
                // The id comes from the current timestamp. Two actions that get the same value
                // share one key, and the later put replaces the earlier callback.
                final String jsActionId = TimeUtils.getCurrentTimestamp();

                if (mCallBackMap == null) {
                    mCallBackMap = new HashMap<>();
                }
                // The entry is stored even when the host callback is null. In that case nothing
                // learns the id, and the entry stays until a matching response arrives.
                mCallBackMap.put(jsActionId, resultCallBack);
                Logger.debug(TAG + "setOnJsActionListener mCallBackMap put jsActionId=" + jsActionId);

                if (callback != null) {
                    final String payloadResult = ActivityPayloadCodec.buildIdValueJson(jsActionId, action);
                    Logger.debug(TAG + "setOnJsActionListener onJsAction name=" + mIdentifier + ", payloadResult=" + payloadResult);
                    callback.onJsAction(mIdentifier, payloadResult);
                }
            }
        };
        // When init has already built the global config, the new listener is patched in directly;
        // otherwise init copies it later.
        if (mGlobalActivityConfig != null) {
            mGlobalActivityConfig.mOnJsActionListener = mOnJsActionListener;
        }
    }

    /**
     * Requires a non-empty payload. Registration and the SDK call are posted to the main thread.
     */
    public int sendEventToJs(final String identifier, final String payload, final OnActivitySDKCallback.OnNativeToJsCallback callback) {
        Logger.debug(TAG + "sendEventToJs payload=" + payload + ", name=" + identifier);
        if (TextUtils.isEmpty(payload)) {
            return PARAM_EMPTY;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if (mNativeToJsMap == null) {
                    mNativeToJsMap = new HashMap<>();
                }
                // A millisecond time string is used as the key, so two events in the same
                // millisecond map to one entry, with the later callback kept.
                final String nativeToJsId = TimeUtils.getCurrentTimeMillisString();

                Logger.debug(TAG + "sendEventToJs nativeToJsId=" + nativeToJsId);

                mNativeToJsMap.put(nativeToJsId, callback);

                ActivitySDK.getInstance().nativeToJs(payload, new ActivitySDK.OnJsResponseListener() {
                    @Override
                    public void onJsResponse(String response) {
                        Logger.debug(TAG + "sendEventToJs onJsResponse response=" + response);
                        if (callback != null) {
                            // Reports mIdentifier, the latest opened identifier, rather than the
                            // identifier argument of this call.
                            callback.onNativeToJs(mIdentifier, response);
                        }
                    }
                });
            }
        });

        return SUCCESS;
    }

    /**
     * Wraps the host callback so that each web close reports the identifier of the latest open.
     */
    public void setOnWebCloseListener(final OnActivitySDKCallback.OnWebCloseCallback callback) {
        Logger.error(TAG + "setOnWebCloseListener onWebCloseListener=" + callback);
        mOnWebCloseListener = new ActivitySDK.OnWebCloseListener() {
            @Override
            public void onWebClose() {
                Logger.debug(TAG + "setOnWebCloseListener onWebClose mIdentifier=" + mIdentifier);
                if (callback != null) {
                    callback.onWebClose(mIdentifier);
                }
            }
        };
        // Same patching rule as setOnJsActionListener: it is applied now if the global config
        // exists, otherwise init copies it later.
        if (mGlobalActivityConfig != null) {
            mGlobalActivityConfig.mOnWebCloseListener = mOnWebCloseListener;
        }
    }

    /**
     * Delegates with the application context. The callback goes straight to MomentAPI without any
     * payload wrapping.
     */
    public int getMomentUserInfo(IMomentCallback.OnGetMomentUserInfoCallback callback) {
        if (getActivity() == null) return ACTIVITY_NULL;
        else {
            MomentAPI.getInstance().getMomentUserInfo(getActivity().getApplicationContext(), callback);
        }
        return SUCCESS;
    }

    /**
     * Converts the pixel width to dp with ScreenUtils.px2dp. Returns 0 when no Activity is held,
     * so 0 means "unknown", not a real width.
     */
    public int getScreenWidth() {
        if (getActivity() != null)
            return ScreenUtils.px2dp(getActivity().getApplicationContext(), ScreenUtils.getScreenWidth(getActivity().getApplicationContext()));
        return 0;
    }

    /**
     * Height counterpart of getScreenWidth, with the same 0 fallback.
     */
    public int getScreenHeight() {
        if (getActivity() != null)
            return ScreenUtils.px2dp(getActivity().getApplicationContext(), ScreenUtils.getScreenHeight(getActivity().getApplicationContext()));
        return 0;
    }

    /**
     * A null Activity is rejected and the previous reference is kept. Otherwise the previous
     * reference is replaced.
     */
    public int setActivity(Activity activity) {
        if (activity == null)
            return PARAM_EMPTY;
        mActivityRef = new WeakReference<>(activity);
        return SUCCESS;
    }

    public Activity getActivity() {
        // Null both before the first setActivity and after the referenced Activity has been
        // collected.
        return mActivityRef == null ? null : mActivityRef.get();
    }

    /**
     * Passes the moment and callback to MomentAPI unchanged, with the application context.
     */
    public int publishMoment(final MomentEntity moment,final IMomentCallback.OnPublishMomentCallback callback) {
        if (getActivity() == null) return ACTIVITY_NULL;
        else {
            MomentAPI.getInstance().publishMoment(getActivity().getApplicationContext(), moment,callback);
        }
        return SUCCESS;
    }
    /**
     * The picker-based methods pass the Activity itself, not its application context, and run on
     * the main thread through the Handler.
     */
    public int chooseAvatarUpload(final String payload, final OnActivitySDKCallback.OnCosDataCallback callback) {
        Logger.debug("chooseAvatarUpload payload=" + payload);
        if (getActivity() == null) return ACTIVITY_NULL;
        else {


            Runnable runn = new Runnable() {
                @Override
                public void run() {
                    // getActivity() is called again when the Runnable runs, so the Activity can
                    // differ from, or have been cleared since, the one checked above.
                    CosAPI.getInstance().chooseAvatarUpload(getActivity(), new ICosUploadCallback() {
                        @Override
                        public void onSuccess(String uuid, String url) {
                            Logger.debug("uploadImage chooseAvatarUpload url=" + url + ", uuid=" + uuid);
                            if (callback != null) {
                                callback.onCosData(ActivityPayloadCodec.buildIdValueJson(ActivityPayloadCodec.parseId(payload), ActivityPayloadCodec.buildUploadSuccessJson(uuid, url)));
                            }
                        }

                        @Override
                        public void onFail(String uuid, int code, String msg) {
                            Logger.debug("chooseAvatarUpload onFail code=" + code + ", msg=" + msg );
                            if (callback != null) {
                                // Failures carry a null uuid because this flow has no per-file id
                                // of its own.
                                callback.onCosData(ActivityPayloadCodec.buildIdValueJson(ActivityPayloadCodec.parseId(payload), ActivityPayloadCodec.buildErrorJson(null, code, msg)));
                            }
                        }

                    });
                }
            };
            mHandler.post(runn);
        }
        return SUCCESS;
    }

    /**
     * Multi-image picker. Success delivers the uploaded URLs through buildUrlsJson, and failures
     * use a null uuid as in chooseAvatarUpload.
     */
    public int chooseImageUpload(final String payload, final OnActivitySDKCallback.OnCosDataCallback callback) {
        Logger.debug("chooseImageUpload payload=" + payload);
        if (getActivity() == null) return ACTIVITY_NULL;
        else {

            Runnable runn = new Runnable() {
                @Override
                public void run() {
                    CosAPI.getInstance().chooseImageUpload(getActivity(), new ICosSelectImgUploadCallback() {
                        @Override
                        public void onSuccess(String[] urls) {
                            Logger.debug("chooseImageUpload onSuccess" + Arrays.toString(urls));
                            if (callback != null) {
                                callback.onCosData(ActivityPayloadCodec.buildIdValueJson(ActivityPayloadCodec.parseId(payload), ActivityPayloadCodec.buildUrlsJson(urls)));
                            }
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            Logger.debug("chooseImageUpload onFail code=" + code + ", msg=" + msg );
                            if (callback != null) {
                                callback.onCosData(ActivityPayloadCodec.buildIdValueJson(ActivityPayloadCodec.parseId(payload), ActivityPayloadCodec.buildErrorJson(null, code, msg)));
                            }
                        }
                    });
                }
            };
            mHandler.post(runn);
        }
        return SUCCESS;
    }
    /**
     * Video picker and upload, posted to the main thread like the other pickers.
     */
    public int chooseVideoUpload(final String payload, final OnActivitySDKCallback.OnCosDataCallback callback) {
        Logger.debug("chooseVideoUpload payload=" + payload);
        if (getActivity() == null) return ACTIVITY_NULL;
        else {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
            CosAPI.getInstance().chooseVideoUpload(getActivity(), new ICosUploadVideCallback() {
                @Override
                public void onSuccess(String imgUrl, String videoUrl) {
                    Logger.debug("uploadImage chooseVideoUpload imgUrl=" + imgUrl +", videoUrl=" +videoUrl);
                    if (callback != null) {
                        // The callback supplies the image URL first, while buildCoverJson takes
                        // the video URL first; the arguments are swapped deliberately here.
                        callback.onCosData(ActivityPayloadCodec.buildIdValueJson(ActivityPayloadCodec.parseId(payload), ActivityPayloadCodec.buildCoverJson(videoUrl,imgUrl)));
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    Logger.debug("chooseVideoUpload onFail code=" + code + ", msg=" + msg );
                    if (callback != null) {
                        callback.onCosData(ActivityPayloadCodec.buildIdValueJson(ActivityPayloadCodec.parseId(payload), ActivityPayloadCodec.buildErrorJson(null, code, msg)));
                    }
                }
            });
                }
            });
        }
        return SUCCESS;
    }
    /**
     * An empty balanceInfo returns -1. Without an Activity the SDK call is skipped, but the
     * payload is still logged and 0 is returned.
     */
    public int setGameUserInfo(String balanceInfo) {
        if (TextUtils.isEmpty(balanceInfo))
            return PARAM_EMPTY;

        if (getActivity() != null)
            ActivitySDK.getInstance().setGameUserInfo(getActivity().getApplicationContext(), ActivityPayloadCodec.parseGameUserInfo(balanceInfo));
        Logger.debug("wp_log_console_wellevia","ActivityAgent setGameUserInfo payload="+balanceInfo);
        return SUCCESS;
    }
}
