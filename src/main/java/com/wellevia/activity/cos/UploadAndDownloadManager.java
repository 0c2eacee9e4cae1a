/*
 * Uploads local images, generic files, byte arrays and videos through CosManager and downloads
 * them back, reporting each outcome to caller callbacks with the negative error codes declared
 * below. Public entry points validate their arguments and then hand off to private upload or
 * download workers. The pick methods first ask for storage read permission, then open MediaPicker
 * and send the chosen media into those same workers. After an upload succeeds with a non-empty
 * uuid, the resulting URL is reported to the backend through an asset put request whose reply is
 * only logged. download() runs through CosRequestQueue and ImageCache, and holds each queue step
 * on a CountDownLatch until notifySuccess or notifyFail counts it down.
 */
package com.wellevia.activity.cos;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.wellevia.activity.bean.BaseHttpResponse;
import com.wellevia.activity.bean.open.CosDownloadBean;
import com.wellevia.activity.bean.open.CosUploadBean;
import com.wellevia.activity.bean.open.DownloadResult;
import com.wellevia.activity.cache.ImageCache;
import com.wellevia.activity.callback.DataCallback;
import com.wellevia.activity.callback.ImageCacheCallback;
import com.wellevia.activity.cos.callback.ICosDownloadCallback;
import com.wellevia.activity.cos.callback.ICosSelectImgUploadCallback;
import com.wellevia.activity.cos.callback.ICosUploadCallback;
import com.wellevia.activity.cos.callback.ICosUploadVideCallback;
import com.wellevia.activity.manager.AppInfoManager;
import com.wellevia.activity.media.MediaPicker;
import com.wellevia.activity.media.bean.MediasInfo;
import com.wellevia.activity.media.scanner.MediaType;
import com.wellevia.activity.models.GameUserInfo;
import com.wellevia.activity.models.GameUserInfoHolder;
import com.wellevia.activity.net.CosRequestQueue;
import com.wellevia.activity.net.ResponseCallback;
import com.wellevia.activity.utils.DataUtils;
import com.wellevia.activity.utils.FileDirUtils;
import com.wellevia.activity.utils.JsonUtils;
import com.wellevia.activity.utils.Logger;
import com.wellevia.activity.utils.ResourceUtils;
import com.wellevia.cos.api.CosManager;
import com.wellevia.cos.api.CosTaskCallBack;
import com.wellevia.cos.api.request.UploadRequestParam;
import com.wellevia.cos.api.result.UploadResult;
import com.wellevia.cos.api.result.UploadVideoResult;
import com.google.gson.reflect.TypeToken;
import com.wellevia.permission.newapi.PermissionUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/***管理上传下载文件
 */
public class UploadAndDownloadManager {
    /**
     * Prefix for every log line written by this class; every logging call here concatenates it
     * first.
     */
    private final String TAG = "UploadAndDownloadManager";
    /**
     * Message paired with CANCEL_CODE when a picker returns a null or empty selection.
     */
    private final String CANCEL_TEXT = "cancel";
    /**
     * Message paired with PERMISSION_DENIED_CODE when onPermissionResult reports no granted
     * permission.
     */
    private final String PERMISSION_DENIED_TEXT = "permission denied.";
    /**
     * Zero-length array that downloadImage and downloadFile2 pass as the data argument of
     * onSuccess when the result is a file path rather than bytes.
     */
    private final byte[] lock = new byte[0];
    /**
     * Used as the uuid in failures where no bean exists yet, and as the URL handed to upload
     * callbacks when the COS result carries no access URL.
     */
    private final String EMPTY_VALUE = "";

    //错误码：非法参数
    private final int ILLEGAL_PARAMS_CODE = -501;
    //错误码：cos操作失败
    private final int COS_FAIL_CODE = -503;
    //错误码：用户取消或失败
    private final int CANCEL_CODE = -502;
    //错误码：权限被拒绝
    private final int PERMISSION_DENIED_CODE = -504;

    //数量减为负数或-1，即完成指定数量或已经操作异常
    private final int UNAVAILABLE_COUNT = -1;
    //初始值为0
    private final int INITIAL_COUNT = 0;

    //相册最多可选图片数
    private final int MAX_PICKED_NUM = 3;

