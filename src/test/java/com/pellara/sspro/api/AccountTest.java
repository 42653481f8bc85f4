/*
 * Checks MainActivity's start-up against the stub API server: login and saved token, restoring a
 * saved member, the failed state and its retry, remote config, the encrypted package list it
 * uploads, and the proxy URL.
 */
package com.pellara.sspro.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;

import app.settings.AdSettings;
import app.settings.TokenSettings;
import app.util.Base64Codec;
import app.util.CryptoUtil;
import app.util.MessageTypes;

import com.pellara.sspro.AppTestBase;
import com.pellara.sspro.R;
import com.pellara.sspro.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AccountTest extends AppTestBase {

    @Test
    public void firstLaunchLogsInAndShowsFreeMember() {
        MainActivity a = launchMain();
        // After launchMain returns, the state has left -1; 0 means the account calls succeeded and
        // the switch shows stopped.
        assertEquals(0, a.vpnState);
        assertFalse(a.token.isEmpty());
        assertEquals(a.token, TokenSettings.getTokenKey(a));
        assertEquals(String.valueOf(a.memberId), a.memberIdText.getText().toString());
        assertEquals(MessageTypes.getMessageTypeText(a, 2), a.expDateText.getText().toString());
    }

    @Test
    public void laterLaunchUsesSavedTokenAndMember() {
        MainActivity first = launchMain();
        // The second activity is read before any waiting, so its member id must already come from
        // saved settings, not from the server.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(String.valueOf(first.memberId), second.memberIdText.getText().toString());
        waitFor(() -> second.vpnState != -1);
        assertEquals(0, second.vpnState);
        assertEquals(first.token, second.token);
        assertEquals(first.memberId, second.memberId);
    }

    @Test
    public void failedCallStopsSwitchAndTapRetries() {
        api.failing = true;
        MainActivity a = launchMain();
        // With the stub failing, the switch ends at -2; a tap on it repeats the calls and, now
        // that they succeed, settles at 0.
        assertEquals(-2, a.vpnState);
        api.failing = false;
        a.findViewById(R.id.image_switch_view).performClick();
        waitFor(() -> a.vpnState == 0);
    }

    @Test
    public void remoteConfigIsSavedAndAdSwitchRead() {
        api.data.setProperty("conf.GLOBAL_AD_SWITCH", "0");
        MainActivity a = launchMain();
        // Waited for because adAllowed changes only after the config call; both values are then
        // read back from AdSettings.
        waitFor(() -> !a.adAllowed);
        assertEquals(60, AdSettings.getKeepTimeMin(a));
        assertFalse(AdSettings.isGlobalAdSwitchOn(a));
    }

    @Test
    public void machineListCarriesCommonAppsEncrypted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName c = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
        launchMain();
        Cipher aes = Cipher.getInstance("AES");
        // Decrypts the uploaded field with the app's AES key under the JCA default mode and
        // padding for plain "AES", expecting the bare package name.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(CryptoUtil.aesKey.getBytes(), "AES"));
        assertEquals("com.whatsapp", new String(aes.doFinal(Base64Codec.decode(api.lastPreferPackNames))));
    }

    @Test
    public void proxyUrlIsBuiltFromPrefer() {
        api.setShadowsocks("127.0.0.1", 8390, "s3cret");
        assertEquals("ss://rc4-md5:s3cret@127.0.0.1:8390", launchMain().proxyUrl);
    }
}
