/*
 * Checks whether this package is exempt from the system's battery optimizations, and opens the
 * system prompt that asks for that exemption.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

public class BatteryUtil {

	/**
	 * Below Android M (API 23) there are no battery optimizations to ignore, so the answer is
	 * true; a missing PowerManager counts as not ignoring.
	 */
	public static boolean isIgnoringBatteryOptimizations(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
	}

	/** Asks the system to let this package ignore battery optimizations. */
	public static void requestIgnoreBatteryOptimizations(Context context) {
		Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
		intent.setData(Uri.parse("package:" + context.getPackageName()));
		context.startActivity(intent);
	}
}
