/*
 * Requests a share code when the view is set up and shows the code on success. Leaving by back
 * always asks the user center to refresh and reports whether a code was made.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.core.bean.ShareCode;
import com.wellevia.global.core.net.NetApi;
import com.wellevia.global.core.net.observer.base.ScreenNetCallback;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;

/**
 * Asks the server for a share code of the user's account and shows it.
 */
public class FragmentShareCodeCreate extends BaseLanguageFragment {

    @ViewMapping(str_ID = "global_nav_bar_share_code", type = "id")
    SdkHeadTitleView mNavBar;
    @ViewMapping(str_ID = "global_share_code_text", type = "id")
    TextView mCode;

    /**
     * Set only in the success callback, and read when leaving.
     */
    private boolean mCreated;

    @Override
    protected String getLayoutId() {
        return "global_fragment_share_code";
    }

    @Override
    protected void onInitView() {
        setUpNavBar(mNavBar, "global_lib_center_share_create");
        NetApi.createShareCode(mActivity, new ScreenNetCallback<ShareCode>(mActivity, FragmentShareCodeCreate.this) {
            @Override
            protected void onSuccess(ShareCode shareCode) {
                mCreated = true;
                mCode.setText(shareCode.getShareCode());
            }
        });
    }

    /** Back to the user center, which then offers to manage the share code. */
    @Override
    public void onBackPressed() {
        Bundle bundle = getPreviousBundle();
        bundle.putBoolean(FragmentUserCenter.USER_CENTER_NEED_REFRESH, true);
        // Reports mCreated as it stands at the moment of leaving, so a request that failed or is
        // still running counts as no code.
        bundle.putBoolean(FragmentUserCenter.IS_EXIST_SHARE_CODE, mCreated);
        goBack(bundle);
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
    }
}
