/*
 * Shows the user center's functions in a RecyclerView, one row per FunctionBean. Each row inflates
 * a layout and finds its views by resource name through ResourceConfig. On a click the row passes
 * the item's drawable id to the listener. The adapter keeps the list it was given, not a copy, so
 * later changes to that list show once the adapter is notified.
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
import com.wellevia.global.core.ui.FragmentUserCenter;

import java.util.List;

/**
 * The user center's grid of functions; a click hands on the item's drawable id, which names the
 * function.
 */
public class CenterFunctionAdapter extends RecyclerView.Adapter<CenterFunctionAdapter.FunctionViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int functionImage);
    }

    private final Context context;
    private final List<FragmentUserCenter.FunctionBean> functions;
    /**
     * May stay null; clicks are ignored until a listener is set, and one set after binding still
     * receives clicks because the field is read at click time.
     */
    private OnItemClickListener listener;

    public CenterFunctionAdapter(Context context, List<FragmentUserCenter.FunctionBean> functions) {
        this.context = context;
        this.functions = functions;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public FunctionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new FunctionViewHolder(LayoutInflater.from(context).inflate(
                ResourceConfig.getLayoutId(context, "global_item_center_function"), parent, false));
    }

    @Override
    public void onBindViewHolder(FunctionViewHolder holder, int position) {
        final FragmentUserCenter.FunctionBean bean = functions.get(position);
        holder.icon.setImageResource(bean.getFunctionImage());
        holder.text.setText(bean.getFuncText());
        // The lambda holds the bean bound at this position, and rebinding the row replaces the
        // listener, so a recycled row never reports its old item.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(bean.getFunctionImage());
            }
        });
    }

    @Override
    public int getItemCount() {
        return functions.size();
    }

    static class FunctionViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView text;

        FunctionViewHolder(View itemView) {
            super(itemView);
            // Both view ids are looked up by name once per holder, not on every bind.
            icon = itemView.findViewById(ResourceConfig.getViewId(itemView.getContext(), "global_center_function_icon"));
            text = itemView.findViewById(ResourceConfig.getViewId(itemView.getContext(), "global_center_function_text"));
        }
    }
}
