/*
 * Shows each installed launchable app in a list with a switch. getInstance runs before the adapter
 * is set, so the installed and picked lists the adapter reads are freshly loaded from the device
 * and the saved settings.
 */
package com.pellara.sspro.ui.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellara.sspro.R;
import com.pellara.sspro.shadowsocks.core.AppProxyManager;
import com.pellara.sspro.ui.adapter.AppManagerAdapter;

/** Installed apps with a switch each; the switched-on apps go through the VPN. */
public class AppManageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manage);
        AppProxyManager.getInstance(this);
        RecyclerView appList = findViewById(R.id.app_list);
        appList.setLayoutManager(new LinearLayoutManager(this));
        appList.setAdapter(new AppManagerAdapter());
    }
}
