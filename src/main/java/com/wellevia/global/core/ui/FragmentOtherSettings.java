/*
 * Builds a list of language names from the configured language tags. A tap applies the tapped tag
 * to the SDK's screens and returns. The names are added in the same order as the tags, so a row's
 * position indexes the tag it shows.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.core.GlobalSDKUIPlatform;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Other settings: the language of the SDK's screens, one of those the config offers.
 */
public class FragmentOtherSettings extends BaseLanguageFragment {

    @ViewMapping(str_ID = "global_nav_bar_other_settings", type = "id")
    SdkHeadTitleView mNavBar;
    @ViewMapping(str_ID = "global_language_list", type = "id")
    ListView mLanguages;

    @Override
    protected String getLayoutId() {
        return "global_fragment_other_settings";
    }

    @Override
    protected void onInitView() {
        setUpNavBar(mNavBar, "global_lib_center_other_settings");
        final List<String> tags = SdkManager.getInstance().getLanguages();
        List<String> names = new ArrayList<>();
        for (String tag : tags) {
            // Each name is shown in its own language, e.g. "de" gives "Deutsch" and "fr" gives
            // "français".
            names.add(Locale.forLanguageTag(tag).getDisplayName(Locale.forLanguageTag(tag)));
        }
        mLanguages.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, names));
        mLanguages.setOnItemClickListener((parent, view, position, id) -> {
            // The language is set before goBack, so the change is made while this screen is still
            // showing.
            GlobalSDKUIPlatform.getInstance().setLanguage(mActivity, Locale.forLanguageTag(tags.get(position)));
            goBack();
        });
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
    }
}
