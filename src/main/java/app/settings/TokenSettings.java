/*
 * Stores and returns the token key as a plain string in PrefsUtil, reading "" when none was set.
 */
package app.settings;

import android.content.Context;

import app.util.PrefsUtil;

public class TokenSettings {
	public static String getTokenKey(Context context) {
		return PrefsUtil.getString(context, "TOKEN_KEY", "");
	}

	public static void setTokenKey(Context context, String tokenKey) {
		PrefsUtil.putString(context, "TOKEN_KEY", tokenKey);
	}
}
