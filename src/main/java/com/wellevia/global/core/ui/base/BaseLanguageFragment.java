/*
 * On each configuration change, compares the new configuration's language with the value stored
 * under preference_param_current_language and, when LocaleUtils says they differ, asks the
 * subclass to redraw through refreshViewForLanguageChanged with a context built for the host
 * activity's locale.
 */
package com.wellevia.global.core.ui.base;

import android.content.Context;
import android.content.res.Configuration;

import com.wellevia.global.base.utils.SharedPrefsHelper;
import com.wellevia.global.base.ui.BaseFragment;
import com.wellevia.global.core.utils.LocaleUtils;

public abstract class BaseLanguageFragment extends BaseFragment {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isLanguageNeedChanged(newConfig)) {
            refreshViewForLanguageChanged(LocaleUtils.createLocaleContext(getActivity(), LocaleUtils.getLocale(getActivity())));
        }
    }


    /**
     * Check whether the system language is changed.
     * @param configuration Configuration
     * @return boolean
     */
    private boolean isLanguageNeedChanged(Configuration configuration) {
        String language = SharedPrefsHelper.getString(mActivity, "preference_param_current_language");
        return !LocaleUtils.isSameLanguage(configuration, language);
    }

    protected abstract void refreshViewForLanguageChanged(Context context);

}
