/*
 * Each toast is posted to the main looper, so show may be called from any thread; AppContext.init
 * must have run first, or the toast's context is null.
 */
package com.wellevia.global.base.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.wellevia.global.base.AppContext;

/**
 * Short toasts on the main thread, from the application context.
 */
public class ToastUtil {

    public static void show(String msg) {
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_SHORT).show());
    }

    public static void showToast(String msg) {
        show(msg);
    }
}
