/*
 * Follows the dialogs MainActivity shows on successive opens, each launchMain counting one open,
 * and the screen's other entry points: the FAQ page, the support mail dialog and the back key.
 * Dialogs are found as DialogFragments by tag, and their buttons are pressed directly.
 */
package com.pellara.sspro.ui;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.settings.StatsSettings;

import com.pellara.sspro.AppTestBase;
import com.pellara.sspro.R;
import com.pellara.sspro.ui.activity.FaqActivity;
import com.pellara.sspro.ui.activity.MainActivity;
import com.pellara.sspro.ui.activity.SubscriptionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class MainScreenTest extends AppTestBase {

    private static AlertDialog dialog(MainActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Null when no fragment has that tag, which the tests use to assert that a prompt was not
        // shown.
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    private static void click(MainActivity activity, String tag, int button) {
        dialog(activity, tag).getButton(button).performClick();
        // Drains the main looper so work queued by the handler has run before the test checks what
        // it started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void promptsFollowTheOpenCount() {
        // open 1: the battery prompt; OK asks the system for this package
        MainActivity first = launchMain();
        assertNull(dialog(first, "GuideToSubscribeFragment"));
        click(first, "BatteryOptimizeFragment", BUTTON_POSITIVE);
        // OK starts the system's battery optimisation exemption request, addressed to this
        // package.
        Intent request = shadowOf(first).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:com.pellara.sspro", request.getDataString());

        // open 2: no battery prompt; the free member is guided to the subscription page
        MainActivity second = launchMain();
        assertNull(dialog(second, "BatteryOptimizeFragment"));
        assertNull(dialog(second, "RateUsFragment"));
        click(second, "GuideToSubscribeFragment", BUTTON_POSITIVE);
        ShadowActivity.IntentForResult subscription = shadowOf(second).getNextStartedActivityForResult();
        assertEquals(101, subscription.requestCode);
        assertEquals(SubscriptionActivity.class.getName(), subscription.intent.getComponent().getClassName());

        // open 3 nothing; open 4 rate-us, where later counts a denial and it shows no more
        assertNull(dialog(launchMain(), "GuideToSubscribeFragment"));
        MainActivity fourth = launchMain();
        click(fourth, "RateUsFragment", BUTTON_NEGATIVE);
        // A single tap on later is enough to keep the prompt away on the next open.
        assertEquals(1, StatsSettings.getDenyRateTimes(fourth));
        assertNull(dialog(launchMain(), "RateUsFragment"));
    }

    @Test
    public void rateOpensTheStorePageOnce() {
        // Three counts plus the launch's own make this the fourth open, the one that shows the
        // rate prompt.
        for (int i = 0; i < 3; i++) {
            StatsSettings.incrementUserOpenTime(RuntimeEnvironment.getApplication());
        }
        MainActivity activity = launchMain();
        click(activity, "RateUsFragment", BUTTON_POSITIVE);
        // The flag is set and the store page for this package opens; the next open shows no
        // prompt.
        assertTrue(StatsSettings.isRatedUs(activity));
        assertEquals("market://details?id=com.pellara.sspro",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(dialog(launchMain(), "RateUsFragment"));
    }

    @Test
    public void faqSupportAndBackKey() {
        MainActivity activity = launchMain();
        // Once the start-up calls finish, the status line shows the stopped text.
        assertEquals(activity.getString(R.string.status_stopped), activity.statusText.getText().toString());

        activity.faqLayout.performClick();
        Intent faq = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaqActivity.class.getName(), faq.getComponent().getClassName());
        // Builds the FAQ activity from the captured intent to check that it starts.
        Robolectric.buildActivity(FaqActivity.class, faq).setup();

        activity.customerServiceIcon.performClick();
        // Polled for rather than checked once; its positive button must then open a mail composer
        // addressed to the support address.
        waitFor(() -> dialog(activity, "CustomerServiceFragment") != null);
        click(activity, "CustomerServiceFragment", BUTTON_POSITIVE);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + activity.getString(R.string.support_email), mail.getDataString());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back starts a home-category intent, which the test reads as the next started activity.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
