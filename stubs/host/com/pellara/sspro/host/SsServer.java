// Stands in for the shadowsocks server the machine list hands out: runs Debian's ss-server
// (shadowsocks-libev, rc4-md5) on a free loopback port.
package com.pellara.sspro.host;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class SsServer {

    private final Process process;

    private final int port;

    private SsServer(Process process, int port) {
        this.process = process;
        this.port = port;
    }

    /** Starts ss-server and waits until it listens. */
    public static SsServer start(String password) throws IOException, InterruptedException {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Process process = new ProcessBuilder("ss-server", "-s", "127.0.0.1", "-p", String.valueOf(port),
                "-k", password, "-m", "rc4-md5").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; ; i++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return new SsServer(process, port);
            } catch (IOException e) {
                if (i == 100 || !process.isAlive()) {
                    process.destroy();
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    public int port() {
        return port;
    }

    public void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