    /**
     * Private, so the only instance is the one InstanceHolder creates.
     */
    private UploadAndDownloadManager() {
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds the instance, on the
     * first getInstance call, exactly once and without explicit locking.
     */
    private static class InstanceHolder {
        private static final UploadAndDownloadManager instance = new UploadAndDownloadManager();
    }

    /**
     * Returns the shared instance; the upload workers also call it internally to reach
     * buildUploadParam.
     */
    public static UploadAndDownloadManager getInstance() {
        return InstanceHolder.instance;
    }


    /********************************************************************************************************************
     *                                       工具类
     ***********************************************************************************************************************/
    private UploadRequestParam buildUploadParam(String businessType, GameUserInfo gameUserInfo) {
        // Each upload is placed under a folder named by the business type and tagged with the
        // user's uid, for example "headPicture" from pickHeadPicture, "albumPicture" from
        // uploadImages and "video" from uploadVideo2. gameUserInfo must be non-null, since getUid
        // is called on it directly.
        return new UploadRequestParam.Builder()
                .setBusinessFolder(businessType)
                .setUid(gameUserInfo.getUid())
                .build();
    }


    /********************************************************************************************************************
     *                                       上传相关
     ***********************************************************************************************************************/

    private void uploadImageFile(Context context, String filePath, String businessType, String uuid, ICosUploadCallback uploadImageFromPathCallback) {
        // The existence check runs before any user lookup or network call, so a missing path fails
        // at once with ILLEGAL_PARAMS_CODE and CosManager is never reached.
        File file = new File(filePath);
        if (!file.exists()) {
            Logger.e(TAG + " uploadImage : filePath does not exists, filePath = " + filePath);
            if (uploadImageFromPathCallback != null) {
                uploadImageFromPathCallback.onFail(uuid, ILLEGAL_PARAMS_CODE, "file not exists.");
            }
            return;
        }

        // The user info read from the context supplies the uid placed in the upload parameters.
        GameUserInfo gameUserInfo = GameUserInfoHolder.getInstance().getGameUserInfoBean(context);
        // Uploads the file as an image. Progress is only logged, failure is forwarded with
        // COS_FAIL_CODE, and success notifies the caller and then reports the URL to the backend;
        // the other three upload workers follow this same callback shape.
        CosManager.getInstance().uploadImage(context, getInstance().buildUploadParam(businessType, gameUserInfo), filePath, new CosTaskCallBack<UploadResult>() {
            @Override
            public void onSuccess(UploadResult uploadResult) {
                Logger.e(TAG + " uploadImage CosManager uploadImage onSuccess uploadResult = " + uploadResult);
                // A success without an access URL still counts as success, so the caller receives
                // the empty string instead of a failure.
                String tempUrl = EMPTY_VALUE;
                if (uploadResult != null && !TextUtils.isEmpty(uploadResult.accessUrl)) {
                    tempUrl = uploadResult.accessUrl;
                }

                Logger.e(TAG + " CosManager uploadImage tempUrl" + uploadResult);
                // The caller is notified before the backend report is sent, so onSuccess neither
                // waits for nor depends on that report.
                if (uploadImageFromPathCallback != null) {
                    uploadImageFromPathCallback.onSuccess(uuid, tempUrl);
                }

                //上报后台存储
                if (!TextUtils.isEmpty(uuid)) {
                    // Records the uploaded URL under uuid and business type with the backend; this
                    // is skipped when uuid is empty, and its result never reaches the caller.
                    CosRequestFactory.buildAssetPutRequest(context, uuid, tempUrl, businessType)
                            .execute(new ResponseCallback() {
                                @Override
                                public void onResponse(Object response) {
                                    String data = (String) response;
                                    // The reply is parsed as a generic BaseHttpResponse. Code 0 is
                                    // logged as success; any other code, or a null parse result,
                                    // is logged as failure.
                                    BaseHttpResponse<Object> result = (BaseHttpResponse<Object>) JsonUtils.fromJson(data, new TypeToken<BaseHttpResponse<Object>>() {
                                    }.getType());
                                    Logger.e((result != null && result.getCode() == 0
                                            ? TAG + " getUploadHttpEngine SUCCESS " : TAG + " getUploadHttpEngine FAIL "));
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Logger.e(TAG + " getUploadHttpEngine onError ");
                                }
                            });
                }
            }

            @Override
            public void onProgress(long complete, long target) {
                // Progress is only logged, so callers of these methods receive no progress events.
                Logger.e(TAG + " CosManager uploadImage onProgress complete= " + complete + ", target = " + target + ", uuid = " + uuid);
            }

            @Override
            public void onFail(int i, String s) {
                // The COS error code i appears only in the log. The caller always gets
                // COS_FAIL_CODE, with the COS message s appended to the text.
                Logger.e(TAG + " CosManager uploadImage uploadResult onFail i = " + i + ", s = " + s);
                if (uploadImageFromPathCallback != null) {
                    uploadImageFromPathCallback.onFail(uuid, COS_FAIL_CODE, "CosManager.uploadImage onFail, cos : " + s);
                }
            }
        });
    }


    /**
     * 接受bean参数
     */
    private void uploadFileFromPath(Context context, String filePath, String businessType, String uuid, ICosUploadCallback uploadImageFromPathCallback) {
        // Follows the same flow as uploadImageFile but calls CosManager.uploadFile; uploadFile2
        // reaches it when the bean has a file path.
        File file = new File(filePath);
        if (!file.exists()) {
            Logger.e(TAG + " uploadFile : filePath does not exists, filePath = " + filePath);
            if (uploadImageFromPathCallback != null) {
                uploadImageFromPathCallback.onFail(uuid, ILLEGAL_PARAMS_CODE, "filePath not exists");
            }
            return;
        }

        // Looked up only after the path check passes, so a missing file never touches user info.
        GameUserInfo gameUserInfo = GameUserInfoHolder.getInstance().getGameUserInfoBean(context);
        // Generic file upload into the business-type folder; the callback keeps the same order as
        // the image worker: notify the caller, then report to the backend.
        CosManager.getInstance().uploadFile(context, getInstance().buildUploadParam(businessType, gameUserInfo), filePath, new CosTaskCallBack<UploadResult>() {
            @Override
            public void onSuccess(UploadResult uploadResult) {
                Logger.e(TAG + " CosManager uploadFile onSuccess uploadResult = " + uploadResult);
                // As in the image worker, a missing access URL yields the empty string on success
                // rather than a failure.
                String tempUrl = EMPTY_VALUE;
                if (uploadResult != null && !TextUtils.isEmpty(uploadResult.accessUrl)) {
                    tempUrl = uploadResult.accessUrl;
                }

                Logger.e(TAG + " CosManager uploadFile tempUrl" + uploadResult);
                if (uploadImageFromPathCallback != null) {
                    uploadImageFromPathCallback.onSuccess(uuid, tempUrl);
                }

                //上报后台存储
                if (!TextUtils.isEmpty(uuid)) {
                    // Backend report for uploaded files, sent only when uuid is non-empty; its
                    // success or failure is only logged.
                    CosRequestFactory.buildAssetPutRequest(context, uuid, tempUrl, businessType)
                            .execute(new ResponseCallback() {
                                @Override
                                public void onResponse(Object response) {
                                    String data = (String) response;
                                    // Same parse as the image report: code 0 counts as success,
                                    // anything else or an unparseable body counts as failure, and
                                    // both only reach the log.
                                    BaseHttpResponse<Object> result = (BaseHttpResponse<Object>) JsonUtils.fromJson(data, new TypeToken<BaseHttpResponse<Object>>() {
                                    }.getType());
                                    Logger.e((result != null && result.getCode() == 0
                                            ? TAG + " uploadFile getUploadHttpEngine SUCCESS " : TAG + " uploadFile getUploadHttpEngine FAIL "));
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Logger.e(TAG + " uploadFile getUploadHttpEngine onError ");
                                }
                            });
                }
            }

            @Override
            public void onProgress(long complete, long target) {
                Logger.e(TAG + " CosManager uploadFile onProgress complete = " + complete + ", target = " + target + ", uuid = " + uuid);
            }

            @Override
            public void onFail(int i, String s) {
                // Only the COS message s reaches the caller; the code i is replaced by
                // COS_FAIL_CODE.
                Logger.e(TAG + " CosManager uploadFile uploadResult onFail i = " + i + ", s = " + s);
                if (uploadImageFromPathCallback != null) {
                    uploadImageFromPathCallback.onFail(uuid, COS_FAIL_CODE, "CosManager.uploadFile onFail, cos : " + s);
                }
            }
        });
    }


    /**
     * Byte-array form of uploadImageFile, used by upload() when the bean has data but no path. No
     * existence check applies, and upload() only calls it with a non-empty array.
     */
    private void uploadImageBytes(Context context, byte[] data, String businessType, String uuid, ICosUploadCallback uploadImageDataCallback) {
        GameUserInfo gameUserInfo = GameUserInfoHolder.getInstance().getGameUserInfoBean(context);
        // Concatenating a Java array logs its identity string, not its contents.
        Logger.e(TAG + " CosManager uploadImage data = " + data);
        // Passes the bytes straight to CosManager.uploadImage with the same folder and uid
        // parameters as the path form.
        CosManager.getInstance().uploadImage(context, getInstance().buildUploadParam(businessType, gameUserInfo), data, new CosTaskCallBack<UploadResult>() {
            @Override
            public void onProgress(long complete, long target) {
                Logger.e(TAG + " CosManager uploadImage onProgress complete= " + complete + ", target = " + target + ", uuid = " + uuid);
            }

            @Override
            public void onSuccess(UploadResult uploadResult) {
                Logger.e(TAG + " CosManager uploadImage onSuccess uploadResult = " + uploadResult);
                // An empty URL is forwarded on success when the result lacks one, matching the
                // path form.
                String tempUrl = EMPTY_VALUE;
                if (uploadResult != null && !TextUtils.isEmpty(uploadResult.accessUrl)) {
                    tempUrl = uploadResult.accessUrl;
                }

                Logger.e(TAG + " CosManager uploadImage tempUrl = " + tempUrl);
                if (uploadImageDataCallback != null) {
                    uploadImageDataCallback.onSuccess(uuid, tempUrl);
                }

                //上报后台存储
                if (!TextUtils.isEmpty(uuid)) {
                    // The backend report is keyed by the caller's uuid and skipped when that uuid
                    // is empty, exactly as in the path form.
                    CosRequestFactory.buildAssetPutRequest(context, uuid, tempUrl, businessType)
                            .execute(new ResponseCallback() {
                                @Override
                                public void onResponse(Object response) {
                                    String data = (String) response;
                                    BaseHttpResponse<Object> result = (BaseHttpResponse<Object>) JsonUtils.fromJson(data, new TypeToken<BaseHttpResponse<Object>>() {
                                    }.getType());
                                    Logger.e((result != null && result.getCode() == 0
                                            ? TAG + " getUploadHttpEngine SUCCESS " : TAG + " getUploadHttpEngine FAIL "));
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Logger.e(TAG + " getUploadHttpEngine onError ");
                                }
                            });
                }
            }

            @Override
            public void onFail(int i, String s) {
                // Failure keeps only the COS message and maps the code to COS_FAIL_CODE.
                Logger.e(TAG + " CosManager uploadImage uploadResult onFail i = " + i + ", s = " + s);
                if (uploadImageDataCallback != null) {
                    uploadImageDataCallback.onFail(uuid, COS_FAIL_CODE, "CosManager.uploadImage onFail, cos : " + s);
                }
            }
        });
    }


    /**
     * Byte-array form of uploadFileFromPath, used by uploadFile2 when the bean has data but no
     * path.
     */
    private void uploadFileBytes(Context context, byte[] data, String businessType, String uuid, ICosUploadCallback uploadImageDataCallback) {
        GameUserInfo gameUserInfo = GameUserInfoHolder.getInstance().getGameUserInfoBean(context);
        Logger.e(TAG + " CosManager uploadFile data = " + data);
        // Same flow as uploadImageBytes, but it calls CosManager.uploadFile, so the bytes are
        // stored as a generic file.
        CosManager.getInstance().uploadFile(context, getInstance().buildUploadParam(businessType, gameUserInfo), data, new CosTaskCallBack<UploadResult>() {
            @Override
            public void onProgress(long complete, long target) {
                Logger.e(TAG + " CosManager uploadFile onProgress complete = " + complete + ", target = " + target + ", uuid = " + uuid);
            }

            @Override
            public void onSuccess(UploadResult uploadResult) {
                Logger.e(TAG + " CosManager uploadFile onSuccess uploadResult = " + uploadResult);
                String tempUrl = EMPTY_VALUE;
                if (uploadResult != null && !TextUtils.isEmpty(uploadResult.accessUrl)) {
                    tempUrl = uploadResult.accessUrl;
                }

                Logger.e(TAG + " CosManager uploadFile tempUrl" + uploadResult);
                // The caller hears about success before the backend report is sent.
                if (uploadImageDataCallback != null) {
                    uploadImageDataCallback.onSuccess(uuid, tempUrl);
                }

                //上报后台存储
                if (!TextUtils.isEmpty(uuid)) {
                    CosRequestFactory.buildAssetPutRequest(context, uuid, tempUrl, businessType)
                            .execute(new ResponseCallback() {
                                @Override
                                public void onResponse(Object response) {
                                    String data = (String) response;
                                    BaseHttpResponse<Object> result = (BaseHttpResponse<Object>) JsonUtils.fromJson(data, new TypeToken<BaseHttpResponse<Object>>() {
                                    }.getType());
                                    Logger.e((result != null && result.getCode() == 0
                                            ? TAG + " getUploadHttpEngine SUCCESS " : TAG + " getUploadHttpEngine FAIL "));
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Logger.e(TAG + " getUploadHttpEngine onError ");
                                }
                            });
                }
            }

            @Override
            public void onFail(int i, String s) {
                // The caller receives COS_FAIL_CODE; the original COS code appears only in this
                // log line.
                Logger.e(TAG + " CosManager uploadFile uploadResult onFail i = " + i + ", s = " + s);
                if (uploadImageDataCallback != null) {
                    uploadImageDataCallback.onFail(uuid, COS_FAIL_CODE, "CosManager.uploadFile onFail, cos : " + s);
                }
            }
        });
    }

    // 挑选上传图片
    public void pickImages(Activity activity, ICosSelectImgUploadCallback cosSelectImgUploadCallback) {
        // A null activity is reported synchronously, and no permission prompt or picker is shown.
        if (activity == null) {
            if (cosSelectImgUploadCallback != null) {
                cosSelectImgUploadCallback.onFail(ILLEGAL_PARAMS_CODE, "activity must be not null.");
            }
            return;
        }

        // LinkedHashMap keeps permission-to-rationale entries in insertion order. It holds one
        // entry, keyed by the literal storage-read permission string, with the album rationale
        // text.
        LinkedHashMap<String, String> permissionMap = new LinkedHashMap<>();
        permissionMap.put("android.permission.READ_EXTERNAL_STORAGE", ResourceUtils.getString(activity, "wp_friend_permission_album"));

        String dialogTitle = ResourceUtils.getString(activity, "wp_friend_permission_hint");
        String dialogText = ResourceUtils.getString(activity, "wp_friend_permission_retry");
        String settingText = ResourceUtils.getString(activity, "wp_friend_permission_denied");
        // The three resource strings fill the permission dialogs. The result arrives
        // asynchronously in onPermissionResult, so pickImages returns before anything is picked.
        PermissionUtil.requestPermission(activity, true, new String[]{dialogTitle, dialogText, settingText},
                permissionMap, new PermissionUtil.PermissionCallback() {
                    @Override
                    public void onPermissionResult(List<String> granted, List<String> denied, List<String> neverAskAgain) {
                        // Only one permission is requested, so a non-empty granted list means
                        // storage read was granted. Any other result, denied or never-ask-again,
                        // is reported with PERMISSION_DENIED_CODE.
                        if (granted.size() > 0) {
                            // Allows up to MAX_PICKED_NUM (3) images with no cropping.
                            MediaPicker.create()
                                    .setMaxPickedNum(MAX_PICKED_NUM)
                                    .setMediaType(MediaType.IMAGE)
                                    .addSelectorListener(new MediaPicker.OnSelectorListener() {
                                        @Override
                                        public void onResult(List<MediasInfo> mediasInfos) {
                                            // The picker result goes straight to uploadImages,
                                            // which also handles a null or empty selection as a
                                            // cancel.
                                            uploadImages(activity, mediasInfos, cosSelectImgUploadCallback);
                                        }
                                    })
                                    .start(activity);
                        } else {
                            if (cosSelectImgUploadCallback != null) {
                                cosSelectImgUploadCallback.onFail(PERMISSION_DENIED_CODE, PERMISSION_DENIED_TEXT);
                            }
                        }
                    }
                });
    }

    /**
     * 上传头像
     */
    public void pickHeadPicture(Activity activity, ICosUploadCallback callBack) {
        // The failure carries EMPTY_VALUE because the uuid is only resolved after this check.
        if (activity == null) {
            if (callBack != null) {
                callBack.onFail(EMPTY_VALUE, ILLEGAL_PARAMS_CODE, "activity must be not null.");
            }
            return;
        }
        // The role id becomes the uuid, so every head picture is reported to the backend under the
        // same key. It is resolved once, before the permission request, and captured by the
        // callbacks below.
        final String uuid = GameUserInfoHolder.getInstance().getGameUserInfoBean(activity.getApplicationContext()).getRoleId();
        LinkedHashMap<String, String> permissionMap = new LinkedHashMap<>();
        permissionMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, ResourceUtils.getString(activity, "wp_friend_permission_album"));

        String dialogTitle = ResourceUtils.getString(activity, "wp_friend_permission_hint");
        String dialogText = ResourceUtils.getString(activity, "wp_friend_permission_retry");
        String settingText = ResourceUtils.getString(activity, "wp_friend_permission_denied");
        // Same permission dialog setup as pickImages, with the album rationale for storage read.
        PermissionUtil.requestPermission(activity, true, new String[]{dialogTitle, dialogText, settingText},
                permissionMap, new PermissionUtil.PermissionCallback() {
                    @Override
                    public void onPermissionResult(List<String> granted, List<String> denied, List<String> neverAskAgain) {
                        // Any granted permission opens the picker; otherwise the caller gets
                        // PERMISSION_DENIED_CODE with the role-id uuid.
                        if (granted.size() > 0) {
                            // A single image with cropping enabled; only the cropped file is
                            // uploaded, never the original path.
                            MediaPicker.create()
                                    .setMaxPickedNum(1)
                                    .setMediaType(MediaType.IMAGE)
                                    .crop(true)
                                    .addSelectorListener(new MediaPicker.OnSelectorListener() {
                                        @Override
                                        public void onResult(List<MediasInfo> mediasInfos) {
                                            // A null or empty list means the picker closed without
                                            // a choice, which is reported as CANCEL_CODE.
                                            if (mediasInfos == null || mediasInfos.isEmpty()) {
                                                if (callBack != null) {
                                                    callBack.onFail(uuid, CANCEL_CODE, CANCEL_TEXT);
                                                }
                                            } else {
                                                // Each entry with a non-empty crop path is uploaded
                                                // under "headPicture". Entries without one are
                                                // skipped, and they produce no callback.
                                                for (MediasInfo mediasInfo : mediasInfos) {
                                                    if (!TextUtils.isEmpty(mediasInfo.getCropPath())) {
                                                        // Passes the activity's base context as the upload
                                                        // context; callBack receives the upload outcome
                                                        // directly.
                                                        uploadImageFile(activity.getBaseContext(), mediasInfo.getCropPath(), "headPicture", uuid, callBack);
                                                    }
                                                }
                                            }
                                        }

                                    })
                                    .start(activity);
                        } else {
                            if (callBack != null) {
                                callBack.onFail(uuid, PERMISSION_DENIED_CODE, PERMISSION_DENIED_TEXT);
                            }
                        }
                    }
                });
    }

