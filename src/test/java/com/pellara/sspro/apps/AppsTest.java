/*
 * Checks how picked apps move between AppManageActivity, AppProxyManager's static lists and
 * MainActivity's common-app row, using fake launchable packages installed into the Robolectric
 * package manager. Picks survive a relaunch, the row reorders on use, an empty pick set offers the
 * manager, and defaults are picked only on the first start.
 */
package com.pellara.sspro.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.pellara.sspro.AppTestBase;
import com.pellara.sspro.R;
import com.pellara.sspro.shadowsocks.core.AppProxyManager;
import com.pellara.sspro.ui.activity.AppManageActivity;
import com.pellara.sspro.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class AppsTest extends AppTestBase {
    Context app = RuntimeEnvironment.getApplication();

    /**
     * Installs a package whose main activity carries the label and a launcher filter, so it
     * resolves as a launcher entry.
     */
    void install(String pkg, String label) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    RecyclerView appManager() {
        // Builds a fresh AppManageActivity on each call, so the list shows what was saved rather
        // than the previous screen's state.
        return Robolectric.buildActivity(AppManageActivity.class).setup().get().findViewById(R.id.app_list);
    }

    @Test
    public void appManagerPicksAndKeepsChoice() {
        install("x.beta", "Beta");
        install("x.alpha", "Alpha");
        launchMain();
        RecyclerView list = appManager();
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 is Alpha, as the later checks show, though it was installed second; row 1 is
        // toggled on and then off again.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        list.getChildAt(1).performClick();

        launchMain();
        list = appManager();
        assertTrue(((Switch) list.getChildAt(0).findViewById(R.id.itemcheck)).isChecked());
        assertFalse(((Switch) list.getChildAt(1).findViewById(R.id.itemcheck)).isChecked());
        assertEquals("Alpha", AppProxyManager.proxyAppInfo.get(0).getAppLabel());
        assertEquals(1, AppProxyManager.proxyAppInfo.size());
    }

    static List<String> commonApps(MainActivity main) {
        List<String> labels = new ArrayList<>();
        main.commonApps.forEach(a -> labels.add(a.getLabel()));
        return labels;
    }

    void tap(MainActivity main, int position) {
        // A RecyclerView creates no child views until it is laid out, so it is measured and given
        // a 2000 by 200 box before getChildAt can find the row.
        main.commonAppList.measure(0, 0);
        main.commonAppList.layout(0, 0, 2000, 200);
        main.commonAppList.getChildAt(position).performClick();
        // Compared with the first entry after the tap, because the tapped app is both launched and
        // moved to the front.
        assertEquals(main.commonApps.get(0).getPackageName(), shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void commonAppsFollowPicksAndUse() {
        for (String name : new String[] {"Gamma", "Alpha", "Beta", "Delta"}) {
            install("x." + name, name);
        }
        AppProxyManager.getInstance(app);
        for (String name : new String[] {"Gamma", "Alpha", "Beta"}) {
            AppProxyManager.addProxyApp("x." + name);
        }
        MainActivity main = launchMain();
        // Starts in label order, not pick order, and Delta is absent because it was never picked;
        // tapping position 2 turns Alpha, Beta, Gamma into Gamma, Alpha, Beta, then into Beta,
        // Gamma, Alpha.
        assertEquals(List.of("Alpha", "Beta", "Gamma"), commonApps(main));
        tap(main, 2);
        assertEquals(List.of("Gamma", "Alpha", "Beta"), commonApps(main));
        tap(main, 2);
        assertEquals(List.of("Beta", "Gamma", "Alpha"), commonApps(main));
    }

    @Test
    public void emptySetTipsOpenAppManager() {
        MainActivity main = launchMain();
        assertEquals(View.VISIBLE, main.appsListTips.getVisibility());
        // While connected (2), a tap on the tips only shows a toast; while stopped (0), it opens
        // the manager with request code 102.
        main.vpnState = 2;
        main.appsListTips.performClick();
        assertEquals(main.getString(R.string.enter_app_list_tips), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        main.vpnState = 0;
        main.appsListTips.performClick();
        assertEquals(102, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void firstStartPicksInstalledDefaultsOnce() {
        install("com.whatsapp", "WhatsApp");
        install("com.android.chrome", "Chrome");
        install("x.other", "Other");
        launchMain();
        // Two of the three installed packages are in the default set; after one is removed, the
        // second launch does not add it back.
        assertEquals(2, AppProxyManager.proxyAppInfo.size());
        AppProxyManager.removeProxyApp("com.whatsapp");
        launchMain();
        assertFalse(AppProxyManager.isAppProxy("com.whatsapp"));
        assertTrue(AppProxyManager.isAppProxy("com.android.chrome"));
    }
}
