/*
 * Hosts a single fragment whose class and arguments come from the launching intent's fragmentClazz
 * and fragmentBundle extras, shown over a transparent root background. openCustomerService builds
 * such an intent for BaseFragmentWebView.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.wellevia.global.base.utils.StatusBarUtil;
import com.wellevia.global.core.ui.base.BaseFragmentWebView;
import com.wellevia.global.login.base.BaseLoginActivity;

public class WebViewProxyActivity extends BaseLoginActivity {
    @Override
    protected void onInitData(Intent intent) {
        mFragmentClazz = (Class) intent.getSerializableExtra("fragmentClazz");
        mFragmentBundle = intent.getBundleExtra("fragmentBundle");
    }

    @Override
    protected void onInitViews() {
        // An alpha of 0 makes the root fully transparent.
        updateRootViewBg(Color.argb(0,0,0,0));
        switchFragment(mFragmentClazz,mFragmentBundle);
        StatusBarUtil.setup(this);
    }

    /**
     * The URL and navbar flag travel inside the fragment bundle rather than as top-level extras,
     * so they are passed on through onInitData and switchFragment.
     */
    public static void openCustomerService(Context context, String url,boolean showNavbar){
        Intent  intent = new Intent(context,WebViewProxyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("webview_url",url);
        bundle.putBoolean("webview_showNavbar",showNavbar);
        intent.putExtra("fragmentBundle",bundle);
        intent.putExtra("fragmentClazz",BaseFragmentWebView.class);
        context.startActivity(intent);
    }

}
