/*
 * Builds the login screen at run time: one button per configured login key, then an optional list
 * of saved accounts. Every button, and every tap on a saved account, goes through one dispatcher.
 * That dispatcher sends four keys to their own flows and all others to third-party auth with the
 * key's server type. The close button and the back key both report a cancel to the login callback
 * and close the screen.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.res.ResourceConfig;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.base.utils.SharedPrefsHelper;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.adapter.TokenAdapter;
import com.wellevia.global.core.channel.ChannelUtil;
import com.wellevia.global.core.db.AccountInfo;
import com.wellevia.global.core.db.DbManager;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.ui.base.BaseLoginFragment;
import com.wellevia.global.core.utils.ConvertUtil;

import java.util.List;

/**
 * The SDK's login screen: a button for each login type the config allows and, after a change of
 * account, the accounts saved on this device. Leaving it cancels the login.
 */
public class FragmentLogin extends BaseLoginFragment {

    @ViewMapping(str_ID = "global_nav_bar_login", type = "id")
    SdkHeadTitleView mNavBar;
    @ViewMapping(str_ID = "global_login_types", type = "id")
    LinearLayout mLoginTypes;
    @ViewMapping(str_ID = "global_login_tokens", type = "id")
    RecyclerView mTokens;

    @Override
    protected String getLayoutId() {
        return "global_fragment_login";
    }

    @Override
    protected void onInitView() {
        mNavBar.setTitleText(ResourceConfig.getString(mActivity, "global_lib_login"));
        mNavBar.setRightVisibility(View.VISIBLE);
        // The back arrow does nothing here; only close leaves, through the same cancel path as the
        // back key.
        mNavBar.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
            }

            @Override
            public void clickNavClose() {
                onBackPressed();
            }
        });
        for (final String key : SdkManager.getInstance().getLoginTypes()) {
            // Guest is left out when the channel does not support it, even if the config lists it.
            if ("guest".equals(key) && !ChannelUtil.isGuestLoginSupported()) {
                continue;
            }
            Button button = new Button(mActivity);
            button.setId(ResourceConfig.getId(mActivity, "global_login_type_" + key));
            // The text resource comes from a round trip through the server type, e.g. "phone"
            // becomes 7 and then the name global_lib_type_text_phone.
            button.setText(ResourceConfig.getString(mActivity, ConvertUtil.getTypeTextName(ConvertUtil.toServerLoginType(key))));
            button.setOnClickListener(v -> login(key));
            mLoginTypes.addView(button);
        }
        final List<AccountInfo> accounts = DbManager.getInstance().getAccounts();
        // The saved-account list shows only when the preference is on and at least one account is
        // stored; otherwise it is hidden and no adapter is set.
        if (!SharedPrefsHelper.getBoolean(mActivity, "preference_param_show_login_token") || accounts.isEmpty()) {
            mTokens.setVisibility(View.GONE);
            return;
        }
        final TokenAdapter adapter = new TokenAdapter(mActivity, accounts);
        adapter.setListener(new TokenAdapter.OnTokenActionListener() {
            @Override
            public void onDeleteClick(int position) {
                // The entry leaves the list that the adapter was built on, and is deleted from the
                // database by its uid; then the whole list is redrawn.
                DbManager.getInstance().deleteAccount(accounts.remove(position).getUid());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onItemClick(int position) {
                // The stored server type is turned back into a key, so a saved account logs in
                // through the same flow as its button.
                login(ConvertUtil.toThirdLoginType(accounts.get(position).getType()));
            }
        });
        mTokens.setLayoutManager(new LinearLayoutManager(mActivity));
        mTokens.setAdapter(adapter);
    }

    private void login(String key) {
        switch (key) {
            case "guest":
                guestLogin(mActivity, this);
                break;
            case "phone":
                phoneLogin(mActivity);
                break;
            case "mcode":
                migrationCodeLogin(mActivity);
                break;
            case "scode":
                shareCodeLogin(mActivity);
                break;
            default:
                thirdAuth(mActivity, this, ConvertUtil.toServerLoginType(key));
        }
    }

    @Override
    public void onBackPressed() {
        IGlobalSdkAPICallback.ILoginCallback callback = SdkManager.getInstance().getLoginCallback();
        if (callback != null) {
            callback.onLoginCancel();
        }
        finishSelf();
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
    }
}
