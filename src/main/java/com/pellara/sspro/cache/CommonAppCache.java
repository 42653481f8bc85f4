/*
 * Keeps a count of opens for each package and the last used package in preferences, and builds a
 * sorted list of launchable apps from them. getCommonApps takes its package set from the in-use
 * proxy list, or from DefaultApps when that list is empty. It keeps only launcher activities in
 * that set and sorts them. incrementOpenCount and saveRecentlyUsedApp feed that order.
 * getPackageNamesKey joins the sorted packages and passes them to CryptoUtil.encryptString.
 */
package com.pellara.sspro.cache;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import app.settings.ProxySettings;
import app.lib.core.config.DefaultApps;
import app.util.CryptoUtil;
import app.util.JsonUtil;
import app.util.PrefsUtil;

import com.pellara.sspro.ui.bean.CommonApp;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommonAppCache {

    private static final String COMMON_APP_OPEN_TIME = "COMMON_APP_OPEN_TIME";

    private static final String LRU_APP = "LRU_APP";

    /**
     * Read-modify-write of the whole stored map. A package seen for the first time goes from 0 to
     * 1; one already at 4 goes to 5.
     */
    public static void incrementOpenCount(Context context, String pkgName) {
        Map<String, Integer> openTimeMap = loadOpenCounts(context);
        Integer times = openTimeMap.get(pkgName);
        if (times == null) {
            times = 0;
        }
        times++;
        openTimeMap.put(pkgName, times);
        saveOpenCounts(context, openTimeMap);
    }

    /**
     * Returns a new empty HashMap when nothing is stored. Otherwise it parses the stored JSON as a
     * map from string to integer.
     */
    public static Map<String, Integer> loadOpenCounts(Context context) {
        String openTimeStr = PrefsUtil.getString(context, COMMON_APP_OPEN_TIME, "");
        if (TextUtils.isEmpty(openTimeStr)) {
            return new HashMap<>();
        }
        Type type = new TypeToken<Map<String, Integer>>() {}.getType();
        return JsonUtil.fromJson(openTimeStr, type);
    }

    public static String getPackageNamesKey(Context context) {
        List<CommonApp> appList = getCommonApps(context);
        // No apps gives an empty string, and encryption is skipped entirely.
        if (appList.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (CommonApp app : appList) {
            sb.append(",").append(app.getPackageName());
        }
        // Each name was prefixed with a comma, so substring(1) drops the leading one. For example,
        // packages a and b become ",a,b" and then "a,b".
        String packageNames = sb.substring(1);
        return CryptoUtil.encryptString(packageNames);
    }

    public static String getRecentlyUsedApp(Context context) {
        return PrefsUtil.getString(context, LRU_APP, "");
    }

    public static List<CommonApp> getCommonApps(Context context) {
        //常用程序为选择的程序
        Set<String> pkgAppsSet = new HashSet<>();
        String proxyAppList = ProxySettings.getInUseProxyList(context);
        if (!TextUtils.isEmpty(proxyAppList)) {
            // A non-empty proxy list is parsed as JSON SimpleAppInfo entries, and only their pkg
            // values are kept.
            List<SimpleAppInfo> appInfoList = JsonUtil.fromJsonList(proxyAppList, SimpleAppInfo.class);
            for (SimpleAppInfo appInfo : appInfoList) {
                pkgAppsSet.add(appInfo.pkg);
            }
        } else {
            pkgAppsSet = new HashSet<>(Arrays.asList(DefaultApps.packageNames));
        }

        Map<String, Integer> openTimeMap = loadOpenCounts(context);
        boolean hasChange = false;
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Matches every activity with MAIN and LAUNCHER. A package with two launcher activities
        // therefore yields two entries.
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(mainIntent, 0);
        String recentlyUsedApp = getRecentlyUsedApp(context);
        List<CommonApp> commonApps = new ArrayList<>(15);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            String pkgName = resolveInfo.activityInfo.packageName;
            if (!pkgAppsSet.contains(pkgName)) {
                continue; //过滤掉不是常用程序的应用
            }
            CommonApp commonApp = new CommonApp();
            commonApp.setPackageName(resolveInfo.activityInfo.packageName);
            commonApp.setIcon(resolveInfo.loadIcon(pm));
            commonApp.setLabel(resolveInfo.loadLabel(pm).toString());
            Integer openTime = openTimeMap.get(pkgName);
            // A package with no stored count keeps the open time CommonApp starts with.
            if (openTime != null) {
                commonApp.setOpenTime(openTime);
            } else {
                hasChange = true;
            }
            // Only the package last passed to saveRecentlyUsedApp is flagged. With nothing saved,
            // the stored empty string matches no package.
            commonApp.setRecentlyUse(pkgName.equals(recentlyUsedApp));
            commonApps.add(commonApp);
        }
        //处理程序列表中存在而cache中不存在的
        if (hasChange) {
            saveOpenCounts(context, openTimeMap);
        }
        // Order is the recently used app first, then higher open count, with ties broken by label
        // in String.compareTo order.
        commonApps.sort((first, second) -> {
            if (first.isRecentlyUse() && !second.isRecentlyUse()) {
                return -1; //最近使用的排在第一位
            }
            if (second.isRecentlyUse() && !first.isRecentlyUse()) {
                return 1; //最近使用的排在第一位
            }
            if (first.getOpenTime() == second.getOpenTime()) {
                return first.getLabel().compareTo(second.getLabel());
            }
            // Descending by count. For counts 5 and 2 this gives 2 - 5 = -3, so the app with 5
            // sorts first.
            return second.getOpenTime() - first.getOpenTime();
        });
        return commonApps;
    }

    public static void saveOpenCounts(Context context, Map<String, Integer> openTimeMap) {
        PrefsUtil.putString(context, COMMON_APP_OPEN_TIME, JsonUtil.toJson(openTimeMap));
    }

    public static void saveRecentlyUsedApp(Context context, String pkgName) {
        PrefsUtil.putString(context, LRU_APP, pkgName);
    }

    /**
     * Shape of one entry in the proxy list JSON; only pkg is read here. The private no-argument
     * constructor means instances made outside this class come only through reflection.
     */
    public static class SimpleAppInfo {

        private String label;
        private String pkg;

        private SimpleAppInfo() {
        }

        public String getLabel() {
            return label;
        }

        public String getPkg() {
            return pkg;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setPkg(String pkg) {
            this.pkg = pkg;
        }
    }
}
