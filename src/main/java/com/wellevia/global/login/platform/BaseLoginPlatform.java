package com.wellevia.global.login.platform;

import android.content.Context;

import com.wellevia.global.login.LoginCallback;
import com.wellevia.global.login.http.HttpClientProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Base for one login provider. start stores the context and callback, then runs buildRequest and
 * launchLogin only when isConfigured returns true, and fails the login otherwise.
 */
public abstract class BaseLoginPlatform implements LoginPlatform {

    protected LoginCallback callback;
    protected Context context;

    public void start(Context context, LoginCallback callback) {
        this.callback = callback;
        this.context = context;
        // When configuration is missing, the login fails at once.
        if (isConfigured()) {
            buildRequest();
            launchLogin();
        } else {
            callback.onLoginFail(new IllegalStateException(getClass().getSimpleName() + " is not configured"));
        }
    }


    /**
     * The request runs on the io scheduler and the observer is called on the main thread, so
     * observers may touch the UI.
     */
    protected void requestAsync(Request request, Observer observer) {
        Observable.create(emitter -> executeRequest(request, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    // Runs the request synchronously and emits the response body as a string.
    private static void executeRequest(Request request, ObservableEmitter emitter) throws Exception {
        Response response = HttpClientProvider.getInstance().newCall(request).execute();
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body == null) {
                emitter.onError(new RuntimeException("response body is null"));
                return;
            }
            // The whole body is read into one string before it is emitted.
            emitter.onNext(body.string());
            emitter.onComplete();
        } else {
            response.close();
            emitter.onError(new RuntimeException("response.isSuccessful is false"));
        }
    }

    protected abstract boolean isConfigured();

    protected abstract void buildRequest();

    protected abstract void launchLogin();
}
