/*
 * Shows every entry of AppProxyManager.mlistAppInfo as a row with the app's icon and a switch
 * labelled with the app's label. Binding and counting read that shared static list directly, so
 * the adapter keeps no copy and must be notified when the list changes. Tapping a row toggles that
 * app's package in AppProxyManager's proxy set. a(int) returns the label for a row.
 */
package com.pellara.sspro.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import b.b.a.g;

import com.pellara.sspro.R;
import com.pellara.sspro.shadowsocks.core.AppInfo;
import com.pellara.sspro.shadowsocks.core.AppProxyManager;

public class AppManagerAdapter extends RecyclerView.Adapter<AppManagerAdapter.AppViewHolder> implements g {
    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View appItem = inflater.inflate(R.layout.item_app, parent, false);
        return new AppViewHolder(appItem);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        AppInfo item = AppProxyManager.mlistAppInfo.get(position);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return AppProxyManager.mlistAppInfo.size();
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppInfo appInfo;
        public ImageView iconView;
        public Switch checkSwitch;
        /**
         * Taken from isAppProxy at bind time; onClick flips it instead of asking again, so it
         * matches the manager only while this holder does the toggling.
         */
        public Boolean proxied = false;

        public AppViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.itemicon);
            checkSwitch = itemView.findViewById(R.id.itemcheck);
            // The listener is on the whole row, so a tap anywhere drives the toggle, and the
            // switch is set by code in both branches.
            itemView.setOnClickListener(this);
        }

        public void bind(AppInfo app) {
            appInfo = app;
            proxied = AppProxyManager.isAppProxy(app.getPkgName());
            iconView.setImageDrawable(app.getAppIcon());
            checkSwitch.setText(app.getAppLabel());
            checkSwitch.setChecked(proxied);
        }

        @Override
        public void onClick(View v) {
            if (proxied) {
                AppProxyManager.removeProxyApp(appInfo.getPkgName());
                checkSwitch.setChecked(false);
            } else {
                // getInstance with the row's context runs only before an add; the remove path does
                // not call it.
                AppProxyManager.getInstance(v.getContext());
                AppProxyManager.addProxyApp(appInfo.getPkgName());
                checkSwitch.setChecked(true);
            }
            proxied = !proxied;
        }
    }

    /**
     * Reads the same list as onBindViewHolder, so the label matches what the row at that position
     * shows.
     */
    @Override
    public String a(int position) {
        return AppProxyManager.mlistAppInfo.get(position).getAppLabel();
    }
}
