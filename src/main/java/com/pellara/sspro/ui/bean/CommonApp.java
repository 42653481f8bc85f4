/*
 * Mutable holder for one entry of the main screen's app list: package name, icon, label, an
 * openTime value and a recently-used flag, each set through its own setter.
 */
package com.pellara.sspro.ui.bean;

import android.graphics.drawable.Drawable;

/** An app on the main screen's common app list. */
public class CommonApp {
    /**
     * Until set, the references are null, openTime is 0 and recentlyUse is false.
     */
    private String packageName;
    private Drawable icon;
    private String label;
    private int openTime;
    private boolean recentlyUse;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getOpenTime() {
        return openTime;
    }

    public void setOpenTime(int openTime) {
        this.openTime = openTime;
    }

    public boolean isRecentlyUse() {
        return recentlyUse;
    }

    public void setRecentlyUse(boolean recentlyUse) {
        this.recentlyUse = recentlyUse;
    }
}
