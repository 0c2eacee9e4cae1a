/*
 * Lists binding rows that BindListAdapter builds from the SDK's login types, converted to the
 * server's numbers. A click takes one of four paths by type and bound state: show the inherit
 * code, say the account is already bound, open the phone bind screens, or sign in with the
 * provider and send the result to NetApi.bindThird. A successful bind updates SdkManager's user
 * info, and refresh builds a new adapter so the rows show it.
 */
package com.wellevia.global.core.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.res.ResourceConfig;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.base.utils.ToastUtil;
import com.wellevia.global.core.adapter.BindListAdapter;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.net.NetApi;
import com.wellevia.global.core.net.observer.base.ScreenNetCallback;
import com.wellevia.global.core.startup.LoginFlow;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;
import com.wellevia.global.core.utils.ConvertUtil;
import com.wellevia.global.login.LoginCallback;
import com.wellevia.global.login.LoginManager;
import com.wellevia.global.login.UserInfo2;

import java.util.ArrayList;
import java.util.List;

/**
 * The account types the user can bind, marked bound or not: binding one signs in with it (phone:
 * the phone bind screens); the migration code row shows the user's code.
 */
public class FragmentAccountBind extends BaseLanguageFragment {

    @ViewMapping(str_ID = "global_nav_bar_list", type = "id")
    SdkHeadTitleView mNavBar;
    @ViewMapping(str_ID = "global_list_recycler", type = "id")
    RecyclerView mList;

    @Override
    protected String getLayoutId() {
        return "global_fragment_list";
    }

    @Override
    protected void onInitView() {
        setUpNavBar(mNavBar, "global_lib_center_bind_account");
        mList.setLayoutManager(new LinearLayoutManager(mActivity));
        refresh();
    }

    private void refresh() {
        List<Integer> types = new ArrayList<>();
        // Each login type key becomes its server number, so the rows follow the order of
        // getLoginTypes.
        for (String key : SdkManager.getInstance().getLoginTypes()) {
            types.add(ConvertUtil.toServerLoginType(key));
        }
        // rows is final and captured by the click listener, so position indexes the same list the
        // adapter shows.
        final List<BindListAdapter.BindData> rows = BindListAdapter.buildBindList(mActivity, types);
        BindListAdapter adapter = new BindListAdapter(mActivity, rows);
        adapter.setListener((view, position, isBind) -> onClickBind(rows.get(position).bindType, isBind));
        mList.setAdapter(adapter);
    }

    private void onClickBind(final int type, boolean isBind) {
        // Type 13 is checked before the bound state, so its row always opens the inherit-code
        // dialog, whether bound or not.
        if (type == 13) {
            new AlertDialog.Builder(mActivity)
                    .setTitle(ResourceConfig.getString(mActivity, "global_lib_type_text_mcode"))
                    .setMessage(SdkManager.getInstance().getUserInfo().getInheritCode())
                    .setPositiveButton(ResourceConfig.getString(mActivity, "global_lib_ok"), null)
                    .show();
        } else if (isBind) {
            // Any other bound row only shows a hint; this screen offers no unbinding.
            ToastUtil.show(ResourceConfig.getString(mActivity, "global_lib_bound_hint"));
        } else if (type == 7) {
            // LoginFlow has already stored the new user info when onSuccess runs, so refresh shows
            // the phone as bound; a cancel changes nothing.
            LoginFlow.showPhoneBind(mActivity, new FragmentPhone.PhoneResultListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onSuccess(LoginBean loginBean) {
                    refresh();
                }
            });
        } else {
            // Other types sign in through the provider, using the key converted back from the
            // server type, and then go through the server bind.
            final String key = ConvertUtil.toThirdLoginType(type);
            LoginManager.getInstance().login(mActivity, key, new LoginCallback() {
                @Override
                public void onLoginSuccess(UserInfo2 userInfo) {
                    // The provider's account is stored first because bindThird reads it back from
                    // SdkManager.
                    LoginFlow.setThirdUserInfo(key, userInfo);
                    bindThird(type);
                }

                @Override
                public void onLoginFail(Throwable e) {
                    ToastUtil.show(ResourceConfig.getString(mActivity, "global_lib_authority_fail"));
                }

                @Override
                public void onLoginCancel() {
                    ToastUtil.show(ResourceConfig.getString(mActivity, "global_lib_bind_cancel_hint"));
                }
            });
        }
    }

    private void bindThird(int type) {
        NetApi.bindThird(mActivity, type, SdkManager.getInstance().getThirdInfo(), new ScreenNetCallback<LoginBean>(mActivity, FragmentAccountBind.this) {
            @Override
            protected void onSuccess(LoginBean loginBean) {
                // The reply's user info replaces the current one before refresh, so the list shows
                // the new binding; a failure is left to ScreenNetCallback.
                SdkManager.getInstance().setUserInfo(loginBean.getUserInfo());
                refresh();
            }
        });
    }

    /** Back to the user center, which shows the bindings anew. */
    @Override
    public void onBackPressed() {
        Bundle bundle = getPreviousBundle();
        // The flag is set even when nothing was bound, so the user center reloads after every
        // visit here.
        bundle.putBoolean(FragmentUserCenter.USER_CENTER_NEED_REFRESH, true);
        goBack(bundle);
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
    }
}
