/*
 * Keeps usage counters and flags in PrefsUtil: rating denials, app opens, a per-day and a total
 * count of ad opens, the last ad time and two flags. Today's ad count is stored as one string of
 * the form day, colon, count, so a new day starts again from zero without a separate reset step.
 */
package app.settings;

import android.content.Context;
import android.text.TextUtils;

import app.util.DateUtil;
import app.util.PrefsUtil;

import java.util.Date;

public class StatsSettings {

	public static void incrementDenyRateTimes(Context context) {
		// A missing key reads as 0, so the first call stores 1.
		int denyRateTimes = PrefsUtil.getInt(context, "STS_DENY_RATE_TIMES", 0);
		PrefsUtil.putInt(context, "STS_DENY_RATE_TIMES", ++denyRateTimes);
	}

	public static void incrementUserOpenTime(Context context) {
		int userOpenTime = PrefsUtil.getInt(context, "STS_USER_OPEN_TIME", 0);
		PrefsUtil.putInt(context, "STS_USER_OPEN_TIME", ++userOpenTime);
	}

	public static long getMinutesSinceLastAd(Context context) {
		long lastAdTime = PrefsUtil.getLong(context, "STS_LAST_AD_TIME", 0);
		// With no recorded ad the stored time is 0, so the result is the minutes since the epoch.
		// A gap of 150000 ms gives 2, because the division truncates.
		return (System.currentTimeMillis() - lastAdTime) / (60 * 1000);
	}

	public static int getTodayAdOpenTimes(Context context) {
		int adOpenTime = 0;
		String adOpenTimeStr = PrefsUtil.getString(context, "STS_AD_OPEN_TIME", "");
		String today = DateUtil.formatDateDay(new Date());
		// The count is used only when the stored day prefix equals today's yyyy-MM-dd string; an
		// entry from an earlier day reads as 0.
		if (!TextUtils.isEmpty(adOpenTimeStr) && today.equalsIgnoreCase(adOpenTimeStr.split(":")[0])) {
			adOpenTime = Integer.parseInt(adOpenTimeStr.split(":")[1]);
		}

		return adOpenTime;
	}

	public static int getDenyRateTimes(Context context) {
		return PrefsUtil.getInt(context, "STS_DENY_RATE_TIMES", 0);
	}

	public static int getUserOpenTime(Context context) {
		return PrefsUtil.getInt(context, "STS_USER_OPEN_TIME", 0);
	}

	public static boolean isBatteryOptimize(Context context) {
		return PrefsUtil.getBoolean(context, "STS_BATTERY_OPTIMIZE", false);
	}

	public static boolean isRatedUs(Context context) {
		return PrefsUtil.getBoolean(context, "STS_RATED_US_FLAG", false);
	}

	public static void setBatteryOptimize(Context context) {
		// This flag and the rated flag are only ever set to true here.
		PrefsUtil.putBoolean(context, "STS_BATTERY_OPTIMIZE", true);
	}

	public static void setRatedUs(Context context) {
		PrefsUtil.putBoolean(context, "STS_RATED_US_FLAG", true);
	}

	public static void recordAdOpen(Context context) {
		String adOpenTimeStr = PrefsUtil.getString(context, "STS_AD_OPEN_TIME", "");
		String today = DateUtil.formatDateDay(new Date());
		// Uses the same day test as getTodayAdOpenTimes. If today's entry holds count 3, it
		// becomes 4; otherwise it is replaced by today with count 1.
		if (!TextUtils.isEmpty(adOpenTimeStr) && today.equalsIgnoreCase(adOpenTimeStr.split(":")[0])) {
			int adOpenTimeSum = Integer.parseInt(adOpenTimeStr.split(":")[1]);
			PrefsUtil.putString(context, "STS_AD_OPEN_TIME", adOpenTimeStr.split(":")[0] + ":" + (++adOpenTimeSum));
		} else {
			PrefsUtil.putString(context, "STS_AD_OPEN_TIME", today + ":" + 1);
		}

		// The all-time total grows on every call, whatever the day.
		int totalAdTime = PrefsUtil.getInt(context, "STS_TOTAL_AD_OPEN_TIME", 0);
		PrefsUtil.putInt(context, "STS_TOTAL_AD_OPEN_TIME", ++totalAdTime);
	}

	public static void recordLastAdTime(Context context) {
		PrefsUtil.putLong(context, "STS_LAST_AD_TIME", System.currentTimeMillis());
	}
}
