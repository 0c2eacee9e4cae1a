/*
 * Wraps a view click so the subclass's onSafeClick runs only while the activity given at
 * construction is non-null and not finishing; otherwise the click is dropped and a warning is
 * logged.
 */
package com.wellevia.global.core.ui;

import android.app.Activity;
import android.view.View;

import com.wellevia.global.base.utils.LogUtil;

/**
 * 控件单点击的的处理
 */
public abstract class SafeOnClickListener implements View.OnClickListener {
    public static final String TAG = "SafeOnClickListener--";
    private Activity mActivity;
    public SafeOnClickListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View view) {
        if (mActivity != null && !mActivity.isFinishing()) {
            onSafeClick(view);
        } else {
            LogUtil.warn(TAG+ "mActivity is finished..");
        }
    }

    public abstract void onSafeClick(View view);
}
