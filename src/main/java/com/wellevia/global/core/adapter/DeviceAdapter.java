/*
 * Shows a list of devices, one row per DeviceBean. Each row has the device name and an OS logo.
 * The current device shows a label; any other device shows its last-login date and a delete
 * action. Delete taps go to OnDeviceOperateListener with the row position. removeDevice drops that
 * entry from the held list and refreshes every row.
 */
package com.wellevia.global.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellevia.global.base.res.ResourceConfig;
import com.wellevia.global.base.util.TimeUtil;
import com.wellevia.global.core.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter {

    private static String logTag = "----DeviceAdapter---";
    
    private Context context;
    
    /**
     * The constructor replaces a null list with an empty one so that getItemCount can call size
     * directly.
     */
    private List<DeviceBean> deviceList;
    
    private OnDeviceOperateListener listener;
    
    /**
     * Only swaps the reference and does not call notifyDataSetChanged, so the caller must trigger
     * a refresh for the rows to change.
     */
    public void setDeviceList(List<DeviceBean> deviceList) {
        this.deviceList = deviceList;
    }

    public DeviceAdapter(Context context, List<DeviceBean> deviceList,
                         OnDeviceOperateListener listener) {
        this.context = context;
        if (deviceList == null) {
            this.deviceList = new ArrayList<>();
        } else {
            this.deviceList = deviceList;
        }
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDeviceViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
                                 int position) {
        final DeviceViewHolder holder = (DeviceViewHolder) viewHolder;
        bindViewHolder(holder, position);
    }

    public DeviceViewHolder createDeviceViewHolder(ViewGroup parent, int viewType) {
        DeviceViewHolder holder =
                new DeviceViewHolder(LayoutInflater.from(context).inflate(ResourceConfig
                    .getLayoutId(context, "global_item_device"), parent, false));
        return holder;
    }

    /**
     * Everything on the row is set in both branches because holders are recycled, so stale text,
     * logos or listeners from another device must be overwritten.
     */
    public void bindViewHolder(final DeviceViewHolder holder, final int position) {
        final DeviceBean deviceBean = deviceList.get(position);
        holder.deviceNameText.setText(deviceBean.getDeviceName());
        // osType 2 shows the Android logo and 3 the iOS logo. Other values show no logo.
        if (deviceBean.getOsType() == 2) {
            holder.osIcon.setImageResource(ResourceConfig.getDrawableId(context, "global_lib_android_logo"));
        } else if (deviceBean.getOsType() == 3) {
            holder.osIcon.setImageResource(ResourceConfig.getDrawableId(context, "global_lib_ios_logo"));
        } else {
            holder.osIcon.setImageDrawable(null);
        }
        // The current device (isSelf 1) gets no click listener. Clearing it stops a recycled
        // holder from keeping another row's delete listener.
        if (deviceBean.getIsSelf() == 1) {
            holder.lastLoginText.setVisibility(View.GONE);
            holder.operateText.setText(ResourceConfig.getString(context,
                    "global_lib_current_device"));
            holder.operateText.setOnClickListener(null);
        } else {
            holder.lastLoginText.setVisibility(View.VISIBLE);
            // The text is the last-login label, a space, then the date in MM-dd form, for example
            // the label followed by 03-15.
            holder.lastLoginText.setText(String.format("%s %s",
                    ResourceConfig.getString(context,"global_lib_last_login"),
                    TimeUtil.formatTime(deviceBean.getLastLoginTime(),"MM-dd")));
            holder.operateText.setText(ResourceConfig.getString(context,"global_lib_delete"));
            holder.operateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called without a null check, so one must be passed to the
                    // constructor. The position is the one captured at bind time.
                    listener.onClick(v,position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }

    /**
     * An inner class so the constructor can resolve view ids through the adapter's context.
     */
    class DeviceViewHolder extends RecyclerView.ViewHolder {

        TextView deviceNameText;

        ImageView osIcon;

        TextView lastLoginText;

        TextView operateText;

        public DeviceViewHolder(View itemView) {

            super(itemView);

            deviceNameText = itemView.findViewById(ResourceConfig.getViewId(context, "tv_item_device_name"));

            osIcon = itemView.findViewById(ResourceConfig.getViewId(context, "img_item_device_type"));

            lastLoginText = itemView.findViewById(ResourceConfig.getViewId(context, "tv_item_device_lastLogin"));

            operateText = itemView.findViewById(ResourceConfig.getViewId(context, "tv_item_device_operate"));
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list. notifyDataSetChanged
     * rebinds all rows, so the positions captured by click listeners match the shortened list.
     */
    public void removeDevice(int position) {
        deviceList.remove(position);
        notifyDataSetChanged();
    }

    public interface OnDeviceOperateListener {
        public void onClick(View view, int position);
    }
}
