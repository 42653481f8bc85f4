// Stands in for the device's VPN interface, which Robolectric lacks (VpnService.Builder's String
// overloads and allowed apps fail, establish() gives null): records what the service configured, and
// establish() gives a descriptor joined by a loopback TCP connection to `device`, through which tests
// write IP packets into the interface and read the packets the service writes.
package com.pellara.sspro.host;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.DataInputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.StandardSocketOptions;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {

    /** The configuration of the last interface established. */
    public static ShadowVpnBuilder last;

    /** The test's end of the last interface. */
    public static Socket device;

    // the service's end, kept open while its descriptor is in use
    private static SocketChannel serviceEnd;

    public final List<String> addresses = new ArrayList<>();

    public final List<String> routes = new ArrayList<>();

    public final List<String> dnsServers = new ArrayList<>();

    public final List<String> allowedApps = new ArrayList<>();

    @RealObject
    private VpnService.Builder real;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        addresses.add(address + "/" + prefixLength);
        return real;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return real;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(InetAddress address) {
        dnsServers.add(address.getHostAddress());
        return real;
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) {
        allowedApps.add(packageName);
        return real;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress(loopback, 0))) {
            device = new Socket(loopback, server.socket().getLocalPort());
            device.setSoTimeout(5000);
            device.setTcpNoDelay(true);
            serviceEnd = server.accept();
            serviceEnd.setOption(StandardSocketOptions.TCP_NODELAY, true);
        }
        // needs --add-opens=java.base/sun.nio.ch=ALL-UNNAMED
        Field fd = serviceEnd.getClass().getDeclaredField("fd");
        fd.setAccessible(true);
        last = this;
        return new ParcelFileDescriptor((FileDescriptor) fd.get(serviceEnd));
    }

    /** Writes one packet into the interface. */
    public static void send(byte[] packet) throws IOException {
        device.getOutputStream().write(packet);
    }

    /** Reads the next packet the service wrote, by its IPv4 total length (5 s at most). */
    public static byte[] receive() throws IOException {
        DataInputStream in = new DataInputStream(device.getInputStream());
        byte[] p = new byte[4];
        in.readFully(p);
        p = Arrays.copyOf(p, ((p[2] & 255) << 8) | (p[3] & 255));
        in.readFully(p, 4, p.length - 4);
        return p;
    }
}
