/*
 * Runs a VPN that sends apps' IPv4 TCP through a shadowsocks server and forwards their DNS queries
 * directly. onStartCommand starts one run thread, which parses ProxyUrl, opens a local relay
 * socket, establishes the interface and starts a reader thread. The reader splits the stream into
 * packets. TCP from an app is rewritten to point at the relay, and its original destination is
 * saved in nat under the app's source port; relay replies are rewritten back. Each accepted relay
 * connection looks up nat, connects a protected socket to the server and pipes both ways with RC4.
 * Clearing IsRunning ends the accept loop and closes everything.
 */
package com.pellara.sspro.shadowsocks.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import androidx.core.app.NotificationCompat;

import app.settings.AdSettings;
import app.settings.MemberSettings;

import com.pellara.sspro.R;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The VPN: IPv4 TCP read from the interface is redirected to a local relay (addresses and ports
 * rewritten, keyed by the app's source port), which carries it through the shadowsocks server
 * (rc4-md5); DNS queries are forwarded through a protected socket; other packets are dropped.
 */
public class LocalVpnService extends VpnService {

    /**
     * Shared run flag: the accept loop exits once it is false, and the time limit and setup
     * failures clear it.
     */
    public static final AtomicBoolean IsRunning = new AtomicBoolean(false);

    public static String ProxyUrl;

    private static final List<onStatusChangedListener> listeners = new ArrayList<>();

    /**
     * The same address as VPN_ADDR; the byte form is compared against each packet's source
     * address.
     */
    private static final String VPN_ADDRESS = "10.8.0.2";

    private static final byte[] VPN_ADDR = {10, 8, 0, 2};

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // app source port -> original destination
    private final Map<Integer, InetSocketAddress> nat = new ConcurrentHashMap<>();

    /**
     * Runs on the main thread when the time limit ends. It only clears the flag; the finally block
     * in runVpn does the stopping.
     */
    private final Runnable keepTimeOver = () -> {
        IsRunning.set(false);
        notifyStatus("VPN_KEEP_TIME_OVER_SHUTDOWN", false);
    };

    /**
     * Non-null while a run is going. It is cleared on the main thread after cleanup, so a later
     * start can begin a new run.
     */
    private Thread vpnThread;

    private ParcelFileDescriptor tun;

    private FileChannel tunIn;

    private FileOutputStream tunOut;

    private ServerSocket relay;

    /**
     * Port the relay listens on: app packets are redirected to it, and packets sent from it are
     * recognized by it.
     */
    private int relayPort;

    private InetSocketAddress server;

    /**
     * MD5 of the password; each stream's RC4 key is the MD5 of this key followed by that stream's
     * IV.
     */
    private byte[] key;

    /**
     * onStatusChanged receives VPN_START_COMPLATE with true once the interface is up, and
     * VPN_KEEP_TIME_OVER_SHUTDOWN with false when the time limit ends.
     */
    public interface onStatusChangedListener {
        void onStatusChanged(String status, Boolean isRunning);

        void onLogReceived(String logString);
    }

    public static void addOnStatusChangedListener(onStatusChangedListener listener) {
        // Adding the same listener twice has no effect, so it is called once per status.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeOnStatusChangedListener(onStatusChangedListener listener) {
        listeners.remove(listener);
    }

    private void notifyStatus(String status, boolean isRunning) {
        // Posted so that listeners always run on the main thread, whichever thread reports the
        // status.
        mainHandler.post(() -> {
            for (onStatusChangedListener listener : listeners) {
                listener.onStatusChanged(status, isRunning);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification channels exist from Android O, and the foreground notification below needs
        // this channel there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    "vpn", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        startForeground(1, new NotificationCompat.Builder(this, "vpn")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.status_connected))
                .setOngoing(true)
                .build());
        // A second start while a run is going only refreshes the notification; the timer and the
        // thread are not started again.
        if (vpnThread == null) { // one run at a time
            IsRunning.set(true);
            int keepTimeMin = AdSettings.getKeepTimeMin(this);
            // Member type 5 gets no limit, and a limit of 0 or less means none. For example,
            // keepTimeMin 30 posts the stop 1,800,000 ms later.
            if (MemberSettings.getMemberType(this) != 5 && keepTimeMin > 0) {
                mainHandler.postDelayed(keepTimeOver, keepTimeMin * 60_000L);
            }
            vpnThread = new Thread(this::runVpn, "vpn");
            vpnThread.start();
        }
        // START_STICKY asks the system to restart the service if it kills it.
        return START_STICKY;
    }

    private void runVpn() {
        try {
            // ss://method:password@host:port
            String url = ProxyUrl.substring("ss://".length());
            int at = url.lastIndexOf('@');
            int colon = url.lastIndexOf(':');
            key = md5(url.substring(url.indexOf(':') + 1, at).getBytes(StandardCharsets.UTF_8));
            server = new InetSocketAddress(url.substring(at + 1, colon), Integer.parseInt(url.substring(colon + 1)));
            // Port 0 picks a free port. The 200 ms accept timeout lets the loop see IsRunning drop
            // within a fifth of a second.
            relay = new ServerSocket(0);
            relay.setSoTimeout(200);
            relayPort = relay.getLocalPort();
            // The relay is listening before the interface carries traffic, because handlePacket
            // redirects packets to relayPort.
            tun = establish();
            tunOut = new FileOutputStream(tun.getFileDescriptor());
            tunIn = new FileInputStream(tun.getFileDescriptor()).getChannel();
            new Thread(this::readTun, "tun").start();
            notifyStatus("VPN_START_COMPLATE", true);
            while (IsRunning.get()) {
                try {
                    Socket socket = relay.accept();
                    // One thread per connection; relay finds the connection's target from its
                    // remote port.
                    new Thread(() -> relay(socket)).start();
                } catch (SocketTimeoutException e) {
                    // look at IsRunning again
                }
            }
        } catch (Exception e) {
            // Any setup failure, such as a malformed ProxyUrl or a null interface from establish,
            // ends the run.
            IsRunning.set(false);
        } finally {
            // Cancels a pending time limit so that it cannot clear IsRunning during a later run.
            mainHandler.removeCallbacks(keepTimeOver);
            // Closing the interface makes the reader thread's read fail, which ends that thread.
            close(tunIn);
            close(tun);
            close(relay);
            // Posted so that vpnThread is cleared on the main thread, where onStartCommand checks
            // it.
            mainHandler.post(() -> {
                vpnThread = null;
                stopForeground(true);
                stopSelf();
            });
        }
    }

    private ParcelFileDescriptor establish() throws Exception {
        // A /32 address and the default route send all IPv4 traffic of the covered apps into the
        // interface.
        Builder builder = new Builder().addAddress(VPN_ADDRESS, 32).addRoute("0.0.0.0", 0);
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        LinkProperties lp = cm.getLinkProperties(cm.getActiveNetwork());
        if (lp != null) {
            // Only IPv4 DNS servers are added, since only IPv4 packets are handled; queries to
            // them reach answerDns.
            for (InetAddress dns : lp.getDnsServers()) {
                if (dns instanceof Inet4Address) {
                    builder.addDnsServer(dns);
                }
            }
        }
        // With no picked apps, every app goes through the VPN; with some, only those apps and this
        // app itself.
        if (!AppProxyManager.proxyAppInfo.isEmpty()) {
            for (AppInfo app : AppProxyManager.proxyAppInfo) {
                builder.addAllowedApplication(app.getPkgName());
            }
            builder.addAllowedApplication(getPackageName());
        }
        return builder.establish();
    }

    private void readTun() {
        // 64 KiB holds the largest IPv4 packet, since the total length field is 16 bits.
        ByteBuffer buf = ByteBuffer.allocate(65536);
        byte[] p = buf.array();
        try {
            // read appends at buf's position, so a partial packet left over from the previous read
            // is completed.
            for (int n; (n = tunIn.read(buf)) >= 0; ) {
                if (n == 0) { // a non-blocking interface had nothing
                    Thread.sleep(20);
                }
                // a TUN read gives one packet, a stream may give parts: split by the IPv4 total length
                while (buf.position() >= 20) {
                    // Bytes 2 and 3 of the IPv4 header hold the total length.
                    int len = readPort(p, 2);
                    // Not IPv4, or a length below the 20-byte minimum header: the buffer is
                    // discarded so parsing can start again.
                    if ((p[0] & 0xf0) != 0x40 || len < 20) {
                        buf.clear();
                    } else if (buf.position() >= len) {
                        handlePacket(p, len);
                        // Shifts the rest to the front. With 100 bytes buffered and a 60-byte
                        // packet, bytes 60-99 move to 0-39 and the position becomes 40.
                        System.arraycopy(p, len, p, 0, buf.position() - len);
                        buf.position(buf.position() - len);
                        continue;
                    }
                    // Too few bytes for the whole packet, or the buffer was just cleared: wait for
                    // the next read.
                    break;
                }
            }
        } catch (Exception e) {
            // interface closed
        }
    }

    /**
     * TCP sent from the interface address is turned around in place; the rewrite swaps source and
     * destination, so the packet goes back into the interface toward the other side. UDP to port
     * 53 is copied and answered on its own thread, and all other packets are dropped.
     */
    private void handlePacket(byte[] p, int len) throws IOException {
        // IHL counts 32-bit words: a value of 5 gives the usual 20-byte header, after which the
        // ports begin.
        int ihl = (p[0] & 15) * 4;
        int sport = readPort(p, ihl);
        int dport = readPort(p, ihl + 2);
        boolean fromVpn = Arrays.equals(Arrays.copyOfRange(p, 12, 16), VPN_ADDR);
        if (p[9] == 6 && fromVpn) {
            if (sport == relayPort) { // relay's answer (vpn:relay)->(D:sport) becomes (D:dport)->(vpn:sport)
                InetSocketAddress target = nat.get(dport);
                // No saved destination for that app port, so the packet is dropped.
                if (target == null) {
                    return;
                }
                writePort(p, ihl, target.getPort());
            } else { // app's packet (vpn:sport)->(D:dport) becomes (D:sport)->(vpn:relay)
                // Example: the app sends vpn:40000 to D:443, so nat[40000] = D:443 and the packet
                // leaves as D:40000 to vpn:relay. The reply, relay to D:40000, is restored from
                // nat[40000] to D:443 to vpn:40000. Each app packet stores its entry again, so a
                // later connection from the same port replaces the target.
                nat.put(sport, new InetSocketAddress(InetAddress.getByAddress(Arrays.copyOfRange(p, 16, 20)), dport));
                writePort(p, ihl + 2, relayPort);
            }
            // Swapping the source and destination addresses makes the packet come back into the
            // interface as if sent by the other end.
            swap(p, 12, 16, 4);
            write(p, len);
        } else if (p[9] == 17 && dport == 53) {
            // Copied because the read buffer is reused as soon as this method returns.
            byte[] query = Arrays.copyOf(p, len);
            new Thread(() -> answerDns(query, ihl)).start();
        }
    }

    private void answerDns(byte[] query, int ihl) {
        // Sends the UDP payload to the DNS server the query was addressed to, then wraps the reply
        // in the query's own headers with the directions reversed.
        try (DatagramSocket socket = new DatagramSocket()) {
            // Without protect, this socket's traffic would go back into this VPN.
            protect(socket);
            // An answer not received within 5 s is given up, and the app gets nothing.
            socket.setSoTimeout(5000);
            // IP header plus the 8-byte UDP header.
            int head = ihl + 8;
            socket.send(new DatagramPacket(query, head, query.length - head,
                    InetAddress.getByAddress(Arrays.copyOfRange(query, 16, 20)), 53));
            // head bytes are left free at the front for the headers, and answers of up to 4096
            // bytes fit after them.
            byte[] p = new byte[head + 4096];
            DatagramPacket answer = new DatagramPacket(p, head, p.length - head);
            socket.receive(answer);
            // the query's headers with addresses and ports swapped
            System.arraycopy(query, 0, p, 0, head);
            swap(p, 12, 16, 4);
            swap(p, ihl, ihl + 2, 2);
            int len = head + answer.getLength();
            // For ihl 20 and a 100-byte answer, the IP total length is 128 and the UDP length is
            // 108.
            writePort(p, 2, len);
            writePort(p, ihl + 4, len - ihl);
            write(p, len);
        } catch (IOException e) {
            // no answer
        }
    }

    /**
     * Serves one redirected connection: the app's original target comes from nat, a protected
     * socket connects to the server, and a second thread pipes app to server encrypted while this
     * thread pipes server to app decrypted.
     */
    private void relay(Socket app) {
        // The remote port is the app's source port, because the rewritten packet arrived from
        // D:sport. With no entry, the address write below throws and the connection is closed.
        InetSocketAddress target = nat.get(app.getPort());
        try (Socket socket = app; Socket ss = new Socket()) {
            protect(ss);
            ss.connect(server);
            OutputStream out = ss.getOutputStream();
            // Each direction has its own 16-byte IV, and its RC4 key is md5(key + IV).
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher enc = rc4(iv);
            // IV, then the encrypted target address: 0x01, IPv4, port
            out.write(iv);
            // Seven bytes: type 1 for IPv4, four address bytes and a two-byte port. The same
            // cipher then continues over the app's data, so this header has to be encrypted first.
            out.write(enc.update(ByteBuffer.allocate(7).put((byte) 1).put(target.getAddress().getAddress())
                    .putShort((short) target.getPort()).array()));
            new Thread(() -> {
                try {
                    pipe(socket.getInputStream(), out, enc);
                    // Half-closes toward the server when the app stops sending, so replies can
                    // still arrive.
                    ss.shutdownOutput();
                } catch (IOException e) {
                    // closed
                }
            }).start();
            InputStream in = ss.getInputStream();
            byte[] serverIv = new byte[16];
            // The server's first 16 bytes are its IV, and everything after them is decrypted with
            // a cipher keyed from it.
            new DataInputStream(in).readFully(serverIv);
            pipe(in, socket.getOutputStream(), rc4(serverIv));
        } catch (Exception e) {
            // connection ended
        }
    }

    /**
     * Stops at end of stream. RC4 returns as many bytes as it is given, and applying the keystream
     * both encrypts and decrypts.
     */
    private static void pipe(InputStream in, OutputStream out, Cipher cipher) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(cipher.update(buf, 0, n));
        }
    }

    /**
     * ENCRYPT_MODE serves both directions, since RC4 only XORs a keystream.
     */
    private Cipher rc4(byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RC4");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5(key, iv), "RC4"));
        return cipher;
    }

    /**
     * Hashes the parts in order as one input, so md5(key, iv) is the MD5 of key followed by iv.
     */
    private static byte[] md5(byte[]... parts) throws GeneralSecurityException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        for (byte[] part : parts) {
            md5.update(part);
        }
        return md5.digest();
    }

    /** Fixes the IP and the TCP/UDP checksums and writes the packet into the interface. */
    private void write(byte[] p, int len) throws IOException {
        // The checksum field sits 16 bytes into a TCP header and 6 into a UDP header. It and the
        // IP checksum are zeroed before summing so that their old values do not count.
        int ihl = (p[0] & 15) * 4;
        int at = ihl + (p[9] == 6 ? 16 : 6);
        p[10] = p[11] = p[at] = p[at + 1] = 0;
        // For example, a sum of 0x12345 folds to 0x2346 and is stored inverted as 0xDCB9.
        writePort(p, 10, fold(sum(p, 0, ihl)));
        // pseudo header: addresses, protocol, segment length
        writePort(p, at, fold(sum(p, 12, 8) + p[9] + len - ihl + sum(p, ihl, len - ihl)));
        // Synchronized because the reader thread and the DNS threads write to the same interface.
        synchronized (tunOut) {
            tunOut.write(p, 0, len);
        }
    }

    /**
     * Adds big-endian 16-bit words, padding an odd last byte with zero; bytes 01 02 03 sum to
     * 0x0102 + 0x0300 = 0x0402.
     */
    private static int sum(byte[] p, int off, int n) {
        int s = 0;
        for (int i = 0; i < n; i += 2) {
            s += ((p[off + i] & 255) << 8) | (i + 1 < n ? p[off + i + 1] & 255 : 0);
        }
        return s;
    }

    /**
     * Adds the carries back into the low 16 bits until none remain, then returns the ones'
     * complement.
     */
    private static int fold(int s) {
        while ((s >>> 16) != 0) {
            s = (s & 0xffff) + (s >>> 16);
        }
        return ~s & 0xffff;
    }

    /**
     * Reads a big-endian unsigned 16-bit value; it is also used for the IPv4 total length.
     */
    private static int readPort(byte[] p, int off) {
        return ((p[off] & 255) << 8) | (p[off + 1] & 255);
    }

    private static void writePort(byte[] p, int off, int value) {
        p[off] = (byte) (value >> 8);
        p[off + 1] = (byte) value;
    }

    private static void swap(byte[] p, int a, int b, int n) {
        for (int i = 0; i < n; i++) {
            byte t = p[a + i];
            p[a + i] = p[b + i];
            p[b + i] = t;
        }
    }

    /**
     * Ignores null and close failures, so one failed close in runVpn's finally block does not skip
     * the others.
     */
    private static void close(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
