/*
 * Stand-in for the maker's COS client (the object store client, not served): it stores files in
 * the object store at the domain init gives (the server stand-in's /cos), each under
 * <folder>/<uid>/<random name>, and fetches them back by URL. A video's cover is its first frame,
 * stored beside it. Results come on a worker thread.
 */
package com.wellevia.cos.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.wellevia.cos.api.request.UploadRequestParam;
import com.wellevia.cos.api.result.UploadResult;
import com.wellevia.cos.api.result.UploadVideoResult;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CosManager {

    private static final CosManager INSTANCE = new CosManager();

    private final ExecutorService worker = Executors.newCachedThreadPool();
    private String domain;

    public static CosManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String domain) {
        this.domain = domain;
    }

    public void uploadImage(Context context, UploadRequestParam param, String filePath, CosTaskCallBack<UploadResult> callBack) {
        uploadFile(context, param, filePath, callBack);
    }

    public void uploadImage(Context context, UploadRequestParam param, byte[] data, CosTaskCallBack<UploadResult> callBack) {
        uploadFile(context, param, data, callBack);
    }

    public void uploadFile(Context context, UploadRequestParam param, String filePath, CosTaskCallBack<UploadResult> callBack) {
        worker.execute(() -> {
            try {
                UploadResult result = new UploadResult();
                result.accessUrl = put(param, extension(filePath), read(new File(filePath)), callBack);
                callBack.onSuccess(result);
            } catch (IOException e) {
                callBack.onFail(-1, e.getMessage());
            }
        });
    }

    public void uploadFile(Context context, UploadRequestParam param, byte[] data, CosTaskCallBack<UploadResult> callBack) {
        worker.execute(() -> {
            try {
                UploadResult result = new UploadResult();
                result.accessUrl = put(param, "", data, callBack);
                callBack.onSuccess(result);
            } catch (IOException e) {
                callBack.onFail(-1, e.getMessage());
            }
        });
    }

    public void uploadVideo(Context context, UploadRequestParam param, String videoPath, CosTaskCallBack<UploadVideoResult> callBack) {
        worker.execute(() -> {
            try {
                UploadVideoResult result = new UploadVideoResult();
                result.accessUrl = put(param, extension(videoPath), read(new File(videoPath)), callBack);
                Bitmap frame = null;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(videoPath);
                    frame = retriever.getFrameAtTime(0);
                    retriever.release();
                } catch (RuntimeException | IOException e) {
                    // a video it can't decode has no cover
                }
                if (frame != null) {
                    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                    frame.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
                    result.videoCover = put(param, ".jpg", jpeg.toByteArray(), null);
                }
                callBack.onSuccess(result);
            } catch (IOException e) {
                callBack.onFail(-1, e.getMessage());
            }
        });
    }

    public void downloadBytes(Context context, String url, CosTaskCallBack<byte[]> callBack) {
        worker.execute(() -> {
            try {
                callBack.onSuccess(get(url));
            } catch (IOException e) {
                callBack.onFail(-1, e.getMessage());
            }
        });
    }

    /** Writes the file to savePath; the result is that path. */
    public void downloadFile(Context context, String url, String savePath, CosTaskCallBack<String> callBack) {
        worker.execute(() -> {
            try (OutputStream out = new FileOutputStream(savePath)) {
                out.write(get(url));
                callBack.onSuccess(savePath);
            } catch (IOException e) {
                callBack.onFail(-1, e.getMessage());
            }
        });
    }

    private String put(UploadRequestParam param, String extension, byte[] data, CosTaskCallBack<?> progress) throws IOException {
        if (TextUtils.isEmpty(domain)) {
            throw new IOException("cos domain not set");
        }
        String target = domain + "/" + param.businessFolder + "/" + (TextUtils.isEmpty(param.uid) ? "0" : param.uid)
                + "/" + UUID.randomUUID().toString().replace("-", "") + extension;
        HttpURLConnection call = (HttpURLConnection) new URL(target).openConnection();
        call.setRequestMethod("PUT");
        call.setDoOutput(true);
        try (OutputStream out = call.getOutputStream()) {
            out.write(data);
        }
        if (progress != null) {
            progress.onProgress(data.length, data.length);
        }
        String body = new String(read(call), StandardCharsets.UTF_8);
        try {
            return new JSONObject(body).getString("accessUrl");
        } catch (Exception e) {
            throw new IOException("upload refused: " + body);
        }
    }

    private static byte[] get(String url) throws IOException {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    private static byte[] read(HttpURLConnection call) throws IOException {
        if (call.getResponseCode() / 100 != 2) {
            throw new IOException("HTTP " + call.getResponseCode());
        }
        try (InputStream in = call.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private static byte[] read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return in.readAllBytes();
        }
    }

    private static String extension(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot > path.lastIndexOf('/') && dot >= 0 ? path.substring(dot) : "";
    }
}
