// Stands in for the app's API server: the JDK's HttpServer on loopback, members kept in memory,
// settings from stubs/api-server.properties.
package com.pellara.sspro.host;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiServer {

    static class Member {
        long id;
        long dueTime; // 0: never subscribed
    }

    /** The data file's values; tests may change them. */
    public final Properties data = new Properties();
    private final HttpServer server;
    private final Map<String, Member> byDevice = new HashMap<>();
    private final Map<String, Member> byToken = new HashMap<>();
    private final List<String> orders = new CopyOnWriteArrayList<>();
    private long nextId = 100001;
    private String prefer;

    /** Set by tests: every call answers HTTP 500. */
    public volatile boolean failing;

    /** The preferPackNames of the last machine list request. */
    public volatile String lastPreferPackNames;

    private ApiServer() throws IOException {
        try (FileReader in = new FileReader("stubs/api-server.properties")) {
            data.load(in);
        }
        setShadowsocks(data.getProperty("ss.host"), Integer.parseInt(data.getProperty("ss.port")),
                data.getProperty("ss.password"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ApiServer start() throws IOException {
        return new ApiServer();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public void setShadowsocks(String host, int port, String password) {
        prefer = encode(host + "|" + port + "|" + password);
    }

    public List<String> orders() {
        return orders;
    }

    /** The inverse of CryptoUtil.decryptString: XOR with 'l', then Base64. */
    static String encode(String plain) {
        byte[] b = plain.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            b[i] ^= 'l';
        }
        return Base64.getEncoder().encodeToString(b);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        JsonObject req = JsonParser.parseString(
                new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        Member member = byToken.get(String.valueOf(ex.getRequestHeaders().getFirst("token")));
        Map<String, Object> out = new HashMap<>();
        if (failing) {
            reply(ex, 500, "{\"error\":\"failing\"}");
            return;
        }
        if (path.equals("conf")) {
            Map<String, String> conf = new HashMap<>();
            for (String key : data.stringPropertyNames()) {
                if (key.startsWith("conf.")) {
                    conf.put(key.substring(5), data.getProperty(key));
                }
            }
            out.put("confMap", conf);
        } else if (path.equals("login")) {
            member = byDevice.computeIfAbsent(req.get("deviceId").getAsString(), d -> new Member());
            if (member.id == 0) {
                member.id = nextId++;
            }
            String token = UUID.randomUUID().toString();
            byToken.put(token, member);
            out.put("memberId", member.id);
            out.put("token", token);
        } else if (member == null) {
            reply(ex, 401, "{\"error\":\"unknown token\"}");
            return;
        } else if (path.equals("userInfo")) {
            out.put("memberId", member.id);
            out.put("memberType", type(member));
            out.put("dueTime", member.dueTime);
        } else if (path.equals("machineList")) {
            lastPreferPackNames = req.get("preferPackNames").getAsString();
            List<String> backups = new ArrayList<>();
            for (String b : data.getProperty("backups").split(",")) {
                backups.add(encode(b));
            }
            Map<String, Object> ad = new HashMap<>();
            ad.put("needAdLoad", type(member) != 5);
            for (String key : new String[] {"openTimeBeforeAd", "adFreeInterval", "maxTimesAdPerDay", "failLoadTryTimes"}) {
                ad.put(key, Integer.parseInt(data.getProperty("ad." + key)));
            }
            out.put("prefer", prefer);
            out.put("backups", backups);
            out.put("adStratergyParam", ad);
        } else if (path.equals("uploadOrder")) {
            for (JsonElement e : req.getAsJsonArray("originalJsonList")) {
                orders.add(e.getAsString());
                if (!e.getAsString().equals("-1")) {
                    subscribe(member, JsonParser.parseString(e.getAsString()).getAsJsonObject());
                }
            }
            out.put("recordSuccess", true);
        } else {
            reply(ex, 404, "{\"error\":\"unknown call\"}");
            return;
        }
        reply(ex, 200, new Gson().toJson(Map.of("data", out)));
    }

    private void subscribe(Member member, JsonObject purchase) {
        String days = data.getProperty("period." + purchase.get("productId").getAsString());
        if (purchase.get("purchaseState").getAsInt() == 1 && days != null) {
            member.dueTime = System.currentTimeMillis() + Long.parseLong(days) * 24 * 3600 * 1000;
        }
    }

    /** 2 free, 5 subscribed until its due time, 4 once that has passed. */
    private static int type(Member member) {
        if (member.dueTime == 0) {
            return 2;
        }
        return System.currentTimeMillis() < member.dueTime ? 5 : 4;
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
