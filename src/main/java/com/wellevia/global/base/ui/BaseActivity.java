/*
 * A FragmentActivity base that stores itself in mContext during onCreate, so mContext is usable
 * only after super.onCreate has run.
 */
package com.wellevia.global.base.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * The SDK's activities.
 */
public abstract class BaseActivity extends FragmentActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }
}
