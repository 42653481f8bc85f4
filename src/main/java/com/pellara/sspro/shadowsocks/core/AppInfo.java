/*
 * Immutable record of one app: its package name, display label and icon. The icon is null for
 * entries rebuilt from saved settings.
 */
package com.pellara.sspro.shadowsocks.core;

import android.graphics.drawable.Drawable;

/**
 * An installed app: package name, label and icon.
 */
public class AppInfo {
    /**
     * Picks and lookups compare apps by this value alone.
     */
    private final String pkgName;
    private final String appLabel;
    private final Drawable appIcon;

    public AppInfo(String pkgName, String appLabel, Drawable appIcon) {
        this.pkgName = pkgName;
        this.appLabel = appLabel;
        this.appIcon = appIcon;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }
}
