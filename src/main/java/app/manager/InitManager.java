/*
 * Runs only once per install: unless ProxySettings already holds the init flag, it adds each
 * listed default package that is installed to the VPN's picked apps, then sets the flag so later
 * calls return at once.
 */
package app.manager;

import android.content.Context;
import android.text.TextUtils;

import app.lib.core.config.DefaultApps;
import app.settings.ProxySettings;

import com.pellara.sspro.shadowsocks.core.AppProxyManager;

/**
 * On the first start, picks the installed default apps for the VPN.
 */
public class InitManager {
	private static final InitManager instance = new InitManager();

	public static InitManager getInstance() {
		return instance;
	}

	public void init(Context context) {
		if (!TextUtils.isEmpty(ProxySettings.getInitProxyFlag(context))) {
			return;
		}
		// Loads the installed-app list first, because addProxyApp only picks packages found there.
		AppProxyManager.getInstance(context);
		for (String pkg : DefaultApps.packageNames) {
			AppProxyManager.addProxyApp(pkg);
		}
		ProxySettings.setInitProxyFlag(context, "1");
	}
}
