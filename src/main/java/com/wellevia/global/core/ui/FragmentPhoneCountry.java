/*
 * Fills a list from a string array resource. A tap writes the tapped entry into the opening
 * screen's bundle and returns with it.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;

/**
 * Picks a country calling code; it goes back with it under "country_code".
 */
public class FragmentPhoneCountry extends BaseLanguageFragment {

    @ViewMapping(str_ID = "global_nav_bar_country", type = "id")
    SdkHeadTitleView mNavBar;
    @ViewMapping(str_ID = "global_country_list", type = "id")
    ListView mCountryList;

    @Override
    protected String getLayoutId() {
        return "global_fragment_phone_country";
    }

    @Override
    protected void onInitView() {
        setUpNavBar(mNavBar, "global_lib_country_title");
        // The array is looked up by name at run time; if no array of that name exists,
        // getIdentifier returns 0 and getStringArray throws Resources.NotFoundException.
        final String[] codes = mActivity.getResources().getStringArray(
                mActivity.getResources().getIdentifier("global_country_calling_codes", "array", mActivity.getPackageName()));
        mCountryList.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, codes));
        mCountryList.setOnItemClickListener((parent, view, position, id) -> {
            Bundle bundle = getPreviousBundle();
            // The adapter shows this same array, so the row position indexes the code that was
            // tapped.
            bundle.putString("country_code", codes[position]);
            goBack(bundle);
        });
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
    }
}
