package com.wellevia.global.login.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.wellevia.global.core.ui.base.BaseLanguageActivity;
import com.wellevia.global.login.LoginManager;

/**
 * The SDK's login activity. Started with EXTRA_PROVIDER_LOGIN it hosts the waiting provider login
 * (LoginManager); it hands every activity result to the running provider.
 */
public class BaseLoginActivity extends BaseLanguageActivity {

    public static final String EXTRA_PROVIDER_LOGIN = "provider_login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInitData(getIntent());
        onInitViews();
        if (savedInstanceState == null && getIntent().getBooleanExtra(EXTRA_PROVIDER_LOGIN, false)) {
            LoginManager.getInstance().startPending(this);
        }
    }

    protected void onInitData(Intent intent) {
    }

    protected void onInitViews() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoginManager.getInstance().handleResult(requestCode, resultCode, data);
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
        recreate();
    }
}
