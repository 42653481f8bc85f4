package app.settings;

import android.content.Context;

import app.util.PrefsUtil;

public class TokenSettings {
	public static String getTokenKey(Context context) {
		return PrefsUtil.getString2(context, "TOKEN_KEY", "");
	}

	public static void setTokenKey(Context context, String tokenKey) {
		PrefsUtil.putString2(context, "TOKEN_KEY", tokenKey);
	}
}
