package com.wellevia.global.core.ui.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.wellevia.global.base.utils.LogUtil;
import com.wellevia.global.base.utils.SharedPrefsHelper;
import com.wellevia.global.base.ui.BaseActivity;
import com.wellevia.global.core.utils.LocaleUtils;

import java.util.Locale;

public abstract class BaseLanguageActivity extends BaseActivity {

    private static final String TAG = "---BaseLanguageActivity---";

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the stored locale before attaching, so every resource
        // of this activity resolves in that language.
        Locale currentLocale = LocaleUtils.getLocale(newBase);
        LogUtil.info(TAG + "currentLocale : " + currentLocale.getLanguage());
        LogUtil.info(TAG + "currentLocale : " + currentLocale.getCountry());
        super.attachBaseContext(LocaleUtils.createLocaleContext(newBase, currentLocale));
        // On API 21 to 25 the locale configuration is also applied as an override. This must
        // happen here, before resources are first used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            // Android 5.0 - 7.1 上额外应用带语言的配置
            applyOverrideConfiguration(LocaleUtils.createLocaleContext(newBase, currentLocale).getResources().getConfiguration());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes only when the new configuration differs from the language saved in
        // preferences.
        if (isLanguageNeedChanged(newConfig)) {
            refreshViewForLanguageChanged(LocaleUtils.createLocaleContext(this, LocaleUtils.getLocale(this)));
        }
    }

    /**
     * Keeps the fontScale of the resources always 1.0f, ignoring the font size set by the user
     * in the system settings.
     * @return Resources resouces
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();

        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            // Any user font scale, for example 1.3, is reset to 1.0. The check skips
            // updateConfiguration on repeated calls once the value is 1.0.
            if (configuration != null && configuration.fontScale != 1.0f) {
                configuration.fontScale = 1.0f;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }

        return resources;
    }

    /**
     * Check whether the system language is changed
     * @param configuration Configuration
     * @return boolean
     */
    private boolean isLanguageNeedChanged(Configuration configuration) {
        // This is the same preference key that BaseLanguageFragment reads.
        String language = SharedPrefsHelper.getString(mContext, "preference_param_current_language");
        return !LocaleUtils.isSameLanguage(configuration, language);
    }

    /**
     * When the language changed we may need to reset the view for the new language
     * @param context
     */
    protected abstract void refreshViewForLanguageChanged(Context context);

}
