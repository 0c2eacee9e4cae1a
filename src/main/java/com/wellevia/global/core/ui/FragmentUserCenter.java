/*
 * Builds the account center screen for the user SdkManager reports as current: an avatar, name and
 * id header, a list of function items chosen from the user's type and feature flags, and a change
 * account button. setViews loads the user once, closing the screen if there is none, then wires
 * listeners, fills the views and records a show event. refreshView rebuilds the item list, the
 * header and a fresh adapter together. It runs again on a language change, and when a child screen
 * returns a result asking for a refresh. Item clicks are matched against the drawable ids of the
 * item icons and lead to other fragments or web pages.
 */
package com.wellevia.global.core.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.res.ResourceConfig;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.base.utils.CircleTransformation;
import com.wellevia.global.base.utils.ClickUtils;
import com.wellevia.global.base.utils.LogUtil;
import com.wellevia.global.base.utils.ScreenUtils;
import com.wellevia.global.base.utils.SharedPrefsHelper;
import com.wellevia.global.base.utils.ToastUtil;
import com.wellevia.global.core.adapter.CenterFunctionAdapter;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.channel.ChannelUtil;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.moudle.record.RecordManager;
import com.wellevia.global.core.startup.SessionManager;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;
import com.wellevia.global.core.ui.view.DividerGridItemDecoration;
import com.wellevia.global.core.utils.ConvertUtil;
import com.wellevia.global.core.utils.DeviceInfoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FragmentUserCenter extends BaseLanguageFragment {

    private static final String TAG = "---FragmentUserCenter---";
    /**
     * Together with DURATION, the number of quick header taps that isContinuousClick must see
     * before the device ids are copied.
     */
    private static final int CLICK_TIMES = 5;
    private static final long DURATION = 2000;

    @ViewMapping(type = "id",str_ID = "sdkHeadTitleView")
    SdkHeadTitleView mSdkHeadTitleView;

    @ViewMapping(type = "id",str_ID = "img_center_avatar")
    ImageView mImgCenterAvatar;

    @ViewMapping(type = "id",str_ID = "tv_center_name")
    TextView mTvCenterName;

    @ViewMapping(type = "id",str_ID = "tv_center_id")
    TextView mTvCenterId;

    @ViewMapping(type = "id",str_ID = "img_center_account_type")
    ImageView mImgCenterAccountType;

    @ViewMapping(type = "id",str_ID = "rv_center_function")
    RecyclerView mRvCenterFunction;

    @ViewMapping(type = "id",str_ID = "btn_center_change_account")
    Button mBtnCenterChangeAccount;

    /**
     * Replaced with a new list by refreshDataForRefreshView on every refresh and handed to a new
     * adapter, so items never pile up across refreshes.
     */
    private List<FunctionBean> mFunctionBeans;
    /**
     * Set in setViews and again in onFragmentResult; refreshView reads it without a null check, so
     * every caller checks it first.
     */
    private UserInfo mCurrentUserInfo;
    /**
     * Argument and result keys for the two flags below; onInitData reads them from the arguments
     * and onFragmentResult from a returned bundle.
     */
    public static final String IS_EXIST_SHARE_CODE = "isExitShareCode";
    public static final String IS_EXIST_GUEST_CODE = "isExistGuestCode";

    /**
     * These flags choose between the share manager and share create items, and decide whether the
     * guest delete item is shown.
     */
    private boolean isExitShareCode = false;
    private boolean isExistGuestAct = false;

    /**
     * A result bundle must hold true under this key for onFragmentResult to reload the user and
     * rebuild the view; any other result is ignored.
     */
    public static final String USER_CENTER_NEED_REFRESH = "user_center_need_refresh";

    @Override
    protected void refreshViewForLanguageChanged(Context appContext) {
        // With no current user, the user's views are left as they were, as on a fragment result.
        if (mCurrentUserInfo != null) {
            refreshView(appContext);
        }
        // Titles are refreshed even with no user, since they depend only on the language.
        refreshTextView(appContext);
    }

    @Override
    protected void onInitData() {
        // With no arguments both flags keep their default of false, and a missing key also reads
        // as false.
        if (getArguments() != null) {
            isExitShareCode = getArguments().getBoolean(IS_EXIST_SHARE_CODE);
            isExistGuestAct = getArguments().getBoolean(IS_EXIST_GUEST_CODE);
        }
    }

    @Override
    protected void onInitView() {
        setViews();
    }

    /**
     * Runs once from onInitView. With no current user it finishes the fragment and returns before
     * any listener is attached, so the views keep their layout defaults.
     */
    private void setViews() {
        mCurrentUserInfo = SdkManager.getInstance().getCurrentUserInfo();
        if (mCurrentUserInfo == null) {
            finishSelf();
            return;
        }
        mSdkHeadTitleView.setRightVisibility(View.VISIBLE);
        // Only the close action leaves the screen; the back arrow gets an empty handler and does
        // nothing here.
        mSdkHeadTitleView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
            }

            @Override
            public void clickNavClose() {
                goBack();
            }
        });
        // The header tap shortcut is only wired while logging is enabled; with logging off no
        // header listener is set.
        if (LogUtil.isLogEnabled()) {
            mSdkHeadTitleView.setOnClickHeaderListener(new SdkHeadTitleView.OnClickHeaderListener() {
                @Override
                public void onClickHeader() {
                    // Copies only when isContinuousClick reports CLICK_TIMES taps within DURATION.
                    if (ClickUtils.isContinuousClick(CLICK_TIMES,DURATION)) {
                        copyIDToClipboard();
                    }
                }
            });
        }
        //init views value for default
        refreshView(mActivity);
        //init some views value by onclick ways
        initOnClickAction();
        //init text view by resource and language
        refreshTextView(mActivity);
        // Recorded after the views are filled, and never when the fragment finishes early for lack
        // of a user.
        RecordManager.getInstance().recordUserCenterShow();
    }

    @Override
    protected void onFragmentResult(Bundle resultBundle) {
        super.onFragmentResult(resultBundle);
        if (resultBundle != null && resultBundle.getBoolean(USER_CENTER_NEED_REFRESH, false)) {
            LogUtil.info(TAG + "back from bind view, need and need refresh bundle=" +
                    resultBundle.toString());
            // The flags now come from the result rather than the original arguments and fall back
            // to false, so a result without them switches the share item to create and hides guest
            // delete.
            isExitShareCode = resultBundle.getBoolean(IS_EXIST_SHARE_CODE, false);
            isExistGuestAct = resultBundle.getBoolean(IS_EXIST_GUEST_CODE, false);
            // Re-read from SdkManager so the header and items follow the current user; if there is
            // none, the old views stay as they were.
            mCurrentUserInfo = SdkManager.getInstance().getCurrentUserInfo();
            if (mCurrentUserInfo != null) {
                refreshView(mActivity);
            }
        }
    }

    /**
     * refresh the view if dependence on the resource and language.
     *
     * @param appContext
     */
    private void refreshView(Context appContext) {
        // Order matters: the list must be rebuilt before setRecycleView hands it to the new
        // adapter.
        refreshDataForRefreshView();
        setUserInfoView(appContext);
        setRecycleView();
    }

    /**
     * Builds the ordered item list from the user's type. Type 18 gets only help and legal. Any
     * other type gets bind account, new guest if the channel supports guest login, device manager
     * unless the type is 0, other settings, one share item if share codes are enabled, and guest
     * delete if flagged, then help and legal. Example: type 0 with guest login supported, share
     * codes enabled and no existing code gives bind, new guest, other settings, share create,
     * help, legal.
     */
    private void refreshDataForRefreshView() {
        mFunctionBeans = new ArrayList<>();
        // parseInt throws NumberFormatException if the type is null or not a number, which stops
        // the whole refresh.
        int userType = Integer.parseInt(mCurrentUserInfo.getType());
        if (userType != 18) {
            mFunctionBeans.add(new FunctionBean(ResourceConfig.getDrawableId(mActivity,
                    "global_lib_center_bind_account"),
                    ResourceConfig.getString(mActivity, "global_lib_center_bind_account")));
            if (ChannelUtil.isGuestLoginSupported()) {
                mFunctionBeans.add(new FunctionBean(ResourceConfig.getDrawableId(mActivity,
                        "global_lib_center_new_guest"), ResourceConfig.getString(mActivity,
                        "global_lib_center_new_guest")));
            }
            if (userType != 0) {
                mFunctionBeans.add(new FunctionBean(ResourceConfig.getDrawableId(mActivity,
                        "global_lib_center_device_manager"), ResourceConfig.getString(mActivity,
                        "global_lib_center_device_manager")));
            }
            mFunctionBeans.add(new FunctionBean(ResourceConfig.getDrawableId(mActivity,
                    "global_lib_center_other_settings"), ResourceConfig.getString(mActivity,
                    "global_lib_center_other_settings")));
            if (SdkManager.getInstance().isShareCodeEnabled()) {
                // Only one of the two share items is added, depending on whether a share code
                // already exists.
                if (isExitShareCode) {
                    mFunctionBeans.add(new FunctionBean(ResourceConfig.getDrawableId(mActivity,
                            "global_lib_center_share_manager"),
                            ResourceConfig.getString(mActivity, "global_lib_center_share_manager")));
                } else {
                    mFunctionBeans.add(new FunctionBean(ResourceConfig.getDrawableId(mActivity,
                            "global_lib_center_share_create"),
                            ResourceConfig.getString(mActivity, "global_lib_center_share_create")));
                }
            }
            // delete guest account information
            if (isExistGuestAct) {
                mFunctionBeans.add(new FunctionBean(ResourceConfig.getDrawableId(mActivity,
                    "global_lib_center_guest_delete_item"),
                    ResourceConfig.getString(mActivity, "global_lib_center_guest_delete_item")));
            }
        }
        mFunctionBeans.add(new FunctionBean(ResourceConfig.getDrawableId(mActivity,
                "global_lib_center_help"), ResourceConfig.getString(mActivity,
                "global_lib_center_help")));
        mFunctionBeans.add(new FunctionBean(ResourceConfig.getDrawableId(mActivity,
                "global_lib_center_legal_item"), ResourceConfig.getString(mActivity,
                "global_lib_center_legal_item")));
        // only login phone user can see ,and change psd ,so force judge the type is phone default
        if (userType == 7) {
            boolean showChangePwdItem = !TextUtils.isEmpty(SdkManager.getInstance().getPhoneLoginInfo())
                    && !TextUtils.isEmpty(mCurrentUserInfo.getPhoneNumber())
                    && !TextUtils.isEmpty(mCurrentUserInfo.getCountryCode());
            if (showChangePwdItem) {
                mFunctionBeans.add(new FunctionBean(ResourceConfig.getDrawableId(mActivity,
                        "global_lib_center_pwd_setting"),
                        ResourceConfig.getString(mActivity, "global_lib_set_pwd_item")));
            } else {
                LogUtil.info(TAG + "login type is phone,but some info empty,don't show change pwd " +
                        "item");
            }
        }
    }


    /**
     * refresh the textview if dependence on the resource and language.
     *
     * @param appContext
     */
    private void refreshTextView(Context appContext) {
        mSdkHeadTitleView.setTitleText(ResourceConfig.getString(appContext, "global_lib_center"));
        mBtnCenterChangeAccount.setText(ResourceConfig.getString(appContext,
                "global_lib_center_change_account"));
    }

    private void setRecycleView() {
        // Two columns in landscape and one otherwise; a new layout manager and adapter are set on
        // every refresh.
        int columns = ScreenUtils.isLandscape(mActivity) ? 2 : 1;
        GridLayoutManager manager = new GridLayoutManager(mActivity, columns);
        mRvCenterFunction.setLayoutManager(manager);
        CenterFunctionAdapter adapter = new CenterFunctionAdapter(mActivity, mFunctionBeans);
        mRvCenterFunction.setAdapter(adapter);
        // the view is refreshed more than once, add the divider only the first time
        if (mRvCenterFunction.getItemDecorationCount() == 0) {
            mRvCenterFunction.addItemDecoration(new DividerGridItemDecoration(mActivity));
        }
        // The listener passes the value the adapter reports straight to setOnItemClickAction,
        // which compares it with drawable ids.
        adapter.setOnItemClickListener(new CenterFunctionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                setOnItemClickAction(position);
            }
        });
    }

    private void setUserInfoView(Context appContext) {
        // The type was already parsed in refreshDataForRefreshView, which runs first, so a bad
        // type has thrown before this point.
        int loginType = Integer.parseInt(mCurrentUserInfo.getType());
        // The account type icon is only replaced when ConvertUtil maps the type to a non-empty
        // name; otherwise the previous image stays.
        if (!TextUtils.isEmpty(ConvertUtil.getAccountTypeIcon(loginType))) {
            mImgCenterAccountType.setImageResource(ResourceConfig.getDrawableId(appContext, ConvertUtil.getAccountTypeIcon(loginType)));
        }
        // Type 0 shows the guest label followed by the uid and hides the separate id line. Other
        // types show the name, or the uid when the name is empty, and show the id line. Example:
        // an empty name with uid 42 gives a name line of 42.
        if (loginType == 0) {
            mTvCenterName.setText(String.format(Locale.getDefault(), "%s %s",
                    ResourceConfig.getString(appContext, "global_lib_guest"),
                    mCurrentUserInfo.getUid()));
            mTvCenterId.setVisibility(View.GONE);
        } else {
            String loginName = TextUtils.isEmpty(mCurrentUserInfo.getName()) ?
                    mCurrentUserInfo.getUid() : mCurrentUserInfo.getName();
            mTvCenterName.setText(loginName);
            mTvCenterId.setVisibility(View.VISIBLE);
        }
        // The id text is set in both cases, even while hidden, so it is ready if a later refresh
        // makes it visible.
        mTvCenterId.setText(String.format(Locale.getDefault(), "%s %s",
                ResourceConfig.getString(appContext, "global_lib_create_hint_id"),
                mCurrentUserInfo.getUid()));
        // The default avatar is shown while loading and when loading fails, and every image is
        // cropped to a circle.
        Glide.with(mActivity)
                .load(mCurrentUserInfo.getAvatar())
                .placeholder(ResourceConfig.getDrawableId(mActivity, "global_lib_center_avatar"))
                .error(ResourceConfig.getDrawableId(mActivity, "global_lib_center_avatar"))
                .transform(new CircleTransformation(mActivity))
                .into(mImgCenterAvatar);
    }

    /**
     * Each check is a separate if rather than an else-if, comparing the clicked value with the
     * drawable id of one item's icon, looked up by name. A match records the click where a record
     * call is present and opens the matching screen.
     */
    private void setOnItemClickAction(int position) {
        if (position == ResourceConfig.getDrawableId(mActivity, "global_lib_center_bind_account")) {
            RecordManager.getInstance().recordBindAccountClick();
            switchFragment(FragmentAccountBind.class, getArguments());
        }
        if (position == ResourceConfig.getDrawableId(mActivity, "global_lib_center_device_manager")) {
            RecordManager.getInstance().recordDeviceManagerClick();
            Bundle bundle = getPreviousBundle();
            // The device manager and share manager items open the same fragment and are told apart
            // by the share_code_manager flag in the bundle.
            bundle.putBoolean("share_code_manager", false);
            switchFragment(FragmentDevicesManager.class, bundle);
        }
        if (position == ResourceConfig.getDrawableId(mActivity, "global_lib_center_help")) {
            // to fragment for help
            RecordManager.getInstance().recordHelpClick();
            // With no help URL set, a prompt toast is shown instead of opening the web view.
            if (!TextUtils.isEmpty(SdkManager.getInstance().getHelpUrl())) {
                goToWebViewLoad(0);
            } else {
                ToastUtil.show(ResourceConfig.getString(mActivity,
                        "global_lib_warm_prompt_hint"));
            }
        }
        if (position == ResourceConfig.getDrawableId(mActivity, "global_lib_center_new_guest")) {
            // to fragment for new guest user
            RecordManager.getInstance().recordNewGuestClick();
            if (SdkManager.getInstance().getCurrentUserInfo() != null) {
                // Reads the user afresh from SdkManager; type 0 goes to FragmentEnsure and any
                // other type to FragmentCreateHint, while with no user nothing happens.
                if (Integer.parseInt(SdkManager.getInstance().getCurrentUserInfo().getType()) ==
                        0) {
                    switchFragment(FragmentEnsure.class, null);
                } else {
                    switchFragment(FragmentCreateHint.class, null);
                }
            }
        }
        if (position == ResourceConfig.getDrawableId(mActivity, "global_lib_center_legal_item")) {
            //to fragment for laws and service
            RecordManager.getInstance().recordLegalClick();
            if (!TextUtils.isEmpty(SdkManager.getInstance().getLegalUrl())) {
                goToWebViewLoad(1);
            } else {
                ToastUtil.show(ResourceConfig.getString(mActivity,
                        "global_lib_warm_prompt_hint"));
            }
        }
        if (position == ResourceConfig.getDrawableId(mActivity, "global_lib_center_other_settings")) {
            // to fragment for other settings
            RecordManager.getInstance().recordSettingsClick();
            switchFragment(FragmentOtherSettings.class, null);
        }
        if (position == ResourceConfig.getDrawableId(mActivity, "global_lib_center_share_create")) {
            // to fragment for share code
            switchFragment(FragmentShareCodeCreate.class, getArguments());
        }
        if (position == ResourceConfig.getDrawableId(mActivity, "global_lib_center_share_manager")) {
            // to fragment for manager share code
            RecordManager.getInstance().recordSettingsClick();
            Bundle bundle = getPreviousBundle();
            bundle.putBoolean("share_code_manager", true);
            switchFragment(FragmentDevicesManager.class, bundle);
        }
        if (position == ResourceConfig.getDrawableId(mActivity, "global_lib_center_guest_delete_item")) {
            //delete guest account
            if (SdkManager.getInstance().getCurrentUserInfo() != null) {
                // The click is recorded with the uid and the device ndid before the delete hint
                // screen opens with delete_type 0.
                RecordManager.getInstance().recordGuestDeleteClick(SdkManager.getInstance().getCurrentUserInfo().getUid(),
                        DeviceInfoUtils.getNdid(mActivity));
                Bundle bundle = getPreviousBundle();
                bundle.putInt("delete_type", 0);
                switchFragment(FragmentGuestDeleteHint.class, bundle);
            }
        }
        if (position == ResourceConfig.getDrawableId(mActivity, "global_lib_center_pwd_setting")) {
            //change pwd
            if (SdkManager.getInstance().getCurrentUserInfo() != null) {
                RecordManager.getInstance().recordPwdSettingClick(SdkManager.getInstance().getCurrentUserInfo().getUid());
                switchFragment(FragmentPhoneResetPwd.class, getPreviousBundle());
            }
        }
    }

    /**
     * The change account button writes the preference, logs out, and tells the login listener, if
     * any, with the ui_switch reason once logout has run. The session is reset only after the
     * fragment has finished.
     */
    private void initOnClickAction() {
        mBtnCenterChangeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //change account
                RecordManager.getInstance().recordChangeAccountClick();
                SharedPrefsHelper.put(mActivity,
                        "preference_param_show_login_token", Boolean.valueOf(true));
                SdkManager.getInstance().logout();
                if (null != SdkManager.getInstance().getLoginListener()) {
                    SdkManager.getInstance().getLoginListener().onLogoutSuccess("ui_switch");
                }
                finishSelf();
                SessionManager.reset();
            }
        });
    }

    /**
     * Type 0 selects show type 1001, used for help; any other value selects 1002, used for legal.
     */
    private void goToWebViewLoad(int type) {
        Bundle bundle = new Bundle();
        if (type == 0) {
            bundle.putInt("webview_show_type", 1001);
        } else {
            bundle.putInt("webview_show_type", 1002);
        }
        switchFragment(FragmentTitleWebView.class, bundle);
    }

    /**
     * Function name: copyIDToClipboard .
     * Description: String string = String.format("ndid:%s udid:%s", NDID, UDID) to copy to
     * clipboard.
     */
    private void copyIDToClipboard() {
        // The copied text holds the ndid and the udid, separated by two spaces. The toast is shown
        // only if a clipboard service was returned.
        ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData cipData = ClipData.newPlainText("ID", String.format("ndid:%s  udid:%s",
                DeviceInfoUtils.getNdid(mActivity), DeviceInfoUtils.getUdid(mActivity)));
        if (cmb != null) {
            cmb.setPrimaryClip(cipData);
            ToastUtil.show(ResourceConfig.getString(mActivity, "global_lib_copy_id_hint"));
        }
    }

    /**
     * One row of the function list: the drawable id of its icon, which is also the value
     * setOnItemClickAction compares against, and its localized label.
     */
    public static class FunctionBean {
        int functionImage;
        String funcText;

        FunctionBean(int functionImage, String funcText) {
            this.functionImage = functionImage;
            this.funcText = funcText;
        }

        public int getFunctionImage() {
            return functionImage;
        }

        public void setFunctionImage(int functionImage) {
            this.functionImage = functionImage;
        }

        public String getFuncText() {
            return funcText;
        }

        public void setFuncText(String funcText) {
            this.funcText = funcText;
        }
    }


    @Override
    protected String getLayoutId() {
        return "global_fragment_user_center";
    }
}
