/*
 * Bridges JavaScript calls from a page inside an ActivityDialog to native image, media and video
 * features. Two image flows share the instance fields. chooseImage shows a camera-or-album dialog
 * with request code 10000 and returns a scaled image path. uploadImage either scales a given image
 * URI directly, or shows the same dialog with code 10001 and then compresses the picture and posts
 * it as a multipart request with an optional signature and extra headers. onActivityResult joins
 * both flows: it records the returned URI in cameraUri and dispatches by request code, so the
 * request and callback fields must be set before the picker returns. Other methods drive video
 * players, open a media picker that reports through ActivitySDK, and return login data.
 */
package com.wellevia.activity.image;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.dialog.ActivityDialog;
import com.wellevia.activity.dialog.permission.PermissionResultCallback;
import com.wellevia.activity.manager.AppContextManager;
import com.wellevia.activity.manager.PermissionManager;
import com.wellevia.activity.manager.StringResolver;
import com.wellevia.activity.manager.ThreadManager;
import com.wellevia.activity.media.MediaPicker;
import com.wellevia.activity.media.bean.MediasInfo;
import com.wellevia.activity.media.scanner.MediaType;
import com.wellevia.activity.media.upload.MediaUploader;
import com.wellevia.activity.media.upload.UploadError;
import com.wellevia.activity.media.upload.UploadResult;
import com.wellevia.activity.models.JsActionModel;
import com.wellevia.activity.models.JsImageRequest;
import com.wellevia.activity.models.PlayerConfig;
import com.wellevia.activity.models.PlayerControl;
import com.wellevia.activity.models.SessionHeaderManager;
import com.wellevia.activity.moment.jsaction.bean.ImagePickerBean;
import com.wellevia.activity.moment.jsaction.bean.JsActionResult;
import com.wellevia.activity.moment.session.SessionManager;
import com.wellevia.activity.net.HttpRequest;
import com.wellevia.activity.net.ResponseCallback;
import com.wellevia.activity.utils.FileDirUtils;
import com.wellevia.activity.utils.JsonUtils;
import com.wellevia.activity.utils.Logger;
import com.wellevia.activity.utils.MessageBuilder;
import com.wellevia.activity.utils.NetworkUtils;
import com.wellevia.activity.utils.ResourceUtils;
import com.wellevia.activity.utils.SignUtils;
import com.wellevia.activity.utils.UriUtils;
import com.wellevia.activity.video.VideoManager;
import com.wellevia.activity.video.live.LiveBridge;
import com.wellevia.activity.video.live.LiveBridgeImpl;
import com.wellevia.jsbridge.JsCallback;
import com.wellevia.permission.newapi.PermissionUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片相关Js操作
 */
final class ImageJsHandler extends BaseJsHandler {

    /**
     * Host dialog that supplies the Activity for intents, permissions, the UI thread and the
     * config holding signature keys, headers and channel ids. release sets it to null, and after
     * that most entry points return early.
     */
    private ActivityDialog activityDialog;
    /**
     * Static, so one value is shared by every handler instance. Only the pre-N camera branch
     * assigns it. uploadFile, compressAndUpload and buildPhotoResult fall back to it when they get
     * no path, and deleteTempFiles deletes the file it names.
     */
    private static String cameraPhotoPath;
    /**
     * Image source that the compression and scaling steps read from. startCamera sets it to the
     * capture target, and onActivityResult replaces it with the returned data URI whenever the
     * result intent carries one.
     */
    private Uri cameraUri;

    /**
     * 当前选择图片的回调
     */
    private JsCallback chooseCallback;

    /**
     * 当前上传图片的回调
     */
    private JsCallback mUploadCallback;

    /**
     * 当前上传图片的请求参数
     */
    private JsImageRequest mImageRequest;

    LiveBridge liveVideoPlayer;

    /**
     * The live bridge is created eagerly here, once per handler.
     */
    ImageJsHandler(ActivityDialog dialog) {
        this.activityDialog = dialog;
        liveVideoPlayer = new LiveBridgeImpl();
    }

