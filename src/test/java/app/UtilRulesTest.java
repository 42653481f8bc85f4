/*
 * Checks utility rules without any screen: Base64 against the JDK encoder, CryptoUtil unmasking,
 * PrefsUtil defaults, and a daily ad counter that reads zero once its stored day has passed.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.settings.StatsSettings;
import app.util.Base64Codec;
import app.util.CryptoUtil;
import app.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void base64RoundTripsEachPaddingAndRejectsBadInput() {
        byte[] bytes = {-1, -128, 127, 0, -3};
        // Three, four and five bytes cover each padding case; each result must equal the JDK's and
        // decode back.
        for (int n = 3; n <= 5; n++) { // 0, 2, 1 padding chars
            byte[] in = java.util.Arrays.copyOf(bytes, n);
            String enc = Base64Codec.encode(in);
            assertEquals(Base64.getEncoder().encodeToString(in), enc);
            assertArrayEquals(in, Base64Codec.decode(enc));
        }
        // Malformed input gives null, not an exception: a stray fifth character, a character
        // outside the alphabet, and padding before data.
        assertNull(Base64Codec.decode("QUJD="));
        assertNull(Base64Codec.decode("QU$D"));
        assertNull(Base64Codec.decode("QU=D"));
    }

    @Test
    public void decryptStringUndoesMaskOrGivesNull() {
        byte[] b = "h|1|pw".getBytes();
        for (int i = 0; i < b.length; i++) {
            // Masks each byte with the same character before Base64, which decryptString must
            // undo; input such as abc gives null instead.
            b[i] ^= 'l';
        }
        assertEquals("h|1|pw", CryptoUtil.decryptString(Base64.getEncoder().encodeToString(b)));
        assertNull(CryptoUtil.decryptString("abc"));
    }

    @Test
    public void unsetNumbersGiveTheCallersDefault() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals(4, PrefsUtil.getInt(c, "UNSET", 4));
        assertEquals(4L, PrefsUtil.getLong(c, "UNSET", 4L));
    }

    @Test
    public void dailyAdCountRollsOverToNewDay() {
        Context c = RuntimeEnvironment.getApplication();
        StatsSettings.recordAdOpen(c);
        StatsSettings.recordAdOpen(c);
        assertEquals(2, StatsSettings.getTodayAdOpenTimes(c));
        // A past day with count 7 reads as 0 today, and the next recordAdOpen restarts the count
        // at 1.
        PrefsUtil.putString(c, "STS_AD_OPEN_TIME", "2000-01-01:7");
        assertEquals(0, StatsSettings.getTodayAdOpenTimes(c));
        StatsSettings.recordAdOpen(c);
        assertEquals(1, StatsSettings.getTodayAdOpenTimes(c));
    }
}
