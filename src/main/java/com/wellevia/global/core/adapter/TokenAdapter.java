/*
 * Lists stored accounts as rows, each with a type icon, a display name and a last-login date. The
 * first row carries a marker icon until any delete button is tapped. Row taps and delete taps are
 * forwarded by position to OnTokenActionListener. The adapter itself never changes the accounts
 * list.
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
import com.wellevia.global.base.util.TimeUtil;
import com.wellevia.global.core.db.AccountInfo;
import com.wellevia.global.core.utils.ConvertUtil;

import java.util.List;
import java.util.Locale;

public class TokenAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Held by reference and not null-checked, so the constructor needs a non-null list for
     * getItemCount and binding.
     */
    private List<AccountInfo> accounts;

    private OnTokenActionListener onTokenActionListener;

    /**
     * Starts true so that row 0 shows the marker. The first delete tap sets it false, and nothing
     * sets it back.
     */
    private boolean showFirstMarker = true;

    public TokenAdapter(Context context, List<AccountInfo> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    public void setListener(OnTokenActionListener onTokenActionListener) {
        this.onTokenActionListener = onTokenActionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return createTokenViewHolder(viewGroup, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
            int position) {
        bindViewHolder((TokenViewHolder) holder, position);
    }

    public TokenViewHolder createTokenViewHolder(ViewGroup viewGroup, int position) {
        View itemView = LayoutInflater.from(context).inflate(ResourceConfig
                .getLayoutId(context, "global_item_token"), viewGroup, false);
        return new TokenViewHolder(itemView);
    }

    public void bindViewHolder(final TokenViewHolder holder,
                               final int position) {
        // Only position 0 can show the marker. Clearing the flag takes effect the next time rows
        // are bound, not at once.
        holder.commonIcon.setVisibility(showFirstMarker && position == 0 ? View.VISIBLE : View.GONE);
        // Type-0 accounts show the guest label, a space, then the uid. Other types show the name,
        // or the uid when the name is empty.
        if (accounts.get(position).getType() == 0) {
            holder.nameText.setText(String
                    .format(Locale
                            .getDefault(), "%s %s", ResourceConfig
                            .getString(context, "global_lib_guest"), accounts
                            .get(position)
                            .getUid()));
        } else {
            String text = TextUtils.isEmpty(accounts.get(position).getName()) ? accounts.get(
                    position).getUid() : accounts.get(position).getName();
            holder.nameText.setText(text);
        }
        String time = String.format(Locale.getDefault(), "%s %s",
                ResourceConfig.getString(context, "global_lib_last_login"),
                TimeUtil.formatTime(accounts.get(position).getLastLoginTime(), "MM-dd"));
        holder.timeText.setText(time);
        // setImageResource runs only when the type has an icon name. Otherwise the holder's
        // current image is left unchanged.
        if (!TextUtils.isEmpty(ConvertUtil.getTypeIconName(accounts.get(position).getType()))) {
            holder.typeIcon.setImageResource(ResourceConfig
                    .getDrawableId(context, ConvertUtil.getTypeIconName(accounts.get(position).getType())));
        }

        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is used without a null check, so setListener must be called before
                // any tap. The marker flag is cleared after the callback returns.
                onTokenActionListener.onDeleteClick(position);
                showFirstMarker = false;
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the delete handler, this passes the position captured when the row was
                // bound.
                onTokenActionListener.onItemClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    class TokenViewHolder extends RecyclerView.ViewHolder {

        ImageView typeIcon;

        TextView nameText;

        TextView timeText;

        ImageView commonIcon;

        ImageView deleteIcon;

        public TokenViewHolder(View itemView) {

            super(itemView);

            typeIcon = itemView.findViewById(ResourceConfig.getViewId(context, "img_item_token_type"));

            nameText = itemView.findViewById(ResourceConfig.getViewId(context, "tv_item_token_name"));

            timeText = itemView.findViewById(ResourceConfig.getViewId(context, "tv_item_token_time"));

            commonIcon = itemView.findViewById(ResourceConfig.getViewId(context, "img_item_token_common"));

            deleteIcon = itemView.findViewById(ResourceConfig.getViewId(context, "img_item_token_delete"));
        }
    }

    public interface OnTokenActionListener {

        public void onDeleteClick(int position);

        public void onItemClick(int position);
    }
}
