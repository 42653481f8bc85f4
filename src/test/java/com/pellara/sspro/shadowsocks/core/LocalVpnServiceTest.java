package com.pellara.sspro.shadowsocks.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.os.Looper;

import app.settings.AdSettings;

import com.pellara.sspro.AppTestBase;
import com.pellara.sspro.api.HttpService;
import com.pellara.sspro.api.request.SubscriptionReq;
import com.pellara.sspro.host.ShadowVpnBuilder;
import com.pellara.sspro.host.SsServer;
import com.pellara.sspro.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class LocalVpnServiceTest extends AppTestBase {

    /**
     * The tunnel address the service assigns; LO is the echo server's host and DNS is the fake
     * upstream resolver.
     */
    private static final byte[] VPN = {10, 8, 0, 2};
    private static final byte[] LO = {127, 0, 0, 1};
    private static final byte[] DNS = {127, 0, 0, 2};

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalVpnService service;

    @Before
    public void consent() {
        // A null prepare result makes VpnService.prepare report consent as already given, so a tap
        // goes straight to the service.
        LocalVpnService.IsRunning.set(false);
        ShadowVpnService.setPrepareResult(null);
    }

    @After
    public void stopService() {
        LocalVpnService.IsRunning.set(false);
        // Clears the run flag first, then waits until any started service has stopped itself.
        waitFor(() -> service == null || shadowOf(service).isStoppedBySelf());
    }

    /** Taps the switch and runs the service it starts until connected. */
    private MainActivity connect(MainActivity activity) {
        activity.switchView.performClick();
        // The tap only requests the service; the test takes that intent and runs onCreate and
        // onStartCommand itself.
        service = Robolectric.buildService(LocalVpnService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        waitFor(() -> activity.vpnState == 2);
        return activity;
    }

    @Test
    public void connectsCarriesTrafficAndDisconnects() throws Exception {
        SsServer ss = SsServer.start("pw");
        try (ServerSocket echo = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             DatagramSocket dns = new DatagramSocket(new InetSocketAddress("127.0.0.2", 53));
             Socket appSocket = new Socket()) {
            api.setShadowsocks("127.0.0.1", ss.port(), "pw");
            ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
            LinkProperties lp = new LinkProperties();
            lp.addDnsServer(InetAddress.getByAddress(DNS));
            lp.addDnsServer(InetAddress.getByName("::1"));
            // Two DNS servers are given, but the tunnel ends up with only the IPv4 one.
            shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), lp);
            MainActivity activity = connect(launchMain());
            assertTrue(shadowOf(service).getLastForegroundNotification() != null);
            ShadowVpnBuilder vpn = ShadowVpnBuilder.last;
            assertEquals(List.of("10.8.0.2/32"), vpn.addresses);
            assertEquals(List.of("0.0.0.0/0"), vpn.routes);
            assertEquals(List.of("127.0.0.2"), vpn.dnsServers);
            assertEquals(List.of(), vpn.allowedApps);

            // a SYN comes back addressed to the relay, the relay's answer to the app
            appSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            // The bound port is used as the SYN's source, so the relay's later answers can reach
            // this real socket.
            int sport = appSocket.getLocalPort();
            ShadowVpnBuilder.send(packet(6, VPN, sport, LO, echo.getLocalPort(), new byte[0]));
            byte[] p = ShadowVpnBuilder.receive();
            // Offset 22 is the TCP destination port behind a 20-byte IP header; here it carries
            // the relay's port.
            int relayPort = port(p, 22);
            // The source becomes LO with the app's port kept, and both checksums come back valid
            // although they were sent as zero.
            assertPacket(p, LO, sport, VPN, relayPort);
            ShadowVpnBuilder.send(packet(6, VPN, relayPort, LO, sport, new byte[0]));
            // The relay's answer is rewritten to come from the echo server's port and to go to the
            // app's port.
            assertPacket(ShadowVpnBuilder.receive(), LO, echo.getLocalPort(), VPN, sport);

            // the app's connection goes through the relay and ss-server
            new Thread(() -> {
                try (Socket c = echo.accept()) {
                    c.getInputStream().transferTo(c.getOutputStream());
                } catch (Exception e) {
                    // test over
                }
            }).start();
            // The app socket dials the relay port on loopback, and the bytes travel through the
            // relay, the ss server and the echo server and back.
            appSocket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), relayPort));
            appSocket.setSoTimeout(5000);
            appSocket.getOutputStream().write("hello".getBytes());
            assertArrayEquals("hello".getBytes(), appSocket.getInputStream().readNBytes(5));

            // UDP to another port is dropped, a DNS query answered
            new Thread(() -> {
                try {
                    DatagramPacket q = new DatagramPacket(new byte[512], 512);
                    dns.receive(q);
                    byte[] a = ("re:" + new String(q.getData(), 0, q.getLength())).getBytes();
                    dns.send(new DatagramPacket(a, a.length, q.getSocketAddress()));
                } catch (Exception e) {
                    // test over
                }
            }).start();
            // The port 123 datagram produces nothing, so the first packet read back is the DNS
            // answer.
            ShadowVpnBuilder.send(packet(17, VPN, 5353, DNS, 123, "ntp".getBytes()));
            ShadowVpnBuilder.send(packet(17, VPN, 5353, DNS, 53, "query".getBytes()));
            p = ShadowVpnBuilder.receive();
            assertPacket(p, DNS, 53, VPN, 5353);
            // The answer's payload starts at 28, after a 20-byte IP header and an 8-byte UDP
            // header.
            assertEquals("re:query", new String(p, 28, p.length - 28));

            // a tap stops the service, the interface closes
            activity.switchView.performClick();
            assertEquals(0, activity.vpnState);
            waitFor(() -> shadowOf(service).isStoppedBySelf() && shadowOf(service).isForegroundStopped());
            assertEquals(-1, ShadowVpnBuilder.device.getInputStream().read());
        } finally {
            ss.stop();
        }
    }

    @Test
    public void declinedConsentStaysStopped() {
        // A non-null prepare result means consent is still needed, so the tap starts the consent
        // activity instead of the service.
        ShadowVpnService.setPrepareResult(new Intent());
        MainActivity activity = launchMain();
        activity.switchView.performClick();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Cleared so the wait below can tell when the proxy URL is set again.
        activity.proxyUrl = "";
        shadowOf(activity).receiveResult(consent, Activity.RESULT_CANCELED, null);
        waitFor(() -> !activity.proxyUrl.isEmpty()); // the machine list is in again
        assertEquals(0, activity.vpnState);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void keepTimeStopsFreeMemberOnly() throws Exception {
        MainActivity activity = launchMain();
        waitFor(() -> AdSettings.getKeepTimeMin(app) == 60);
        connect(activity);
        // At 59 minutes the free member is still connected; one more minute ends the session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
        assertEquals(2, activity.vpnState);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(0, activity.vpnState);
        waitFor(() -> shadowOf(service).isStoppedBySelf());

        // subscribed: stays on; the picked apps and this one use the VPN
        String order = "{\"orderId\":\"o1\",\"productId\":\"backcnpro_monthly_subscription\","
                + "\"purchaseToken\":\"t1\",\"purchaseState\":1,\"acknowledged\":false}";
        SubscriptionReq req = new SubscriptionReq(activity);
        req.getOriginalJsonList().add(order);
        HttpService.uploadOrder(req, activity.token);
        waitFor(() -> api.orders().contains(order));
        MainActivity again = launchMain();
        AppProxyManager.proxyAppInfo.add(new AppInfo("com.example.mail", "Mail", null));
        connect(again);
        // Picked apps come first, and the app's own package is added after them.
        assertEquals(List.of("com.example.mail", app.getPackageName()), ShadowVpnBuilder.last.allowedApps);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(120));
        assertEquals(2, again.vpnState);
        assertTrue(LocalVpnService.IsRunning.get());
    }

    private static byte[] packet(int proto, byte[] src, int sport, byte[] dst, int dport, byte[] data) {
        // The IPv4 header is 20 bytes; TCP adds 20 more and UDP adds 8, so a UDP packet carrying
        // "ntp" is 28 + 3 = 31 bytes.
        ByteBuffer b = ByteBuffer.allocate((proto == 6 ? 40 : 28) + data.length);
        // 0x45 is version 4 with a 5-word header; the zero int covers identification, flags and
        // fragment offset, TTL is 64, and the header checksum is left 0.
        b.put((byte) 0x45).put((byte) 0).putShort((short) b.capacity()).putInt(0).put((byte) 64).put((byte) proto)
                .putShort((short) 0).put(src).put(dst).putShort((short) sport).putShort((short) dport);
        if (proto == 6) {
            // Sequence 1 and ack 0; 0x5002 gives a 5-word TCP header with only the SYN bit set;
            // window 65535, then a zero checksum and urgent pointer.
            b.putInt(1).putInt(0).putShort((short) 0x5002).putShort((short) 65535).putInt(0); // SYN
        } else {
            // The UDP length covers its 8-byte header plus data; a zero checksum in IPv4 means
            // none was computed.
            b.putShort((short) (8 + data.length)).putShort((short) 0);
        }
        return b.put(data).array();
    }

    /** Checks addresses, ports and that the IP and TCP/UDP checksums are valid. */
    private static void assertPacket(byte[] p, byte[] src, int sport, byte[] dst, int dport) {
        assertArrayEquals(src, Arrays.copyOfRange(p, 12, 16));
        assertArrayEquals(dst, Arrays.copyOfRange(p, 16, 20));
        assertEquals(sport, port(p, 20));
        assertEquals(dport, port(p, 22));
        assertEquals(0xffff, sum(p, 0, 20, 0));
        // The TCP/UDP sum starts from the pseudo-header: the protocol byte p[9] plus the segment
        // length, then both addresses (bytes 12 to 19), and then the segment itself.
        assertEquals(0xffff, sum(p, 20, p.length - 20, sum(p, 12, 8, p[9] + p.length - 20)));
    }

    private static int port(byte[] p, int off) {
        // Big-endian unsigned 16-bit read; for example, bytes 0x1F 0x90 give 8080.
        return ((p[off] & 255) << 8) | (p[off + 1] & 255);
    }

    /**
     * Only whole 16-bit words are summed, which suits the 20-byte headers and the 20- and 16-byte
     * segments checked here.
     */
    private static int sum(byte[] p, int off, int n, int s) { // n even
        for (int i = 0; i < n; i += 2) {
            s += port(p, off + i);
        }
        while ((s >>> 16) != 0) {
            // Folds carries back into the low 16 bits; for example, 0x1FFFE becomes 0xFFFE + 1 =
            // 0xFFFF.
            s = (s & 0xffff) + (s >>> 16);
        }
        return s;
    }
}
