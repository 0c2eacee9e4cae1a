/*
 * Shows a debug message as a toast through ToastUtil.
 */
package com.pwrd.dwduang.utils;

import com.wellevia.global.base.utils.ToastUtil;

/**
 * The Unity bridge's debug toasts.
 */
public class DemoToastUtils {

    public static void showShort(String msg) {
        ToastUtil.show(msg);
    }
}
