/*
 * Checks SubscriptionActivity under Robolectric. A stored token becomes the order number. Clicking
 * a plan layout switches the product id, price, check marks and background together. A click while
 * orderInProgress is set only shows a toast and keeps the plan. The unsubscribe text opens its
 * help dialog. The test reads the activity's fields directly, so it depends on their names and
 * visibility.
 */
package com.pellara.sspro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import app.settings.TokenSettings;

import com.pellara.sspro.R;
import com.pellara.sspro.ui.activity.SubscriptionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionScreenTest {

    /**
     * With annual false, expects the monthly id, $0.99, only the monthly check mark visible and
     * the plain bg_set background on the annual layout.
     */
    private static void assertPlan(SubscriptionActivity activity, boolean annual) {
        assertEquals(annual ? "backcnpro_annual_subscription" : "backcnpro_monthly_subscription", activity.productId);
        assertEquals(annual ? "$49.9" : "$0.99", activity.priceText.getText().toString());
        assertEquals(annual, activity.annualHook.getVisibility() == View.VISIBLE);
        assertEquals(!annual, activity.monthlyHook.getVisibility() == View.VISIBLE);
        assertEquals(annual ? R.drawable.bg_set_filled : R.drawable.bg_set,
                shadowOf(activity.annualSetLayout.getBackground()).getCreatedFromResId());
    }

    @Test
    public void plansSwitchAndUnsubscribeHelpOpens() {
        // The token is set before setup(), so that by the time the activity has been created and
        // resumed, orderNo can hold it.
        TokenSettings.setTokenKey(RuntimeEnvironment.getApplication(), "token-1");
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // orders are uploaded with the member's token
        assertEquals("token-1", activity.orderNo);
        assertPlan(activity, true);
        activity.monthlySetLayout.performClick();
        assertPlan(activity, false);
        activity.annualSetLayout.performClick();
        assertPlan(activity, true);

        // while an order runs the plan stays
        activity.orderInProgress.set(true);
        activity.monthlySetLayout.performClick();
        assertEquals(activity.getString(R.string.forbidden_tips_1), ShadowToast.getTextOfLatestToast());
        assertPlan(activity, true);

        activity.unsubscribeText.performClick();
        // The help dialog is committed through the main looper, so the looper is idled before the
        // fragment is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment help = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("HowToUnsubscribeFragment");
        assertTrue(help.getDialog().isShowing());
    }
}
