/*
 * Sends the delete type from the opening bundle to the server once the user confirms. What happens
 * next depends on the current user. If the current user is a guest, the session ends. Anyone else
 * returns to the previous screen with flags asking it to refresh.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.os.Bundle;

import com.wellevia.global.base.res.ResourceConfig;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.net.NetApi;
import com.wellevia.global.core.net.observer.base.ScreenNetCallback;
import com.wellevia.global.core.startup.SessionManager;
import com.wellevia.global.core.ui.base.BaseConfirmFragment;

/**
 * Asks to confirm deleting this device's guest account; a guest who deletes their own account is
 * logged out.
 */
public class FragmentGuestDeleteHint extends BaseConfirmFragment {

    @Override
    protected void setUpView() {
        setTitle(ResourceConfig.getString(mActivity, "global_lib_guest_delete_hint"));
        setCancelListener(v -> goBack());
        setConfirmListener(v -> NetApi.deleteGuest(mActivity, getPreviousBundle().getInt("delete_type"), new ScreenNetCallback<Object>(mActivity, FragmentGuestDeleteHint.this) {
            @Override
            protected void onSuccess(Object result) {
                // Type "0" is the code that ConvertUtil maps to guest. The logout listener hears
                // "guest_delete", the screen closes, the session state is reset, and return keeps
                // the go-back path below from also running.
                if ("0".equals(SdkManager.getInstance().getCurrentUserInfo().getType())) {
                    SdkManager.getInstance().logout();
                    if (SdkManager.getInstance().getLoginListener() != null) {
                        SdkManager.getInstance().getLoginListener().onLogoutSuccess("guest_delete");
                    }
                    finishSelf();
                    SessionManager.reset();
                    return;
                }
                Bundle bundle = getPreviousBundle();
                bundle.putBoolean(FragmentUserCenter.USER_CENTER_NEED_REFRESH, true);
                // Tells the user center to refresh and to treat the guest code as no longer
                // existing.
                bundle.putBoolean(FragmentUserCenter.IS_EXIST_GUEST_CODE, false);
                goBack(bundle);
            }
        }));
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
    }
}
