/*
 * A screen with one text field and a button that sends the trimmed code to NetApi.codeLogin; the
 * share_code extra set in open picks the endpoint. The listener is held in a static field that
 * open sets. A success or a back press clears it and calls it once. A failure calls onFail but
 * keeps the listener, so the player can try again and a later success or cancel still reaches it.
 */
package com.wellevia.global.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.wellevia.global.base.res.ResourceConfig;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.base.utils.ToastUtil;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.net.NetApi;
import com.wellevia.global.core.net.observer.base.ScreenNetCallback;
import com.wellevia.global.core.ui.base.BaseLanguageActivity;

/**
 * Logs in with a migration code or a share code the player enters; the listener hears the login,
 * a refusal, or the player leaving.
 */
public class ActivityMigrationCodeLogin extends BaseLanguageActivity {

    public interface MCodeLoginListener {
        void onSuccess(LoginBean loginBean);

        void onFail(int errorCode, String errorString);

        void onCancel();
    }

    private static final String EXTRA_SHARE_CODE = "share_code";
    /**
     * Static because an Intent cannot carry a listener; only one is held, so opening the screen
     * again replaces the earlier listener.
     */
    private static MCodeLoginListener sListener;

    private boolean mShareCode;

    public static void open(Activity activity, boolean shareCode, MCodeLoginListener listener) {
        sListener = listener;
        activity.startActivity(new Intent(activity, ActivityMigrationCodeLogin.class).putExtra(EXTRA_SHARE_CODE, shareCode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceConfig.getLayoutId(this, "global_activity_code_login"));
        mShareCode = getIntent().getBooleanExtra(EXTRA_SHARE_CODE, false);
        SdkHeadTitleView navBar = findViewById(ResourceConfig.getId(this, "global_nav_bar_code_login"));
        // The title follows the mode, and the back arrow runs the same path as the system back
        // key.
        navBar.setBackTitle(ResourceConfig.getString(this, mShareCode ? "global_lib_type_text_scode" : "global_lib_type_text_mcode"),
                this::onBackPressed);
        final EditText codeEdit = findViewById(ResourceConfig.getId(this, "global_edit_login_code"));
        Button login = findViewById(ResourceConfig.getId(this, "global_btn_code_login"));
        login.setOnClickListener(v -> {
            String code = codeEdit.getText().toString().trim();
            // The code is trimmed first, so one made only of spaces counts as empty and never
            // reaches the server.
            if (TextUtils.isEmpty(code)) {
                ToastUtil.show(ResourceConfig.getString(this, "global_lib_code_empty_hint"));
                return;
            }
            login(code);
        });
    }

    private void login(String code) {
        NetApi.codeLogin(this, code, mShareCode, new ScreenNetCallback<LoginBean>(this, this) {
            @Override
            protected void onError(int code, String errorMsg) {
                // super shows the unreachable-server hint for code -1; server refusals were
                // already shown by NetCallback.
                super.onError(code, errorMsg);
                if (sListener != null) {
                    sListener.onFail(code, errorMsg);
                }
            }

            @Override
            protected void onSuccess(LoginBean loginBean) {
                finish();
                // Read and cleared before the call, so a later back press cannot also report a
                // cancel.
                MCodeLoginListener listener = sListener;
                sListener = null;
                if (listener != null) {
                    listener.onSuccess(loginBean);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        MCodeLoginListener listener = sListener;
        sListener = null;
        finish();
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
        // Recreating the activity rebuilds the screen in the new language, and mShareCode is read
        // again from the same intent.
        recreate();
    }
}
