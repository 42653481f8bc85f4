/*
 * Keeps two static lists: every launchable installed app except this one, sorted by label, and the
 * apps picked for the VPN. getInstance must run first, since it sets the context and fills both
 * lists. Adding checks the installed list, and both add and remove write the picked list back to
 * ProxySettings after each change. LocalVpnService reads the picked list to limit the VPN to those
 * apps.
 */
package com.pellara.sspro.shadowsocks.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import app.settings.ProxySettings;
import app.util.JsonUtil;

import com.pellara.sspro.cache.CommonAppCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lists the installed launchable apps and keeps the set of apps picked to go through the VPN, saved
 * in ProxySettings as a JSON list of {label, pkg}. Each getInstance scans the apps and loads the
 * picked set again.
 */
public class AppProxyManager {
    /**
     * True from API 21, the level at which VpnService can limit its traffic to chosen apps.
     */
    public static boolean isLollipopOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    public static List<AppInfo> mlistAppInfo = new ArrayList<>();

    public static List<AppInfo> proxyAppInfo = new ArrayList<>();

    /**
     * Holds no state of its own; all the data lives in the static fields.
     */
    private static AppProxyManager instance;

    private static Context appContext;

    public static AppProxyManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppProxyManager();
        }
        // Replaced on every call with the application context, which outlives any activity passed
        // in.
        appContext = context.getApplicationContext();
        loadApps();
        loadProxyApps();
        return instance;
    }

    private static void loadApps() {
        PackageManager pm = appContext.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        Set<String> seen = new HashSet<>();
        // Seeded with this package so the app never lists itself. A package with several launcher
        // activities is added once, with the label and icon of its first match.
        seen.add(appContext.getPackageName());
        List<AppInfo> apps = new ArrayList<>();
        for (ResolveInfo resolveInfo : pm.queryIntentActivities(mainIntent, 0)) {
            String pkgName = resolveInfo.activityInfo.packageName;
            if (seen.add(pkgName)) {
                apps.add(new AppInfo(pkgName, resolveInfo.loadLabel(pm).toString(), resolveInfo.loadIcon(pm)));
            }
        }
        // Case-insensitive by label, so "apple" sorts before "Browser".
        apps.sort((first, second) -> first.getAppLabel().compareToIgnoreCase(second.getAppLabel()));
        // A new list is swapped in rather than the old one being cleared and refilled, so a reader
        // holding the old list sees it unchanged.
        mlistAppInfo = apps;
    }

    private static void loadProxyApps() {
        List<AppInfo> apps = new ArrayList<>();
        String json = ProxySettings.getInUseProxyList(appContext);
        if (!TextUtils.isEmpty(json)) {
            // Rebuilt entries carry a null icon, so callers cannot rely on getAppIcon for picked
            // apps.
            for (CommonAppCache.SimpleAppInfo app : JsonUtil.fromJsonList(json, CommonAppCache.SimpleAppInfo.class)) {
                apps.add(new AppInfo(app.getPkg(), app.getLabel(), null));
            }
        }
        // An empty or missing setting gives an empty list.
        proxyAppInfo = apps;
    }

    /**
     * Each entry is written with the keys label and pkg, the same JSON shape that loadProxyApps
     * parses back.
     */
    private static void saveProxyApps() {
        List<Map<String, String>> list = new ArrayList<>();
        for (AppInfo app : proxyAppInfo) {
            Map<String, String> item = new HashMap<>();
            item.put("label", app.getAppLabel());
            item.put("pkg", app.getPkgName());
            list.add(item);
        }
        ProxySettings.setInUseProxyList(appContext, JsonUtil.toJson(list));
    }

    /**
     * Linear scan by package name over the picked list.
     */
    public static boolean isAppProxy(String pkg) {
        for (AppInfo app : proxyAppInfo) {
            if (app.getPkgName().equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    /** Picks an installed app; other packages are left out. */
    public static void addProxyApp(String pkg) {
        // An app that is already picked is not added twice, so repeated calls, such as
        // InitManager's, do nothing.
        if (isAppProxy(pkg)) {
            return;
        }
        for (AppInfo app : mlistAppInfo) {
            if (app.getPkgName().equals(pkg)) {
                proxyAppInfo.add(app);
                saveProxyApps();
                return;
            }
        }
    }

    public static void removeProxyApp(String pkg) {
        // Saves even when nothing matched, which rewrites the same list.
        proxyAppInfo.removeIf(app -> app.getPkgName().equals(pkg));
        saveProxyApps();
    }
}
