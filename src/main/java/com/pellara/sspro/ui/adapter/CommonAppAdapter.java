/*
 * Shows a list of CommonApp icons and forwards each row tap to a single ItemClickListener as
 * (view, position). The adapter keeps the list reference it was given, so changes made to that
 * list appear on the next bind. setItemClickListener has to be called before any tap, because
 * dispatchItemClick calls the listener without a null check.
 */
package com.pellara.sspro.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pellara.sspro.R;
import com.pellara.sspro.ui.bean.CommonApp;

import java.util.List;

public class CommonAppAdapter extends RecyclerView.Adapter<CommonAppAdapter.CommonAppViewHolder> {
    public List<CommonApp> apps;
    public ItemClickListener listener;
    public LayoutInflater inflater;

    public CommonAppAdapter(Context context, List<CommonApp> apps) {
        this.apps = apps;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull CommonAppViewHolder holder, final int position) {
        CommonAppViewHolder.getIconView(holder).setImageDrawable(apps.get(position).getIcon());
        holder.itemView.setOnClickListener((View v) -> {
            dispatchItemClick(position, v);
        });
    }

    @NonNull
    @Override
    public CommonAppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_common_app, parent, false);
        return new CommonAppViewHolder(view);
    }

    public void setItemClickListener(ItemClickListener clickListener) {
        listener = clickListener;
    }

    /**
     * Swaps the argument order to match ItemClickListener's (view, position).
     */
    private void dispatchItemClick(int position, View view) {
        listener.onItemClick(view, position);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }

    public static class CommonAppViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;

        public CommonAppViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.common_app);
        }

        /**
         * Static accessor for the holder's icon view, used by onBindViewHolder.
         */
        public static ImageView getIconView(CommonAppViewHolder instance) {
            return instance.iconView;
        }
    }
}
