/*
 * Hosts the phone fragments and drops SdkManager's phone login listener once it finishes for good;
 * smsSendTimeStamp starts 60 seconds before the class loads.
 */
package com.wellevia.global.core.ui;

import com.wellevia.global.core.manager.SdkManager;

/**
 * The host of the phone screens (LoginFlow.showPhoneLogin / showPhoneBind); their listener lives
 * as long as it does.
 */
public class ActivityPhone extends WebViewProxyActivity {

    /** System.nanoTime of the last verify code sent; the first send is never held back. */
    public static long smsSendTimeStamp = System.nanoTime() - 60_000_000_000L;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a real finish clears the listener; a destroy for a configuration change keeps it
        // for the recreated screen.
        if (isFinishing()) {
            SdkManager.getInstance().setPhoneLoginListener(null);
        }
    }
}
