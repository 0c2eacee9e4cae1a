/*
 * Builds and shows the list of account-binding rows. buildBindList turns numeric bind types into
 * rows holding an icon, a label and the type, and drops types that lack resource names.
 * markBoundTypes then sets each row's bound flag by matching it against the current user's
 * third-party entries. The adapter inflates one row per entry, showing either a bound or an
 * unbound icon. It reports taps to OnClickBindItemListener with the row position and whether the
 * bound icon is visible. Both static helpers and the binding code read the current user from
 * SdkManager at call time.
 */
package com.wellevia.global.core.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellevia.global.base.res.ResourceConfig;
import com.wellevia.global.base.util.DrawableUtil;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BindListAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Held by reference from the caller. getItemCount treats null as an empty list.
     */
    private List<BindData> bindList;

    /**
     * Optional. Row taps do nothing while it is null.
     */
    private OnClickBindItemListener listener;

    public BindListAdapter(Context context, List<BindData> bindList) {
        this.context = context;
        this.bindList = bindList;
    }

    /**
     * Returns null when bindTypeList is null; otherwise it returns a new list in input order.
     * Types 0 and 18 are skipped, and so is any type whose icon or text name is empty. Type 13 is
     * kept only when the user's type string is "0". Example: input [0, 13, 18, 5] for a user of
     * type "1" yields at most the row for 5, and only if 5 has both names.
     */
    public static List<BindData> buildBindList(Context context, List<Integer> bindTypeList) {
        UserInfo userInfo = SdkManager.getInstance().getUserInfo();

        // With no current user there are no third-party entries, so every row ends up unbound.
        List<UserInfo.ThirdUser> thirdUsers = userInfo == null ? null : userInfo.getThirdUsers();

        List<BindData> resList = null;
        if (bindTypeList != null) {
            resList = new ArrayList<>();
            // Reused across loop passes. Every branch reassigns it, so a row built for an earlier
            // type is never added again.
            BindData bindData = null;
            for (int bindType : bindTypeList) {
                if (bindType == 18) {
                    continue;
                }

                // Both resource names must be non-empty. The names are looked up again below to
                // get the actual drawable id and string.
                if (!TextUtils.isEmpty(ConvertUtil.getTypeIconName(bindType)) &&
                        !TextUtils.isEmpty(ConvertUtil.getTypeTextName(bindType))
                        && bindType != 0) {
                    if (bindType == 13) {
                        // type 13 is only offered to users of type 0
                        if (userInfo != null && String.valueOf(0).equals(userInfo.getType())) {
                            bindData = new BindData();
                            bindData.typeDrawableId = ResourceConfig
                                    .getDrawableId(context, ConvertUtil.getTypeIconName(bindType));
                            bindData.typeText = ResourceConfig
                                    .getString(context, ConvertUtil.getTypeTextName(bindType));
                            bindData.bindType = bindType;
                        } else {
                            bindData = null;
                        }
                    } else {
                        bindData = new BindData();
                        bindData.typeDrawableId = ResourceConfig
                                .getDrawableId(context, ConvertUtil.getTypeIconName(bindType));
                        bindData.typeText = ResourceConfig.getString(context, ConvertUtil.getTypeTextName(bindType));
                        bindData.bindType = bindType;
                    }
                } else {
                    bindData = null;
                }
                if (bindData != null) {
                    resList.add(bindData);
                }
            }
        }

        // Called even when resList is null; markBoundTypes then returns null unchanged.
        return markBoundTypes(thirdUsers, resList);
    }

    /**
     * Changes the given list in place and returns that same list. It removes type-13 rows when a
     * current user exists whose type is not "0". It sets isBind when any third-party entry's type
     * parses to the row's bindType. Example: entries of type "3" and "7" mark a type-7 row bound
     * and a type-5 row unbound.
     */
    public static List<BindData> markBoundTypes(List<UserInfo.ThirdUser> thirdUsers,
            List<BindData> bindList) {
        if (bindList != null && !bindList.isEmpty()) {
            Iterator<BindData> it = bindList.iterator();

            while (it.hasNext()) {
                boolean isThirdTypeExist = false;
                BindData bindData = it.next();
                // Read again for each row. When no user is logged in, type-13 rows are not removed
                // here.
                UserInfo userInfo = SdkManager.getInstance().getUserInfo();
                if (userInfo != null && bindData.bindType == 13
                        && !String.valueOf(0)
                        .equals(userInfo.getType())) {
                    // Removing through the iterator avoids ConcurrentModificationException while
                    // looping.
                    it.remove();
                    continue;
                }

                if (thirdUsers != null && !thirdUsers.isEmpty()) {
                    for (UserInfo.ThirdUser thirdUser : thirdUsers) {
                        // Integer.parseInt throws NumberFormatException on a null or non-numeric
                        // third type, which ends the whole call.
                        if (bindData.bindType == Integer.parseInt(thirdUser.getThirdType())) {
                            isThirdTypeExist = true;
                            break;
                        }
                    }
                    bindData.isBind = isThirdTypeExist;
                } else {
                    bindData.isBind = false;
                }
            }
        }

        return bindList;
    }

    public void setListener(
            OnClickBindItemListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createBindViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindViewHolder((BindViewHolder) viewHolder, i);
    }

    /**
     * The layout is found by name at runtime. attachToRoot is false because RecyclerView attaches
     * the row itself.
     */
    public BindViewHolder createBindViewHolder(ViewGroup viewGroup, int viewType) {
        View bindItemView = LayoutInflater.from(context).inflate(ResourceConfig
                        .getLayoutId(context, "global_item_account_bind_list_view"),
                viewGroup, false);

        return new BindViewHolder(bindItemView);
    }

    public void bindViewHolder(final BindViewHolder holder, final int position) {
        final BindData bindData = bindList.get(position);

        holder.iconView.setBackground(DrawableUtil.getDrawable(context,
                bindData.typeDrawableId));

        holder.typeTextView.setText(bindData.typeText);

        // Type 13 ignores isBind. It shows as bound only when the current user has a non-empty
        // inherit code.
        if (bindData.bindType == 13) {
            final UserInfo userInfo = SdkManager.getInstance().getUserInfo();
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getInheritCode())) {
                holder.unBindIcon.setVisibility(View.GONE);
                holder.haveBindIcon.setVisibility(View.VISIBLE);
            } else {
                holder.unBindIcon.setVisibility(View.VISIBLE);
                holder.haveBindIcon.setVisibility(View.GONE);
            }
        } else {
            // Exactly one of the two status icons is left visible, and the click handler reads
            // that visibility as the bound state.
            if (bindData.isBind) {
                holder.unBindIcon.setVisibility(View.GONE);
                holder.haveBindIcon.setVisibility(View.VISIBLE);
            } else {
                holder.unBindIcon.setVisibility(View.VISIBLE);
                holder.haveBindIcon.setVisibility(View.GONE);
            }
        }

        holder.itemView.setOnClickListener(
                v -> {
                    if (listener != null) {
                        // Position is captured at bind time, the bound state is the one shown. The
                        // view passed is the bound-state icon, not the row.
                        listener
                                .onClickBindItem(holder.haveBindIcon, position, holder.haveBindIcon.getVisibility() == View.VISIBLE);
                    }
                }
        );

    }

    @Override
    public int getItemCount() {
        return bindList == null ? 0 : bindList.size();
    }

    /**
     * An inner, non-static class so its constructor can use the adapter's context to resolve view
     * ids by name.
     */
    final class BindViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;

        private TextView typeTextView;

        private ImageView haveBindIcon;

        private ImageView unBindIcon;

        private View buttonContainer;


        public BindViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(
                    ResourceConfig.getViewId(context, "global_account_bind_type_icon"));

            typeTextView = itemView.findViewById(
                    ResourceConfig.getViewId(context, "global_account_bind_type_text"));

            haveBindIcon = itemView.findViewById(
                    ResourceConfig.getViewId(context, "global_account_have_bind_img"));

            unBindIcon = itemView.findViewById(
                    ResourceConfig.getViewId(context, "global_account_un_bind_img"));

            buttonContainer = itemView.findViewById(
                    ResourceConfig.getViewId(context, "global_button_container"));
        }
    }

    /**
     * A plain mutable row model. buildBindList fills the type, icon and text, and markBoundTypes
     * later overwrites isBind.
     */
    public static class BindData {

        /**
         * A drawable resource id from ResourceConfig, turned into a Drawable through DrawableUtil
         * when the row is bound.
         */
        public int typeDrawableId;

        public String typeText;

        public boolean isBind;

        public int bindType;

        @Override
        public String toString() {
            return "BindData{" +
                    "typeDrawableId=" + typeDrawableId +
                    ", typeText='" + typeText + '\'' +
                    ", isBind=" + isBind +
                    ", bindType=" + bindType +
                    '}';
        }
    }

    /**
     * isBind carries the visibility of the bound icon at tap time, which for type 13 comes from
     * the inherit code rather than from BindData.isBind.
     */
    public interface OnClickBindItemListener {
        void onClickBindItem(View view, int position, boolean isBind);
    }
}
