/*
 * Gets and sets two raw strings in PrefsUtil, a proxy init flag and the in-use proxy list. Each
 * getter returns "" until its setter has stored a non-null value.
 */
package app.settings;

import android.content.Context;

import app.util.PrefsUtil;

public class ProxySettings {

	public static String getInitProxyFlag(Context context) {
		return PrefsUtil.getString(context, "INIT_PROXY_FLAG", "");
	}

	public static String getInUseProxyList(Context context) {
		return PrefsUtil.getString(context, "IN_USE_PROXY_LIST", "");
	}

	public static void setInitProxyFlag(Context context, String initProxyFlag) {
		PrefsUtil.putString(context, "INIT_PROXY_FLAG", initProxyFlag);
	}

	public static void setInUseProxyList(Context context, String inUseProxyList) {
		PrefsUtil.putString(context, "IN_USE_PROXY_LIST", inUseProxyList);
	}
}