    /**
     * Resolves a string resource by name through StringResolver using the application context. Any
     * exception, such as a null dialog after release, is logged and an empty string is returned,
     * so callers always get a non-null value.
     */
    private String getResString(String strName) {
        String strValue = "";
        try {
            Activity activity = activityDialog.getActivity();
            strValue = StringResolver.resolve(activity.getApplicationContext(), strName);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e.toString());
        }
        return strValue;
    }

    /**
     * Builds {code, message, result:{img}}, and success depends only on imgPath being non-empty.
     * Example: imgPath "" with errorCause "java.io.IOException: x" gives code -1, the failed
     * message and img "java.io.IOException: x". A valid path gives code 0 with img set to that
     * path. A JSONException is only logged, so a partly filled object can be returned.
     */
    private JSONObject buildResultJson(String imgPath, String errorCause) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", (TextUtils.isEmpty(imgPath) ? -1 : 0));
            jsonObject.put("message", getResString(TextUtils.isEmpty(imgPath) ? "wp_act_img_js_failed" : "wp_act_img_js_success"));
            JSONObject data = new JSONObject();
            data.put("img", TextUtils.isEmpty(imgPath) ? errorCause : imgPath);
            jsonObject.putOpt("result", data);
        } catch (JSONException e) {
            Logger.error(e.toString());
        }
        return jsonObject;
    }

    /**
     * Launches the system camera with an output location so the full-size picture lands where the
     * later steps expect it. If the pre-N file cannot be created, the intent is dropped and
     * nothing starts, so this path sends no reply to the page.
     */
    private void startCamera(final int requestCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraUri = createImageUri(activityDialog.getActivity().getApplicationContext());
            Logger.info("chooseCamera mCameraPhotoPath uri= " + cameraUri.toString());
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            File imageFile = FileDirUtils.createImageFile(activityDialog.getActivity().getApplicationContext());
            takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);
            // 判断存放照片的File是否创建成功
            if (imageFile != null) {
                // Recording the absolute path lets later steps fall back to it when the result
                // intent has no data, and lets deleteTempFiles remove the capture afterwards.
                cameraPhotoPath = imageFile.getAbsolutePath();
                Logger.info("chooseCamera mCameraPhotoPath = " + cameraPhotoPath);
                cameraUri = Uri.fromFile(imageFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            } else {
                takePictureIntent = null;
            }
        }
        Logger.warn("takePictureIntent " + ((takePictureIntent == null) ? "= null" : "!= null"));
        if (activityDialog != null && takePictureIntent != null) {
            activityDialog.startActivityForResult(takePictureIntent, requestCode);
        }
    }

    /**
     * Needs a live Activity; otherwise it logs and returns without answering the callback. Item 0
     * is the camera and any other item is the album. The request code is passed through unchanged
     * so onActivityResult can tell the choose flow (10000) from the upload flow (10001).
     */
    private void showChooseDialog(final int requestCode, final JsCallback callback) {
        if (null == activityDialog || activityDialog.getActivity() == null) {
            Logger.error("activityDialog is null!!!");
            return;
        }
        String[] items = {getResString("wp_act_tip_open_camera"), getResString("wp_act_tip_open_files")};

        new AlertDialog.Builder(activityDialog.getActivity())
                .setTitle(getResString("wp_act_img_select"))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionManager manager = PermissionManager.getInstance();
                        if (which == 0) {
                            manager.requestCameraPermissions(activityDialog, new PermissionResultCallback() {
                                @Override
                                public void onPermissionResult(List<String> grantedPermissions,
                                                               List<String> deniedPermissions, List<String> skippedPermissions) {
                                    // Both permissions must appear in the granted list. A partial
                                    // grant, such as camera without storage, is answered with
                                    // error -6 like a full denial.
                                    if (grantedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            && grantedPermissions.contains(Manifest.permission.CAMERA)) {
                                        startCamera(requestCode);
                                    } else {
                                        callback.respond(AppContextManager.getInstance().buildErrorResult(-6));
                                    }
                                }
                            });
                        } else {
                            manager.requestStoragePermission(activityDialog, new PermissionResultCallback() {
                                @Override
                                public void onPermissionResult(List<String> grantedPermissions,
                                                               List<String> deniedPermissions, List<String> skippedPermissions) {
                                    // The album only needs write storage permission here; a denial
                                    // is answered with error -6.
                                    if (grantedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                        chooseAlbum(requestCode);
                                    } else {
                                        callback.respond(AppContextManager.getInstance().buildErrorResult(-6));
                                    }
                                }
                            });
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Logger.info("chooseImg onCancel");
                        // Dismissing the dialog with back or an outside tap reports error -5, the
                        // same code used when the picker activity returns without RESULT_OK.
                        if (null != callback) {
                            callback.respond(AppContextManager.getInstance().buildErrorResult(-5));
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * 在主线程回调结果
     */
    private void callbackOnUi(final JsCallback mCallback, final String result) {
        // Results can be produced on executor threads or HTTP callback threads, so responding is
        // always posted through runOnMainThread.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mCallback.respond(result);
            }
        });
    }

    /**
     * Checks run in order. No network gives error -3, posted to the UI thread. A missing path, a
     * missing request, an invalid URL or an empty file field gives error -2, answered on the
     * current thread. A null file falls back to cameraPhotoPath before validation.
     */
    private void uploadFile(File file) {
        String path = "";
        if (file != null) {
            path = file.getAbsolutePath();
        }
        Logger.debug("path = " + path);

        //无网络，保底场景
        if (!NetworkUtils.isNetworkAvailable(activityDialog.getActivity())) {
            if (mUploadCallback != null) {
                callbackOnUi(mUploadCallback, AppContextManager.getInstance().buildErrorResult(-3));
            }
            return;
        }

        if (TextUtils.isEmpty(path)) {
            path = cameraPhotoPath;
        }
        Logger.info("path = " + path);
        if (TextUtils.isEmpty(path) || mImageRequest == null || !NetworkUtils.isValidUrl(mImageRequest.getUrl()) || TextUtils.isEmpty(mImageRequest.getFileField())) {
            if (mUploadCallback != null) {
                mUploadCallback.respond(AppContextManager.getInstance().buildErrorResult(-2));
            }
            return;
        }

        final String imagePath = path;
        // These snapshots are captured for the async callbacks, because onUploadFinished clears
        // mImageRequest after the response arrives.
        final JsImageRequest tmpImageRequest = mImageRequest;
        final File imgFile = file;

        Logger.debug("uploadImg begin requestImageNet path = " + path);
        HashMap<String, String> map = MessageBuilder.buildParamMap(tmpImageRequest.getParams());
        String key = "";
        if (activityDialog != null && activityDialog.getConfig() != null) {
            // The key is looked up in the config's signature map under the request's sign key
            // name. When no key is found, signing is skipped and no appId, t or sign parameters
            // are added.
            key = activityDialog.getConfig().mSignatureInfo.get(tmpImageRequest.getSignKeyName());
        }
        Logger.info("key = " + key);
        String sign = "";

        // appId is added only if the page did not already send one. A fresh millisecond timestamp
        // t is added before signing, so both fields are covered by the signature. The sign value
        // itself is added later as a separate parameter, outside the signed map.
        if (!TextUtils.isEmpty(key)) {
            if (!map.containsKey("appId")) {
                map.put("appId", tmpImageRequest.getAppId());
            }
            map.put("t", String.valueOf(System.currentTimeMillis()));
            sign = SignUtils.sign(map, key);
        }
        //封装参数
        HttpRequest request = new HttpRequest(tmpImageRequest.getUrl(), HttpRequest.HttpMethod.POST);
        if (map != null) {
            request.addParams(map);
        }
        if (!TextUtils.isEmpty(sign)) {
            request.addParam("sign", sign);
        }

        // The image is sent as a multipart part named by the request's file field, taken from the
        // path validated above.
        request.attachFile(tmpImageRequest.getFileField(), imagePath);

        // Every header in the config's header map is copied to the request unchanged.
        if (activityDialog != null && activityDialog.getConfig() != null &&
                activityDialog.getConfig().mHeaderInfo != null
                && activityDialog.getConfig().mHeaderInfo.size() > 0) {
            Iterator<Map.Entry<String, String>> it = activityDialog.getConfig().mHeaderInfo.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> header = it.next();
                request.addHeader(header.getKey(), header.getValue());
            }
        }

        //增加X-Client-Data
        if ("1".equals(tmpImageRequest.getNeedClientData())) {
            String channelId = null;
            String channelLabelId = null;
            if (activityDialog != null && activityDialog.getConfig() != null) {
                channelId = activityDialog.getConfig().mChannelId;
                channelLabelId = activityDialog.getConfig().mMediaId;
            }
            if (activityDialog != null) {
                String value = SessionHeaderManager.getInstance().buildHeader(activityDialog.getActivity().getApplicationContext(),
                        channelId, channelLabelId).toString();
                Logger.info("uploadImg Header=" + value);
                request.addHeader("X-Client-Data", value);
            }
        }

        // Both outcomes end in onUploadFinished. On success the server's response is passed to the
        // page as the raw string; on error the page gets error -3.
        request.execute(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                Logger.debug("uploadImg onResponse end uploadImg success! path = " + response);
                onUploadFinished((String) response, imgFile);
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.debug("uploadImg onError end uploadImg error! throwable = " + throwable.toString());
                onUploadFinished(AppContextManager.getInstance().buildErrorResult(-3), imgFile);
            }
        });
    }

    /**
     * Falls back to ThreadManager when the dialog has been released, so pages hosted without a
     * dialog still get their callbacks.
     */
    private void runOnMainThread(Runnable runnable) {
        if (activityDialog != null) {
            activityDialog.getActivity().runOnUiThread(runnable);
        } else {
            // a host WebView's page (no dialog)
            ThreadManager.runOnUiThread(runnable);
        }
    }

    /**
     * Single completion point for uploads. It answers the upload callback once, deletes both the
     * compressed file and the camera file, then clears the request and callback so a later flow
     * cannot answer a stale page call.
     */
    private void onUploadFinished(String result, File imageFile) {
        Logger.warn("mUploadCallback " + ((mUploadCallback == null) ? "= null" : "!= null"));
        if (mUploadCallback != null) {
            callbackOnUi(mUploadCallback, result);
        }
        Logger.error(result);

        deleteTempFiles(imageFile);
        mImageRequest = null;
        mUploadCallback = null;
    }

    /**
     * Called from onActivityResult for request code 10001. A cancelled picker ends the upload with
     * error -5 and clears state. Otherwise the image is compressed on a background thread and
     * uploaded from the main thread. A null compression result is answered with the plain text
     * "img is null" rather than JSON.
     */
    private void compressAndUpload(final String path, boolean isOK) {
        Logger.debug("uploadImg begin uploadImg path = " + cameraPhotoPath);

        if (!isOK) {
            onUploadFinished(AppContextManager.getInstance().buildErrorResult(-5), null);
            return;
        }

        String filePath = TextUtils.isEmpty(path) ? cameraPhotoPath : path;
        Logger.debug("path = " + filePath);
        final String imagePath = filePath;

        runInBackground(() -> {
            Logger.debug("uploadImg begin compress path = " + imagePath);
            // Each dimension and the quality become -1 when there is no pending request or the
            // value does not parse. FileDirUtils.compressToFile receives that -1 as it is.
            int width = (mImageRequest == null ? -1 : parseIntOrDefault(mImageRequest.getWidth()));
            int height = (mImageRequest == null ? -1 : parseIntOrDefault(mImageRequest.getHeight()));
            int quality = (mImageRequest == null ? -1 : parseIntOrDefault(mImageRequest.getQuality()));
            if (activityDialog == null) {
                Logger.error("activity dialog is null, can't create temp picture");
                return;
            }
            // Compression reads from cameraUri. That is the album's data URI or a camera result
            // URI when onActivityResult received one; otherwise it is the capture target made by
            // startCamera.
            final File file = FileDirUtils.compressToFile(activityDialog.getActivity(), cameraUri, width, height, quality);
            Logger.info("uploadImg compressImgPath: " + ((file == null) ? "null" : file.getAbsolutePath()));
            Logger.debug("uploadImg end compress path = " + imagePath);
            runOnMainThread(() -> {
                if (file != null) {
                    uploadFile(file);
                } else {
                    if (mUploadCallback != null) {
                        callbackOnUi(mUploadCallback, "img is null");
                    }
                }
            });
        });
    }

    /**
     * Returns -1 for null, empty or non-numeric input, since Integer.parseInt throws
     * NumberFormatException for each. For example, "800" gives 800 and "80%" gives -1.
     */
    private int parseIntOrDefault(String value) {
        int valueInt = -1;
        try {
            valueInt = Integer.parseInt(value);
        } catch (Exception e) {
            Logger.error(e.toString());
        }
        return valueInt;
    }

    private void chooseAlbum(int requestCode) {
        Logger.warn("chooseAlbum requestCode=" + requestCode);

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        if (activityDialog != null) {
            try {
                activityDialog.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                Logger.error("ActivityJsImpl chooseImg" + e.getMessage());
            }
        }
    }

    /**
     * Rejects the call with error -2 when the URL is invalid, the file field is empty, or the
     * funcname is "uploadImg" without an image URI. Any other funcname without a URI falls through
     * to the picker dialog with code 10001. The callback and request are stored first because the
     * picker result path reads them from the fields.
     */
    private void handleUpload(final JsImageRequest mImageRequest, final JsCallback callback) {
        if (!NetworkUtils.isValidUrl(mImageRequest.getUrl()) ||
                TextUtils.isEmpty(mImageRequest.getFileField()) ||
                (TextUtils.isEmpty(mImageRequest.getImageUri()) && "uploadImg".equals(mImageRequest.getFuncname()))) {
            callback.respond(AppContextManager.getInstance().buildErrorResult(-2));
            return;
        }

        if (activityDialog == null) {
            Logger.error("activity dialog is null, can't create temp picture");
            return;
        }

        mUploadCallback = callback;
        // The parameter shadows the field, hence the qualified assignment.
        ImageJsHandler.this.mImageRequest = mImageRequest;
        if (TextUtils.isEmpty(mImageRequest.getImageUri())) {
            showChooseDialog(10001, callback);
            return;
        }
        // Path for a page that already supplies an image URI: after storage permission is granted,
        // it scales straight from that URI and skips the camera and album. A scaling exception is
        // answered with its text, and a null result with "image is null".
        PermissionManager.getInstance().requestStoragePermission(ImageJsHandler.this.activityDialog, new PermissionResultCallback() {
            @Override
            public void onPermissionResult(List<String> grantedPermissions,
                                           List<String> deniedPermissions, List<String> skippedPermissions) {
                if (grantedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    File file = null;
                    int width = parseIntOrDefault(mImageRequest.getWidth());
                    int height = parseIntOrDefault(mImageRequest.getHeight());
                    int quality = parseIntOrDefault(mImageRequest.getQuality());
                    try {
                        file = FileDirUtils.scaleImageFromPath(activityDialog.getActivity(),
                                mImageRequest.getImageUri(), width, height, quality);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error(e.toString());
                        callbackOnUi(callback, e.toString());
                        return;
                    }
                    Logger.error("image = " + ((file != null) ? file.getAbsolutePath() : "null"));
                    if (file != null) {
                        uploadFile(file);
                    } else {
                        callbackOnUi(callback, "image is null");
                    }
                } else {
                    callbackOnUi(callback, AppContextManager.getInstance().buildErrorResult(-6));
                }
            }
        });
    }

    /**
     * Stores the request so its width, height and quality can be read later, and stores
     * chooseCallback, which returnCompressedImage answers once the picker returns with code 10000.
     */
    private void beginPicking(final JsImageRequest imageRequest, final JsCallback callback) {
        this.mImageRequest = imageRequest;
        this.chooseCallback = callback;
        showChooseDialog(10000, callback);
    }

    /**
     * Scaling runs off the main thread and only the reply is posted back. If chooseCallback is
     * null by then, the result is dropped.
     */
    private void returnCompressedImage(final String path, final boolean isOK) {
        runInBackground(() -> {
            String retString = buildPhotoResult(path, isOK);
            runOnMainThread(() -> {
                if (null != chooseCallback) {
                    chooseCallback.respond(retString);
                }
            });
        });
    }

    /**
     * With no dialog it returns error -5 at once. On RESULT_OK it scales cameraUri to the
     * requested size and wraps the output path, or the exception text, with buildResultJson. A
     * cancelled picker also gives error -5.
     */
    private String buildPhotoResult(String path, boolean isOK) {
        String result;
        if (activityDialog == null) {
            Logger.error("activity dialog is null, can't create temp picture");
            return AppContextManager.getInstance().buildErrorResult(-5);
        }
        if (isOK) {
            if (TextUtils.isEmpty(path)) {
                path = cameraPhotoPath;
            }
            String fileName = "";
            int width = (mImageRequest == null ? -1 : parseIntOrDefault(mImageRequest.getWidth()));
            int height = (mImageRequest == null ? -1 : parseIntOrDefault(mImageRequest.getHeight()));
            int quality = (mImageRequest == null ? -1 : parseIntOrDefault(mImageRequest.getQuality()));
            String errorCause = "";
            try {
                fileName = FileDirUtils.scaleImageFromUri(activityDialog.getActivity(), cameraUri, width, height, quality);
                Logger.error("img = " + fileName);
            } catch (Exception e) {
                Logger.error(e.toString());
                errorCause = e.toString();
            }
            result = buildResultJson(fileName, errorCause).toString();
        } else {
            result = AppContextManager.getInstance().buildErrorResult(-5);
        }
        // path may have been filled from cameraPhotoPath above. deleteTempFiles(null) removes only
        // the camera capture file, not the scaled file whose path is returned to the page.
        if (!TextUtils.isEmpty(path)) {
            deleteTempFiles(null);
        }
        Logger.info("result = " + result);
        return result;
    }

    /**
     * Deletes the given file and the file at the static camera path; the delete results are only
     * logged. cameraPhotoPath is not reset here, so later calls try to delete the same path again
     * and File.delete simply returns false.
     */
    private void deleteTempFiles(File imgFile) {
        if (imgFile != null) {
            Logger.info("deleteTempImageFile imgFile = " + imgFile.getAbsolutePath());
            Logger.debug("delete = " + imgFile.delete());
        }
        if (!TextUtils.isEmpty(cameraPhotoPath)) {
            Logger.info("deleteTempImageFile mCameraPhotoPath = " + cameraPhotoPath);
            Logger.debug("delete = " + new File(cameraPhotoPath).delete());
        }
    }

    /**
     * Each call gets its own executor, so two background tasks have no ordering between them.
     * shutdown lets the queued task finish and then lets the thread exit.
     */
    private void runInBackground(Runnable runnable) {
        // 创建一个单线程的线程池
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // 在单线程线程池中执行 runnable
        executor.execute(runnable);
        // 任务结束后线程退出
        executor.shutdown();
    }

    /**
     * Chooses the external images collection when external storage is mounted and the internal one
     * otherwise. The row's display name is built from the current millisecond time with a .jpg
     * suffix. The returned URI, which can be null if the insert fails, becomes the camera output.
     */
    private Uri createImageUri(Context mContext) {
        boolean state = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        Uri uri;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "JPEG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpg");
        uri = mContext.getContentResolver().insert(
                state ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
        return uri;
    }

    /**
     * A non-empty data string is turned into a file path through UriUtils and also replaces
     * cameraUri. A camera launched with EXTRA_OUTPUT can return no data, and then cameraUri keeps
     * the target from startCamera.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.debug("onActivityResult resultCode = " + resultCode + ", requestCode = " + requestCode + ", data = " + ((intent != null) ? intent.getDataString() : "null"));

        String imgPath = "";
        if (intent != null && !TextUtils.isEmpty(intent.getDataString()) && activityDialog != null) {
            imgPath = UriUtils.getFilePath(activityDialog.getActivity(), Uri.parse(intent.getDataString()));
            cameraUri = Uri.parse(intent.getDataString());
        }

        Logger.info("onActivityResult imgPath = " + imgPath);
        Logger.info("onActivityResult uri = " + cameraUri);

        // When no path was resolved and FileDirUtils.isAndroidQ() is true, the path is derived
        // from cameraUri instead, which covers camera captures made through a MediaStore URI.
        if (TextUtils.isEmpty(imgPath) && FileDirUtils.isAndroidQ() && cameraUri != null) {
            imgPath = UriUtils.getFilePath(activityDialog.getActivity(), cameraUri);
            Logger.info("onActivityResult AndroidQ imgPath = " + imgPath);
        }


        // Any result code other than RESULT_OK counts as a cancel. Request codes other than 10000
        // and 10001 are ignored.
        boolean isOK = (resultCode == Activity.RESULT_OK);
        if (requestCode == 10000) {
            returnCompressedImage(imgPath, isOK);
        } else if (requestCode == 10001) {
            compressAndUpload(imgPath, isOK);
        }

    }

    @Override
    public void chooseImage(Context context, JsImageRequest imageRequest, JsCallback callback) {
        Logger.info("mActivityDialog " + ((activityDialog == null) ? "= null" : "!= null"));
        beginPicking(imageRequest, callback);
    }

    @Override
    public void handleModelRequest(JsActionModel jsAction, JsCallback callback) {
        if (null == activityDialog) {
            return;
        }
    }

    /**
     * Dismisses the dialog if it is showing and drops the reference. After this, runOnMainThread
     * uses ThreadManager, and the methods that check the dialog return early without replying.
     */
    @Override
    public void release() {
        if (null != activityDialog) {
            if (activityDialog.isShowing()) {
                activityDialog.dismiss();
            }
            activityDialog = null;
        }
    }

    /**
     * Requires a dialog and a non-finishing Activity; otherwise it returns without replying. The
     * player is created inside the dialog's view, and the page receives the new playerId under
     * result with code 0.
     */
    @Override
    public void playVideoView(PlayerConfig playerConfig, JsCallback callback) {
        if (null == activityDialog) {
            return;
        }
        final Activity act = this.activityDialog.getActivity();
        if (null == act || act.isFinishing()) {
            return;
        }
        //创建Player实例
        String playerId = VideoManager.getInstance().createPlayer((ViewGroup) this.activityDialog.getView(), playerConfig);
        //返回结果
        JSONObject data = new JSONObject();
        try {
            JSONObject json = new JSONObject();
            json.put("playerId", playerId);
            data.put("code", 0);
            data.put("message", "成功");
            data.put("result", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callbackOnUi(callback, data.toString());
    }

    /**
     * Forwards the control command to VideoManager and echoes its playerId with code 0. A null
     * control sends no reply.
     */
    @Override
    public void playVideo(PlayerControl playerControl, JsCallback callback) {
        if (null != playerControl) {
            //控制Player
            VideoManager.getInstance().controlPlayer(playerControl);
            //返回结果
            JSONObject data = new JSONObject();
            try {
                JSONObject json = new JSONObject();
                json.put("playerId", playerControl.playerId);
                data.put("code", 0);
                data.put("message", "成功");
                data.put("result", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callbackOnUi(callback, data.toString());
        }
    }

    /**
     * Results go to the page through ActivitySDK.nativeToJs, not through the callback argument.
     * The page receives a cancel result when nothing is picked, a startUploadingFiles notice
     * before uploading, and then a success or failure result. An avatar picker uploads only the
     * first item, a video as first item is uploaded alone, and anything else uploads the whole
     * list as images.
     */
    @Override
    public void openImagePicker(ImagePickerBean picker, JsCallback callback) {
        if (picker == null) {
            Logger.error("openImagePicker data format error");
            return;
        }
        final Context context = SessionManager.getInstance().getContext();
        LinkedHashMap<String, String> mapAlbumPermission = new LinkedHashMap<>();
        mapAlbumPermission.put(Manifest.permission.READ_EXTERNAL_STORAGE,
                ResourceUtils.getString(context, "wp_friend_permission_album"));
        String[] tips = new String[]{
                ResourceUtils.getString(context, "wp_friend_permission_hint"),
                ResourceUtils.getString(context, "wp_friend_permission_retry"),
                ResourceUtils.getString(context, "wp_friend_permission_denied")
        };
        if (activityDialog != null && activityDialog.getActivity() != null) {
            Logger.debug("openImagePicker", "openImagePicker requestPermission");
            PermissionUtil.requestPermission(activityDialog.getActivity(), true, tips,
                    mapAlbumPermission, new PermissionUtil.PermissionCallback() {
                        @Override
                        public void onPermissionResult(List<String> grantedPermissions, List<String> deniedPermissions, List<String> skippedPermissions) {
                            // Only the read storage permission is requested, so any grant means it
                            // was granted. A denial sends nothing to the page.
                            if (grantedPermissions.size() > 0) {
                                picker.toImagePicker()
                                        .setMediaType(toMediaType(picker.getShowMediaType()))
                                        .setVideoLimitDuration(300000L)
                                        .setVideoLimitSize(314572800L)
                                        .addSelectorListener(new MediaPicker.OnSelectorListener() {
                                            @Override
                                            public void onResult(List<MediasInfo> mediasInfoList) {
                                                if (null == mediasInfoList || mediasInfoList.isEmpty()) {
                                                    Logger.info("openImagePicker user canceled? because medias is null or empty");
                                                    String canceled = JsonUtils.toJson(JsActionResult.cancelUploadingFiles());
                                                    ActivitySDK.getInstance().nativeToJs(canceled);
                                                } else {
                                                    Logger.debug("openImagePicker", "onResult mediasInfoList = " + mediasInfoList.size());
                                                    MediaUploader.UploadListener listener = new MediaUploader.UploadListener() {//上传结果回调
                                                        @Override
                                                        public void onSuccess() {
                                                            Object actionResult;
                                                            // The kind of success result follows the same
                                                            // avatar, video or images choice that selected the
                                                            // upload call below.
                                                            if (picker.isAvatar()) {
                                                                actionResult = JsActionResult.createAvatarResult(mediasInfoList.get(0));
                                                            } else if (picker.isVideo(mediasInfoList.get(0))) {
                                                                actionResult = JsActionResult.createVideoResult(mediasInfoList.get(0));
                                                            } else {
                                                                actionResult = JsActionResult.createImagesResult(mediasInfoList);
                                                            }
                                                            String resultJson = JsonUtils.toJson(actionResult);
                                                            Logger.debug("openImagePicker", "nativeToJs resultJson = " + resultJson);
                                                            ActivitySDK.getInstance().nativeToJs(resultJson);
                                                        }

                                                        @Override
                                                        public void onFailure(int code, String message) {
                                                            UploadError error = null;
                                                            // For image lists, the error is that of the first
                                                            // item whose media result is unsuccessful. If none
                                                            // is found, a placeholder error with code -1 is
                                                            // used. Avatar and video uploads use the first
                                                            // item's result directly.
                                                            if (!picker.isAvatar() && !picker.isVideo(mediasInfoList.get(0))) {
                                                                error = new UploadError(-1, "not found exception from uploadResult", null);
                                                                for (MediasInfo mediaInfo : mediasInfoList) {
                                                                    if (!mediaInfo.getMediaResult().isSuccess()) {
                                                                        error = mediaInfo.getMediaResult().getException();
                                                                        break;
                                                                    }
                                                                }
                                                            } else {
                                                                UploadResult uploadResult = mediasInfoList.get(0).getMediaResult();
                                                                error = uploadResult.getException();
                                                            }
                                                            Object actionResult = JsActionResult.createFailFinishResult(error.getCode(), error.getMessage());
                                                            String resultJson = JsonUtils.toJson(actionResult);
                                                            ActivitySDK.getInstance().nativeToJs(resultJson);
                                                        }
                                                    };
                                                    // The page is notified that uploading has started
                                                    // before the upload call begins.
                                                    ActivitySDK.getInstance().nativeToJsUseJSON("startUploadingFiles", null);
                                                    if (picker.isAvatar()) {
                                                        MediaUploader.uploadAvatar(context, mediasInfoList.get(0), listener);
                                                    } else if (picker.isVideo(mediasInfoList.get(0))) {
                                                        MediaUploader.uploadVideo(context, mediasInfoList.get(0), listener);
                                                    } else {
                                                        MediaUploader.uploadImages(context, mediasInfoList, listener);
                                                    }

                                                }
                                            }
                                        })
                                        .start(context);
                            }
                        }
                    });
        }
    }

    /**
     * canPlay is true only on API 21 or above when the player widget class can also be loaded by
     * reflection. The code is always 0, and the flag carries the answer.
     */
    @Override
    public void checkVideoPlayable(JsCallback callback) {
        if (callback != null) {
            JSONObject data = new JSONObject();
            try {
                boolean canPlay = Build.VERSION.SDK_INT >= 21;
                try {
                    Class.forName("com.wellevia.player.widget.WMVodPlayer");
                } catch (ClassNotFoundException e) {
                    canPlay = false;
                }
                JSONObject json = new JSONObject();
                json.put("canPlay", canPlay);
                data.put("code", 0);
                data.put("message", "成功");
                data.put("result", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callbackOnUi(callback, data.toString());
        }
    }

    /**
     * Maps the page's media filter: 1 gives IMAGE, 2 gives VIDEO, and any other value, such as 0
     * or 3, gives ALL.
     */
    private MediaType toMediaType(int showMediaType) {
        if (showMediaType == 1) {
            return MediaType.IMAGE;
        } else if (showMediaType == 2) {
            return MediaType.VIDEO;
        } else {
            return MediaType.ALL;
        }
    }

    /**
     * Closes the dialog but keeps the reference, unlike release, so later calls still see a
     * non-null dialog.
     */
    @Override
    public void onPause() {
        if (null != activityDialog) {
            activityDialog.close();
        }
    }

    /**
     * The context is not used; validation and the choice between the direct-URI path and the
     * picker happen in handleUpload.
     */
    @Override
    public void uploadImage(final Context context, final JsImageRequest imageRequest, final JsCallback callback) {
        Logger.info("uploadImg mActivityDialog " + ((activityDialog == null) ? "= null" : "!= null"));
        handleUpload(imageRequest, callback);
    }

    /**
     * Serializes the session's app info into a login-data result and answers on the UI thread.
     */
    @Override
    public void fetchLoginData(JsCallback callback) {
        callbackOnUi(callback, JsonUtils.toJson(JsActionResult.createGetLoginDataResult(SessionManager.getInstance().getAppGameInfo())));
    }
}
