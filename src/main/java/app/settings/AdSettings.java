/*
 * Reads the ad settings that saveRemoteConfig stores as strings in PrefsUtil. Each getter turns
 * its string into a boolean or an int, with a fixed fallback when the key is empty or absent.
 */
package app.settings;

import android.content.Context;

import app.util.PrefsUtil;

import java.util.Map;

public class AdSettings {

	/**
	 * Any stored value other than "" or "0" counts as on, so "1" or even "false" returns true. A
	 * missing key reads as "" and returns false.
	 */
	public static boolean isGlobalAdSwitchOn(Context context) {
		// empty or 0 - ad switch off
		String adSwitch = PrefsUtil.getString(context, "GLOBAL_AD_SWITCH", "");
		if ("".equalsIgnoreCase(adSwitch) || "0".equalsIgnoreCase(adSwitch)) {
			return false;
		} else {
			return true;
		}
	}

	public static int getKeepTimeMin(Context context) {
		String keepTimeMin = PrefsUtil.getString(context, "KEEP_TIME_MIN", "");
		// A non-empty value that is not a decimal integer makes Integer.parseInt throw
		// NumberFormatException.
		return "".equalsIgnoreCase(keepTimeMin) ? 0 : Integer.parseInt(keepTimeMin);
	}

	public static int getFbpPopGuideSubsThreshold(Context context) {
		String fbpPopThr = PrefsUtil.getString(context, "FBP_POP_GUIDE_SUBS_THRESHOLD", "");
		// An empty or missing value falls back to 2 here, and to 4 in getPopRateWinThreshold,
		// rather than to 0.
		return "".equalsIgnoreCase(fbpPopThr) ? 2 : Integer.parseInt(fbpPopThr);
	}

	public static int getPopRateWinThreshold(Context context) {
		String popRateWinThr = PrefsUtil.getString(context, "POP_RATE_WIN_THRESHOLD", "");
		return "".equalsIgnoreCase(popRateWinThr) ? 4 : Integer.parseInt(popRateWinThr);
	}

	/**
	 * A key missing from configs gives null, which SharedPreferences treats as a removal, so the
	 * getters above then return their defaults.
	 */
	public static void saveRemoteConfig(Context context, Map<String, String> configs) {
		PrefsUtil.putString(context, "KEEP_TIME_MIN", configs.get("KEEP_TIME_MIN"));
		PrefsUtil.putString(context, "GLOBAL_AD_SWITCH", configs.get("GLOBAL_AD_SWITCH"));
		PrefsUtil.putString(context, "AD_TIMEOUT_MILISECOND", configs.get("AD_TIMEOUT_MILISECOND"));
		PrefsUtil.putString(context, "POP_RATE_WIN_THRESHOLD", configs.get("POP_RATE_WIN_THRESHOLD"));
		PrefsUtil.putString(context, "RECONNECT_TIME_MIN", configs.get("RECONNECT_TIME_MIN"));
		PrefsUtil.putString(context, "FBP_POP_GUIDE_SUBS_THRESHOLD", configs.get("FBP_POP_GUIDE_SUBS_THRESHOLD"));
	}
}
