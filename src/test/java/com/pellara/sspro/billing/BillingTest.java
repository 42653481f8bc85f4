/*
 * Exercises the subscription and ad gates of MainActivity, with e_2 and RewardedAd static state
 * cleared around each test. Payment runs through SubscriptionActivity's pay button and ends in a
 * toast, plus an order on the stub server when bought. The ad gate is hit on the third open, where
 * a switch tap goes through a watch-ad dialog unless today's ad maximum is reached.
 */
package com.pellara.sspro.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.settings.StatsSettings;
import b.a.a.a.e_2;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.pellara.sspro.AppTestBase;
import com.pellara.sspro.R;
import com.pellara.sspro.ui.activity.MainActivity;
import com.pellara.sspro.ui.activity.SubscriptionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BillingTest extends AppTestBase {
    /**
     * An unacknowledged annual purchase record, used both as what the store returns and as the
     * order text the server must receive.
     */
    static final String JSON = "{\"orderId\":\"GPA.1\",\"productId\":\"backcnpro_annual_subscription\","
            + "\"purchaseToken\":\"tok-1\",\"purchaseState\":1,\"acknowledged\":false}";

    Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before and after each test, so static state set by one test never reaches the next.
     */
    @Before
    @After
    public void resetStores() {
        e_2.reset();
        RewardedAd.failNextLoad = false;
    }

    static SubscriptionActivity openSubscription(MainActivity main) {
        main.findViewById(R.id.id_subscription).performClick();
        // The subscription screen is launched for a result, so its intent is captured and the
        // activity is built from it by hand.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        SubscriptionActivity sub = Robolectric.buildActivity(SubscriptionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return sub;
    }

    static void pay(SubscriptionActivity sub, int toast) {
        sub.payButton.performClick();
        // Waits until no order is in progress; the hint shown while ordering must then be hidden
        // again.
        waitFor(() -> !sub.orderInProgress.get());
        assertEquals(View.INVISIBLE, sub.createOrderTips.getVisibility());
        assertEquals(sub.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payRefusedCancelledThenSubscribed() throws Exception {
        MainActivity main = launchMain();
        e_2.ready = false;
        pay(openSubscription(main), R.string.subs_tip_not_support);

        e_2.ready = true;
        SubscriptionActivity sub = openSubscription(main);
        pay(sub, R.string.subs_tip_user_cancel);
        assertFalse(api.orders().contains(JSON));

        e_2.setNextFlowAnswer(0, new Purchase(JSON));
        pay(sub, R.string.subs_tip_success);
        waitFor(() -> e_2.store.get(0).e() && api.orders().contains(JSON));
        sub.onBackPressed();
        ShadowActivity result = shadowOf(sub);
        // The subscription screen's result is fed back to main by hand, after which main shows the
        // mt_5 text as its expiry line.
        shadowOf(main).receiveResult(new Intent(main, SubscriptionActivity.class), result.getResultCode(),
                result.getResultIntent());
        assertEquals(main.getString(R.string.mt_5), main.expDateText.getText().toString());
    }

    @Test
    public void ownedPurchasesAcknowledgedAtStart() throws Exception {
        launchMain();
        e_2.store.add(new Purchase(JSON));
        // A purchase already in the store before the second launch is handled at start-up without
        // any pay tap.
        launchMain();
        waitFor(() -> e_2.store.get(0).e() && api.orders().contains(JSON));
    }

    /**
     * Each launch counts one open, so two extra counts make this launchMain the third open.
     */
    static MainActivity launchAtThirdOpen(Context app) {
        StatsSettings.incrementUserOpenTime(app);
        StatsSettings.incrementUserOpenTime(app);
        return launchMain();
    }

    static void watchAd(MainActivity main) {
        main.switchView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.watch_ad).performClick();
        waitFor(() -> main.vpnState == 1);
        // 1985 is the request code the connect path starts an activity with.
        assertEquals(1985, shadowOf(main).getNextStartedActivityForResult().requestCode);
        main.switchView.performClick();
    }

    @Test
    public void adGateFailedLoadThenWatched() {
        MainActivity main = launchAtThirdOpen(app);
        RewardedAd.failNextLoad = true;
        watchAd(main);
        // A failed ad load still lets the connection start, but no ad is recorded.
        assertEquals(0, StatsSettings.getTodayAdOpenTimes(main));

        watchAd(main);
        assertEquals(1, StatsSettings.getTodayAdOpenTimes(main));
        assertTrue(StatsSettings.getMinutesSinceLastAd(main) < 1);
    }

    @Test
    public void dailyMaximumConnectsWithoutDialog() {
        // Five ads today reach the daily maximum, so the tap connects straight away without the
        // choose dialog.
        for (int i = 0; i < 5; i++) {
            StatsSettings.recordAdOpen(app);
        }
        MainActivity main = launchAtThirdOpen(app);
        main.switchView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("ChooseFragment"));
        assertEquals(1, main.vpnState);
        assertEquals(1985, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }
}
