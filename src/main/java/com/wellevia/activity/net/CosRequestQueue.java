package com.wellevia.activity.net;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.wellevia.activity.bean.BaseHttpResponse;
import com.wellevia.activity.bean.open.CosDownloadBean;
import com.wellevia.activity.bean.open.DownloadResult;
import com.wellevia.activity.cos.CosRequestFactory;
import com.wellevia.activity.manager.AppInfoManager;
import com.wellevia.activity.utils.JsonUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads one after another: each request's URL (its own, or the asset registry's for its
 * uuid) is handed to the callback on the queue's thread, which the callback may hold until its
 * download is done.
 */
public class CosRequestQueue {

    public interface RequestCallback {
        void onResponse(String result);

        void onError(Throwable e);
    }

    private static final CosRequestQueue INSTANCE = new CosRequestQueue();

    private final ExecutorService queue = Executors.newSingleThreadExecutor();

    public static CosRequestQueue getInstance() {
        return INSTANCE;
    }

    public void request(final CosDownloadBean bean, final RequestCallback callback) {
        queue.execute(new Runnable() {
            @Override
            public void run() {
                String url = bean.url;
                if (TextUtils.isEmpty(url)) {
                    try {
                        url = lookUp(bean.uuid);
                    } catch (Exception e) {
                        callback.onError(e);
                        return;
                    }
                }
                callback.onResponse(url);
            }
        });
    }

    /** The registry's URL for the uuid, asked on this thread. */
    private String lookUp(String uuid) throws Exception {
        final String[] body = new String[1];
        final Throwable[] error = new Throwable[1];
        final CountDownLatch answered = new CountDownLatch(1);
        CosRequestFactory.buildAssetGetRequest(AppInfoManager.getInstance().getContext(), uuid).execute(new ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                body[0] = response;
                answered.countDown();
            }

            @Override
            public void onError(Throwable throwable) {
                error[0] = throwable;
                answered.countDown();
            }
        });
        answered.await();
        if (error[0] != null) {
            throw new Exception(error[0]);
        }
        BaseHttpResponse<DownloadResult> result = JsonUtils.fromJson(body[0], new TypeToken<BaseHttpResponse<DownloadResult>>() {
        }.getType());
        if (result == null || result.getCode() != 0 || result.getResult() == null || TextUtils.isEmpty(result.getResult().getUrl())) {
            throw new Exception("no asset " + uuid);
        }
        return result.getResult().getUrl();
    }
}
