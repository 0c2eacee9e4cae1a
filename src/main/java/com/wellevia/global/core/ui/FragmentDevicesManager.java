/*
 * Lists devices fetched from the server for one of two lists, chosen by a flag from the opening
 * bundle, and lets the user delete a row. The flag picks the title and is sent with both the list
 * request and the delete request, so both calls address the same list. Rows appear only once the
 * list arrives.
 */
package com.wellevia.global.core.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.core.adapter.DeviceAdapter;
import com.wellevia.global.core.bean.DeviceBean;
import com.wellevia.global.core.net.NetApi;
import com.wellevia.global.core.net.observer.base.ScreenNetCallback;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices the user logged in on, or ("share_code_manager") those that logged in with the
 * user's share code; another device can be deleted.
 */
public class FragmentDevicesManager extends BaseLanguageFragment {

    @ViewMapping(str_ID = "global_nav_bar_list", type = "id")
    SdkHeadTitleView mNavBar;
    @ViewMapping(str_ID = "global_list_recycler", type = "id")
    RecyclerView mList;

    /**
     * True for the share-code list; false, including when the bundle lacks the key, for the user's
     * own devices.
     */
    private boolean mShareCode;
    private List<DeviceBean> mDevices;
    private DeviceAdapter mAdapter;

    @Override
    protected String getLayoutId() {
        return "global_fragment_list";
    }

    @Override
    protected void onInitData() {
        mShareCode = getPreviousBundle().getBoolean("share_code_manager");
    }

    @Override
    protected void onInitView() {
        setUpNavBar(mNavBar, mShareCode ? "global_lib_center_share_manager" : "global_lib_center_device_manager");
        mList.setLayoutManager(new LinearLayoutManager(mActivity));
        NetApi.getDevices(mActivity, mShareCode, new ScreenNetCallback<List<DeviceBean>>(mActivity, this) {
            @Override
            protected void onSuccess(List<DeviceBean> devices) {
                // A copy of the server's list, and the list that the adapter and delete both index
                // into.
                mDevices = new ArrayList<>(devices);
                mAdapter = new DeviceAdapter(mActivity, mDevices, (view, position) -> delete(position));
                mList.setAdapter(mAdapter);
            }
        });
    }

    private void delete(final int position) {
        // The row's device id is read at the clicked position, and on success the adapter removes
        // that same position.
        NetApi.deleteDevice(mActivity, mDevices.get(position).getDeviceId(), mShareCode, new ScreenNetCallback<Object>(mActivity, this) {
            @Override
            protected void onSuccess(Object result) {
                mAdapter.removeDevice(position);
            }
        });
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
    }
}
