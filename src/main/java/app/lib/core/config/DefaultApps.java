package app.lib.core.config;

/**
 * Widely used apps, picked on the first start when installed.
 */
public class DefaultApps {
	public static String[] packageNames = {
			"com.google.android.youtube",
			"com.android.chrome",
			"com.google.android.gm",
			"com.google.android.apps.maps",
			"com.android.vending",
			"com.facebook.katana",
			"com.facebook.orca",
			"com.instagram.android",
			"com.whatsapp",
			"com.twitter.android",
			"org.telegram.messenger",
			"com.zhiliaoapp.musically"
	};
}