    /***挑选视频并上传
     */
    public void pickVideo(Activity activity, ICosUploadVideCallback cosUploadVideCallback) {
        // A null activity fails synchronously with ILLEGAL_PARAMS_CODE.
        if (activity == null) {
            if (cosUploadVideCallback != null) {
                cosUploadVideCallback.onFail(ILLEGAL_PARAMS_CODE, "activity must be not null.");
            }
            return;
        }

        LinkedHashMap<String, String> permissionMap = new LinkedHashMap<>();
        permissionMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, ResourceUtils.getString(activity, "wp_friend_permission_album"));

        String dialogTitle = ResourceUtils.getString(activity, "wp_friend_permission_hint");
        String dialogText = ResourceUtils.getString(activity, "wp_friend_permission_retry");
        String settingText = ResourceUtils.getString(activity, "wp_friend_permission_denied");
        // Same permission flow as the image pickers; the result arrives asynchronously.
        PermissionUtil.requestPermission(activity, true, new String[]{dialogTitle, dialogText, settingText},
                permissionMap, new PermissionUtil.PermissionCallback() {
                    @Override
                    public void onPermissionResult(List<String> granted, List<String> denied, List<String> neverAskAgain) {
                        if (granted.size() > 0) {
                            // One video, with a size limit of 1024L*1024*1024 = 1,073,741,824
                            // bytes (1 GiB) given to the picker.
                            MediaPicker.create()
                                    .setMaxPickedNum(1)
                                    .setMediaType(MediaType.VIDEO)
                                    .setVideoLimitSize(1024L * 1024 * 1024)
                                    .addSelectorListener(new MediaPicker.OnSelectorListener() {
                                        @Override
                                        public void onResult(List<MediasInfo> mediasInfos) {
                                            if (mediasInfos == null || mediasInfos.isEmpty()) {
                                                if (cosUploadVideCallback != null) {
                                                    cosUploadVideCallback.onFail(CANCEL_CODE, CANCEL_TEXT);
                                                }
                                            } else {
                                                // Only the first entry is used; with the maximum set
                                                // to 1 the list holds at most one.
                                                MediasInfo mediasInfo = mediasInfos.get(0);
                                                // uploadVideo2 checks again that the path is
                                                // non-empty and exists before uploading.
                                                uploadVideo2(activity, mediasInfo.getPath(), cosUploadVideCallback);
                                            }
                                        }
                                    })
                                    .start(activity);
                        } else {
                            // A refused permission is reported with PERMISSION_DENIED_CODE.
                            if (cosUploadVideCallback != null) {
                                cosUploadVideCallback.onFail(PERMISSION_DENIED_CODE, PERMISSION_DENIED_TEXT);
                            }
                        }
                    }
                });
    }

    /**
     * 下载数据
     */
    public void download(Context context, CosDownloadBean bean, ICosDownloadCallback downloadCallback) {
        // The bean is checked first, so the later context failure can still report bean.uuid.
        if (bean == null) {
            Logger.e(TAG + " bean is null.");
            if (downloadCallback != null) {
                downloadCallback.onFail(EMPTY_VALUE, ILLEGAL_PARAMS_CODE, " bean is null.");
            }
            return;
        }

        if (context == null) {
            Logger.e(TAG + " context is null.");
            if (downloadCallback != null) {
                downloadCallback.onFail(bean.uuid, ILLEGAL_PARAMS_CODE, " context is null");
            }
            return;
        }

        //校验上传参数
        if (TextUtils.isEmpty(bean.url) && (TextUtils.isEmpty(bean.uuid) || TextUtils.isEmpty(bean.businessType))) {
            //缺少参数：url为空 ,uuid或businessType为空
            Logger.e(TAG + " params error : bean.url = " + bean.url + ", bean.uuid = " + bean.uuid + ", bean.businessType = " + bean.businessType);
            // A download needs either a url, or both uuid and businessType. For example, url empty
            // with uuid "u1" and businessType empty fails here; a non-empty url passes whatever
            // the other two hold.
            if (downloadCallback != null) {
                downloadCallback.onFail(bean.uuid, ILLEGAL_PARAMS_CODE, "params error");
            }
            return;
        }

        // One latch per call with count 1. Whichever of notifySuccess or notifyFail runs first
        // releases it.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // CosRequestQueue resolves the bean to a string and calls onResponse with it. That string
        // is used as the cache key and, on a miss, as the download URL.
        CosRequestQueue.getInstance().request(bean, new CosRequestQueue.RequestCallback() {
            @Override
            public void onResponse(String result) {
                // On a cache hit the stored path and bytes are returned without any network call;
                // on a miss the onMiss url is downloaded.
                ImageCache.getInstance().getAsync(result, new DataCallback() {
                    @Override
                    public void onMiss(String url) {
                        // On a miss, bean.uuid, needFilePath and the latch go to downloadImage,
                        // whose every outcome ends in a notify call that counts the latch down.
                        downloadImage(context, bean.uuid, url, bean.needFilePath, downloadCallback, countDownLatch);
                    }

                    @Override
                    public void onHit(String key, String filePath, byte[] data) {
                        // The hit path notifies at once, which also releases the latch.
                        notifySuccess(downloadCallback, bean.uuid, filePath, data, countDownLatch);
                    }
                });
                // The queue's thread blocks here until the download notifies or 10 seconds pass.
                // If time runs out, await returns false and the queue moves on, and a later notify
                // still reaches the caller because counting down an expired latch is harmless.
                try {
                    Logger.e(TAG + " countDownLatch await ---- thread name = " + Thread.currentThread().getName());
                    // 等待本次下载回调后再处理队列中的下一个请求
                    countDownLatch.await(10L, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }

            @Override
            public void onError(Throwable e) {
                // A queue failure reaches the caller on the main thread as COS_FAIL_CODE. The
                // latch is counted down, though nothing on this path awaits it.
                notifyFail(downloadCallback, bean.uuid, COS_FAIL_CODE, "network request error", countDownLatch);
            }
        });
    }

    /**
     * 上传数据
     */
    public void upload(Context context, CosUploadBean bean, ICosUploadCallback uploadCallback) {
        // The bean is checked before the context so later failures can carry bean.uuid.
        if (bean == null) {
            Logger.e(TAG + " bean is null.");
            if (uploadCallback != null) {
                uploadCallback.onFail(EMPTY_VALUE, ILLEGAL_PARAMS_CODE, " bean is null");
            }
            return;
        }

        // A null context fails synchronously, because the workers need it for user info and
        // CosManager.
        if (context == null) {
            Logger.e(TAG + " context is null.");
            if (uploadCallback != null) {
                uploadCallback.onFail(bean.uuid, ILLEGAL_PARAMS_CODE, " context is null");
            }
            return;
        }

        // businessType is required because it names the upload folder in buildUploadParam and the
        // asset record in the backend report.
        if (TextUtils.isEmpty(bean.businessType)) {
            Logger.e(TAG + " businessType.businessType is null.");
            if (uploadCallback != null) {
                uploadCallback.onFail(bean.uuid, ILLEGAL_PARAMS_CODE, " bean.businessType is null");
            }
            return;
        }

        // filePath takes precedence: when both a path and data are set, only the path is uploaded.
        // An empty array counts as no data.
        if (!TextUtils.isEmpty(bean.filePath)) {
            uploadImageFile(context, bean.filePath, bean.businessType, bean.uuid, uploadCallback);
        } else if (bean.data != null && bean.data.length > 0) {
            // Bytes go through CosManager.uploadImage, the same as the path form here; uploadFile2
            // is the generic-file counterpart.
            uploadImageBytes(context, bean.data, bean.businessType, bean.uuid, uploadCallback);
        } else {
            // Neither source is present, so the upload fails without any network call.
            Logger.e(TAG + " both filePath and bean.data are null.");
            if (uploadCallback != null) {
                uploadCallback.onFail(bean.uuid, ILLEGAL_PARAMS_CODE, " both filePath and bean.data are null");
            }
        }
    }

    /**
     * Checks run in the order empty path, file existence, then context, so a missing file is
     * reported even when the context is also null.
     */
    public void uploadVideo2(Context context, String videoPath, ICosUploadVideCallback cosUploadVideCallback) {
        if (TextUtils.isEmpty(videoPath)) {
            Logger.e(TAG + " videoPath is empty.");
            if (cosUploadVideCallback != null) {
                cosUploadVideCallback.onFail(ILLEGAL_PARAMS_CODE, "videoPath is empty.");
            }
            return;
        }

        // The path must exist on disk; only the existence check is made, not the size or type.
        File file = new File(videoPath);
        if (!file.exists()) {
            Logger.e(TAG + " uploadVideoFromPath : videoPath does not exists, videoPath = " + videoPath);
            if (cosUploadVideCallback != null) {
                cosUploadVideCallback.onFail(ILLEGAL_PARAMS_CODE, "video not exists.");
            }
            return;
        }

        // The context is needed for user info and the COS call.
        if (context == null) {
            Logger.e(TAG + " context is empty.");
            if (cosUploadVideCallback != null) {
                cosUploadVideCallback.onFail(ILLEGAL_PARAMS_CODE, "context is empty.");
            }
            return;
        }

        // The role id from the application context prefixes both backend uuids built below.
        GameUserInfo gameUserInfo = GameUserInfoHolder.getInstance().getGameUserInfoBean(context.getApplicationContext());
        // Cover uuid is roleId_millis, for example role "r9" at time 1000 gives "r9_1000". The
        // video uuid below calls currentTimeMillis separately, so the two timestamps can differ.
        String videoCoverUuid = gameUserInfo.getRoleId() + "_" + System.currentTimeMillis();
        final String videoUuid = gameUserInfo.getRoleId() + "_video_" + System.currentTimeMillis();

        // Uploads under folder "video". The result carries both the video access URL and a cover
        // URL.
        CosManager.getInstance().uploadVideo(context,
                getInstance().buildUploadParam("video", gameUserInfo),
                videoPath, new CosTaskCallBack<UploadVideoResult>() {
                    @Override
                    public void onProgress(long complete, long target) {
                        Logger.e(TAG + " CosManager uploadVideo onProgress complete = " + complete + ", target = " + target + ", uuid = " + videoUuid);
                    }

                    @Override
                    public void onSuccess(UploadVideoResult uploadResult) {
                        // Success also requires a non-empty access URL; otherwise the caller gets
                        // CANCEL_CODE with "upload video error", even though COS reported success.
                        if (uploadResult != null && !TextUtils.isEmpty(uploadResult.accessUrl)) {
                            if (cosUploadVideCallback != null) {
                                // A missing cover becomes "". The caller receives the cover first
                                // and the video URL second.
                                String videoCover = "";
                                if (!TextUtils.isEmpty(uploadResult.videoCover)) {
                                    videoCover = uploadResult.videoCover;
                                }
                                cosUploadVideCallback.onSuccess(videoCover, uploadResult.accessUrl);
                            }

                            // Registers the video URL under videoUuid as "video". This runs
                            // whether or not a caller callback was given, and independently of the
                            // cover report below.
                            CosRequestFactory.buildAssetPutRequest(context, videoUuid, uploadResult.accessUrl, "video")
                                    .execute(new ResponseCallback() {
                                        @Override
                                        public void onResponse(Object response) {
                                            String data = (String) response;
                                            BaseHttpResponse<Object> result = (BaseHttpResponse<Object>) JsonUtils.fromJson(data, new TypeToken<BaseHttpResponse<Object>>() {
                                            }.getType());
                                            Logger.e((result != null && result.getCode() == 0
                                                    ? TAG + " uploadVideo getUploadHttpEngine accessUrl SUCCESS " : TAG + " uploadVideo getUploadHttpEngine accessUrl FAIL "));
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            Logger.e(TAG + " uploadVideo getUploadHttpEngine accessUrl onError ");
                                        }
                                    });

                            // A second, independent backend request that reports the cover under
                            // videoCoverUuid as "coverPicture". Both replies are only logged, and
                            // they may arrive in either order.
                            CosRequestFactory.buildAssetPutRequest(context, videoCoverUuid, uploadResult.videoCover, "coverPicture")
                                    .execute(new ResponseCallback() {
                                        @Override
                                        public void onResponse(Object response) {
                                            String data = (String) response;
                                            BaseHttpResponse<Object> result = (BaseHttpResponse<Object>) JsonUtils.fromJson(data, new TypeToken<BaseHttpResponse<Object>>() {
                                            }.getType());
                                            Logger.e((result != null && result.getCode() == 0
                                                    ? TAG + " uploadVideo getUploadHttpEngine videoCover SUCCESS " : TAG + " uploadVideo getUploadHttpEngine videoCover FAIL "));
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            Logger.e(TAG + " uploadVideo getUploadHttpEngine videoCover onError ");
                                        }
                                    });
                        } else {
                            if (cosUploadVideCallback != null) {
                                cosUploadVideCallback.onFail(CANCEL_CODE, "upload video error");
                            }
                        }
                    }

                    @Override
                    public void onFail(int i, String s) {
                        // The COS code is logged with videoUuid; the caller receives COS_FAIL_CODE
                        // and the COS message.
                        Logger.e(TAG + " CosManager uploadVideo onFail i = " + i + ", s = " + s + ", uuid = " + videoUuid);
                        if (cosUploadVideCallback != null) {
                            cosUploadVideCallback.onFail(COS_FAIL_CODE, "upload video error, cos : " + s);
                        }
                    }
                });
    }

    /**
     * 上传多张图片
     */
    public void uploadImages(Context context, List<MediasInfo> mediasInfos, ICosSelectImgUploadCallback cosSelectImgUploadCallback) {
        // A null or empty list, or one with no path, is treated as a cancel and reported with
        // CANCEL_CODE. Otherwise every image with a path is uploaded under business type
        // "albumPicture".
        if (mediasInfos == null || mediasInfos.isEmpty()) {
            if (cosSelectImgUploadCallback != null) {
                cosSelectImgUploadCallback.onFail(CANCEL_CODE, CANCEL_TEXT);
            }
        } else {
            // User info is read once and shared by every uuid in this batch.
            final GameUserInfo gameUserInfo = GameUserInfoHolder.getInstance().getGameUserInfoBean(context);
            // successCount also acts as a state flag: values of 0 or more count successes, and
            // UNAVAILABLE_COUNT (-1) marks that a failure has already been reported.
            final AtomicInteger successCount = new AtomicInteger(INITIAL_COUNT);
            // Sized to the full list and indexed by original position, so URLs stay in pick order.
            // Skipped entries leave null slots; for example, three picks where the middle one
            // lacks a path give [url0, null, url2].
            final String[] urls = new String[mediasInfos.size()];
            // Entries without a path are skipped, so onSuccess waits for those with one.
            int withPath = 0;
            for (MediasInfo mediasInfo : mediasInfos) {
                if (!TextUtils.isEmpty(mediasInfo.getPath())) {
                    withPath++;
                }
            }
            final int toUpload = withPath;
            // When no entry has a path, the cancel is reported here and the loop below uploads
            // nothing, so no second callback follows.
            if (toUpload == 0 && cosSelectImgUploadCallback != null) {
                cosSelectImgUploadCallback.onFail(CANCEL_CODE, CANCEL_TEXT);
            }
            for (int i = 0; i < mediasInfos.size(); i++) {
                if (TextUtils.isEmpty(mediasInfos.get(i).getPath())) {
                    continue;
                }
                // uuid is roleId_millis_index, with a 1-based index, so uuids stay distinct within
                // one batch even when every timestamp is the same.
                String uuid = gameUserInfo.getRoleId() + "_" + System.currentTimeMillis() + "_" + (i + 1);
                // Copied into an effectively final local so each anonymous callback writes its own
                // slot.
                final int position = i;
                // Each image gets its own callback. An upload that fails its existence check calls
                // onFail synchronously, inside this loop.
                uploadImageFile(context, mediasInfos.get(i).getPath(), "albumPicture", uuid,
                        new ICosUploadCallback() {
                            @Override
                            public void onSuccess(String uuid, String url) {
                                // Once a failure has set the counter to -1, later successes are
                                // dropped, so the caller never gets onSuccess after onFail.
                                if (successCount.get() < INITIAL_COUNT) {
                                    return;
                                }

                                // The URL is stored before the increment, so the array is filled
                                // by the time the final count triggers onSuccess.
                                urls[position] = url;

                                // onSuccess fires once, when the count reaches the number of
                                // entries with a path. For example, with 3 picked images it fires
                                // after the third success, carrying all three URLs.
                                successCount.incrementAndGet();
                                if (successCount.get() == toUpload) {
                                    if (cosSelectImgUploadCallback != null) {
                                        cosSelectImgUploadCallback.onSuccess(urls);
                                    }
                                }
                            }

                            @Override
                            public void onFail(String uuid, int code, String message) {
                                // Only the first failure is forwarded; later ones see -1 and stay
                                // silent. Uploads already started are not stopped.
                                if (successCount.get() != UNAVAILABLE_COUNT) {
                                    successCount.set(UNAVAILABLE_COUNT);
                                    if (cosSelectImgUploadCallback != null) {
                                        cosSelectImgUploadCallback.onFail(code, message);
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * 下载资源
     */
    public void downloadResource(Context context, CosDownloadBean bean, ICosDownloadCallback downloadFileCallback) {
        // Validation order matches download(): bean, then context, then parameters.
        if (bean == null) {
            Logger.e(TAG + " bean is null.");
            if (downloadFileCallback != null) {
                downloadFileCallback.onFail(EMPTY_VALUE, ILLEGAL_PARAMS_CODE, " bean is null");
            }
            return;
        }

        // The context is needed for both the backend lookup and the CosManager download.
        if (context == null) {
            Logger.e(TAG + " context is null.");
            if (downloadFileCallback != null) {
                downloadFileCallback.onFail(bean.uuid, ILLEGAL_PARAMS_CODE, " context is null");
            }
            return;
        }

        //校验上传参数
        if (TextUtils.isEmpty(bean.url) && TextUtils.isEmpty(bean.businessType)) {
            //参数错误 ，url和businessType不能同时为空
            Logger.e(TAG + " both businessType and url are empty.");
            // At least one of url or businessType must be set. Both empty fails here; businessType
            // alone passes and leads to the uuid lookup below, which sends only the uuid.
            if (downloadFileCallback != null) {
                downloadFileCallback.onFail(bean.uuid, ILLEGAL_PARAMS_CODE, "both businessType and url are empty.");
            }
            return;
        }

        // Without a url, the backend first resolves bean.uuid to a download URL. Unlike
        // download(), this path uses no queue and no cache.
        if (TextUtils.isEmpty(bean.url)) {
            CosRequestFactory.buildAssetGetRequest(context, bean.uuid)
                    .execute(new ResponseCallback() {
                        @Override
                        public void onResponse(Object response) {
                            String data = (String) response;
                            Logger.d(TAG + " downloadImage getDownloadHttpEngine onResponse result = " + data);
                            // Parsed as BaseHttpResponse<DownloadResult>. The download continues
                            // only when code is 0, the result is non-null and its URL is
                            // non-empty; any other reply, including an unparseable one, becomes
                            // CANCEL_CODE.
                            BaseHttpResponse<DownloadResult> result = (BaseHttpResponse<DownloadResult>) JsonUtils.fromJson(data, new TypeToken<BaseHttpResponse<DownloadResult>>() {
                            }.getType());
                            if (result != null && result.getCode() == 0 && result.getResult() != null && !TextUtils.isEmpty(result.getResult().getUrl())) {
                                String bodyResult = result.getResult().getUrl();
                                // The resolved URL is downloaded exactly as a caller-supplied url
                                // would be.
                                downloadFile2(context, bean.uuid, bodyResult, bean.needFilePath, downloadFileCallback);
                            } else {
                                if (downloadFileCallback != null) {
                                    downloadFileCallback.onFail(bean.uuid, CANCEL_CODE, "getDownloadHttpEngine result is wrong");
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A network failure of the lookup is reported as COS_FAIL_CODE.
                            if (downloadFileCallback != null) {
                                downloadFileCallback.onFail(bean.uuid, COS_FAIL_CODE, "getDownloadHttpEngine onError");
                            }
                        }
                    });
        } else {
            // A caller-supplied url skips the lookup. Callbacks from downloadFile2 are called
            // directly, not posted through the main handler.
            downloadFile2(context, bean.uuid, bean.url, bean.needFilePath, downloadFileCallback);
        }
    }

    /**
     * 上传资源
     */
    public void uploadFile2(Context context, CosUploadBean bean, ICosUploadCallback uploadFileCallback) {
        // Mirrors upload() step by step but routes to the generic file workers instead of the
        // image ones.
        if (bean == null) {
            Logger.e(TAG + " bean is null.");
            if (uploadFileCallback != null) {
                uploadFileCallback.onFail(EMPTY_VALUE, ILLEGAL_PARAMS_CODE, " bean is null");
            }
            return;
        }

        if (context == null) {
            Logger.e(TAG + " context is null.");
            if (uploadFileCallback != null) {
                uploadFileCallback.onFail(bean.uuid, ILLEGAL_PARAMS_CODE, " context is null");
            }
            return;
        }

        // businessType is required because it is the upload folder and the backend asset type.
        if (TextUtils.isEmpty(bean.businessType)) {
            Logger.e(TAG + " businessType is null.");
            if (uploadFileCallback != null) {
                uploadFileCallback.onFail(bean.uuid, ILLEGAL_PARAMS_CODE, " bean.businessType is null");
            }
            return;
        }

        // A non-empty path wins over data; an empty data array counts as absent, as in upload().
        if (!TextUtils.isEmpty(bean.filePath)) {
            uploadFileFromPath(context, bean.filePath, bean.businessType, bean.uuid, uploadFileCallback);
        } else if (bean.data != null && bean.data.length > 0) {
            uploadFileBytes(context, bean.data, bean.businessType, bean.uuid, uploadFileCallback);
        } else {
            Logger.e(TAG + " both filePath and bean.data are null.");
            if (uploadFileCallback != null) {
                uploadFileCallback.onFail(bean.uuid, ILLEGAL_PARAMS_CODE, " both filePath and bean.data are null");
            }
        }
    }

    /********************************************************************************************************************
     *                                       下载
     ***********************************************************************************************************************/

    private void downloadImage(Context context, String uuid, String url, boolean needFilePath, ICosDownloadCallback downloadFileFromCosCallback, CountDownLatch countDownLatch) {
        //bean.uuid可能为空，使用url作为key
        final String key = TextUtils.isEmpty(uuid) ? url : uuid;
        // Downloads into memory. Every branch below ends in notifySuccess or notifyFail, which
        // release the latch download() is waiting on.
        CosManager.getInstance().downloadBytes(context, url, new CosTaskCallBack<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                // A null or empty byte array counts as a failed download and is reported as
                // CANCEL_CODE.
                if (bytes != null && bytes.length > 0) {
                    // needFilePath decides whether the caller receives a cache file path or the
                    // raw bytes.
                    if (needFilePath) {
                        //如果需要文件路径，写入缓存文件并返回该路径
                        ImageCache.getInstance().putBytesAsync(url, bytes, new ImageCacheCallback() {
                            @Override
                            public void onSuccess(String cacheKey, String filePath, byte[] data) {
                                // The cache reports a path, which is checked on disk before
                                // success; a missing file becomes CANCEL_CODE.
                                File file = new File(filePath);
                                if (file.exists()) {
                                    // Success with the cache file path; the data argument is lock,
                                    // not the downloaded bytes.
                                    notifySuccess(downloadFileFromCosCallback, key, filePath, lock, countDownLatch);
                                } else {
                                    Logger.d(TAG + " ImageCacheManager cache fail");
                                    notifyFail(downloadFileFromCosCallback, key, CANCEL_CODE, "ImageCacheManager cache fail", countDownLatch);
                                }
                            }

                            @Override
                            public void onFail(String cacheKey, String message) {
                                // A failed cache write is reported with CANCEL_CODE and the
                                // cache's own message.
                                notifyFail(downloadFileFromCosCallback, key, CANCEL_CODE, "ImageCacheManager cache fail, ImageCacheManager : " + message, countDownLatch);
                            }
                        });
                    } else {
                        //直接将byte返回，保存到缓存
                        ImageCache.getInstance().putBytes(url, bytes);
                        // In byte mode the bytes are written to the cache synchronously under url,
                        // not under key, so a later download() that resolves to the same url hits
                        // the cache. They are then returned with an empty path.
                        notifySuccess(downloadFileFromCosCallback, key, "", bytes, countDownLatch);
                    }
                } else {
                    notifyFail(downloadFileFromCosCallback, key, CANCEL_CODE, "downloadResult is wrong", countDownLatch);
                }
            }

            @Override
            public void onProgress(long complete, long target) {
                Logger.e(TAG + " CosManager downloadImageFromCos onProgress complete = " + complete + ", target = " + target + ", uuid = " + uuid);
            }

            @Override
            public void onFail(int i, String s) {
                // CosManager failures map to COS_FAIL_CODE and keep only the COS message.
                notifyFail(downloadFileFromCosCallback, key, COS_FAIL_CODE, "CosManager.downloadBytes onFail, cos : " + s, countDownLatch);
            }
        });
    }

    /**
     * Used only by downloadResource. It takes no latch, touches no cache, and calls the callback
     * directly rather than through notifySuccess or notifyFail.
     */
    private void downloadFile2(Context context, String uuid, String url, boolean needFilePath, ICosDownloadCallback callback) {
        //bean.uuid可能为空，使用url作为key
        final String key = TextUtils.isEmpty(uuid) ? url : uuid;
        if (needFilePath) {
            // The file is named after the last URL segment in the "downloadFile" directory, so
            // "a/b/photo.png" gives "photo.png". With no "/", lastIndexOf returns -1 and the whole
            // url becomes the name. Different URLs with the same final segment map to the same
            // file.
            File file = FileDirUtils.getFile(context, "downloadFile",
                    url.substring(url.lastIndexOf("/") + 1));
            DataUtils.prepareFile(file);
            // The path is fixed before the download because success reports this local path, not
            // the string CosManager returns.
            final String path = file.getAbsolutePath();
            CosManager.getInstance().downloadFile(context, url, path, new CosTaskCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    // CosManager must return a non-empty string for success. Its value is only
                    // logged, and the path computed above is what the caller gets.
                    if (!TextUtils.isEmpty(s)) {
                        Logger.d(TAG + " downloadFileFromCos onSuccess getData = " + s);
                        if (callback != null) {
                            // Success carries the local path, with lock as the data argument.
                            callback.onSuccess(key, path, lock);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFail(key, CANCEL_CODE, "downloadResult is wrong");
                        }
                    }
                }

                @Override
                public void onProgress(long complete, long target) {
                    Logger.e(TAG + " CosManager downloadFileFromCos onProgress complete = " + complete + ", target = " + target + ", uuid = " + key);
                }

                @Override
                public void onFail(int i, String s) {
                    Logger.e(TAG + " CosManager downloadFileFromCos onFail i = " + i + ", s = " + s + ", uuid = " + key);
                    if (callback != null) {
                        callback.onFail(key, COS_FAIL_CODE, "CosManager.downloadFile onFail, cos :" + s);
                    }
                }
            });
        } else {
            // Byte mode returns the bytes with an empty path and, unlike downloadImage, writes
            // nothing to the cache.
            CosManager.getInstance().downloadBytes(context, url, new CosTaskCallBack<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {
                    Logger.d(TAG + " bytes onSuccess");
                    // A null or empty byte array is reported as CANCEL_CODE rather than success.
                    if (bytes != null && bytes.length > 0) {
                        Logger.d(TAG + " downloadFileFromCos onSuccess getData = " + bytes);
                        if (callback != null) {
                            callback.onSuccess(key, "", bytes);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFail(key, CANCEL_CODE, "downloadResult is wrong");
                        }
                    }
                }

                @Override
                public void onProgress(long complete, long target) {
                    Logger.e(TAG + " CosManager downloadFileFromCos onProgress complete = " + complete + ", target = " + target + ", uuid = " + key);
                }


                @Override
                public void onFail(int i, String s) {
                    // Failures carry key and COS_FAIL_CODE, with the COS message appended.
                    Logger.e(TAG + " CosManager downloadFileFromCos onFail i = " + i + ", s = " + s + ", uuid = " + key);
                    if (callback != null) {
                        callback.onFail(key, COS_FAIL_CODE, "CosManager.downloadBytes onFail, cos : " + s);
                    }
                }
            });
        }
    }

    /**
     * 在主线程回调onFail，并countdown
     */
    private void notifyFail(ICosDownloadCallback callback, final String key, final int code, final String msg, CountDownLatch countDownLatch) {
        // The caller's onFail is posted to the main-thread handler, while the latch is counted
        // down right away on the current thread. The queue may therefore move on before the
        // caller's onFail runs.
        AppInfoManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Logged when the posted runnable runs on the main thread, not when notifyFail is
                // called.
                Logger.e(TAG + " onFail code = " + code + ", msg = " + msg + ", uuid = " + key);
                if (callback != null) {
                    callback.onFail(key, code, msg);
                }
            }
        });
        // A null latch is allowed, so the method also works for callers without one.
        if (countDownLatch != null) {
            countDownLatch.countDown();
        }
    }

    /**
     * 在主线程回调onSuccess，并countdown
     */
    private void notifySuccess(ICosDownloadCallback callback, final String key, final String path, final byte[] data, CountDownLatch countDownLatch) {
        // Posts onSuccess to the main thread with the given key, path and data; the path is "" in
        // byte mode.
        AppInfoManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(key, path, data);
                }
            }
        });

        // The countdown runs on the calling thread, so the thread waiting in download() can
        // continue before the main thread delivers onSuccess.
        if (countDownLatch != null) {
            countDownLatch.countDown();
        }
        // Logs the counting-down thread's name, to compare with the waiting thread name logged in
        // download().
        Logger.e(TAG + " callbackOnSuccessCountDown countDown ---- thread name = " + Thread.currentThread().getName());
    }
}
