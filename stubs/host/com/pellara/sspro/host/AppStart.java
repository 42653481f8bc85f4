// The start: does the host's part and no more. With AppTestBase's device id and API server stand-in,
// it starts Debian's ss-server on loopback, points the app's server setting at them, takes the VPN
// consent as given, launches MainActivity under Robolectric, prints the main screen's texts and
// saves its picture.
// Run: mvn -B test -Dtest=AppStart
package com.pellara.sspro.host;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pellara.sspro.AppTestBase;
import com.pellara.sspro.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVpnService;

import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        String password = "sspro-pass";
        SsServer ss = SsServer.start(password);
        try {
            api.setShadowsocks("127.0.0.1", ss.port(), password);
            ShadowVpnService.setPrepareResult(null);
            MainActivity activity = launchMain();
            assertEquals("switch stopped", 0, activity.vpnState);
            System.out.println("status: " + activity.statusText.getText());
            System.out.println("member id: " + activity.memberIdText.getText());
            System.out.println("member type: " + activity.expDateText.getText());
            View screen = activity.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: target/main-screen.png");
        } finally {
            ss.stop();
        }
    }
}
