/*
 * Sends each API call as a POST of the request, serialized to JSON, to baseUrl plus an endpoint
 * path on a daemon thread pool, and hands the result to the Callback on that pool thread. The
 * public methods differ only in the path and in whether a token header is sent. uploadOrder passes
 * no callback, so its result and errors are dropped. A non-2xx status reaches onFailure with that
 * status; an I/O error before any status is read reports -1.
 */
package com.pellara.sspro.api;

import app.util.IoUtil;
import app.util.JsonUtil;

import com.pellara.sspro.api.request.BaseReq;
import com.pellara.sspro.api.request.ConfReq;
import com.pellara.sspro.api.request.LoginReq;
import com.pellara.sspro.api.request.MachineListReq;
import com.pellara.sspro.api.request.SubscriptionReq;
import com.pellara.sspro.api.request.UserInfoReq;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts requests as JSON to the app's server off the main thread.
 */
public class HttpService {

    /** The server's address; tests and the start point it at their own server. */
    public static String baseUrl = "http://127.0.0.1:8080/";

    /**
     * The cached pool starts a thread for each concurrent request and reuses idle ones; daemon
     * threads do not keep the process alive.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "http-service");
        t.setDaemon(true);
        return t;
    });

    public static void getConf(ConfReq req, Callback callback) {
        post("conf", req, null, callback);
    }

    public static void login(LoginReq req, Callback callback) {
        post("login", req, null, callback);
    }

    public static void getUserInfo(UserInfoReq req, String token, Callback callback) {
        post("userInfo", req, token, callback);
    }

    public static void getMachineList(MachineListReq req, String token, Callback callback) {
        post("machineList", req, token, callback);
    }

    public static void uploadOrder(SubscriptionReq req, String token) {
        post("uploadOrder", req, token, null);
    }

    private static void post(String path, BaseReq req, String token, Callback callback) {
        // Serialized on the caller's thread before the task is queued, so the body is fixed as a
        // String and later changes to req do not reach it.
        String body = JsonUtil.toJson(req);
        executor.execute(() -> {
            // Stays -1 unless the server's status was read, and onFailure reports whichever value
            // it holds.
            int code = -1;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + path).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                if (token != null) {
                    conn.setRequestProperty("token", token);
                }
                // The stream is closed before getResponseCode, so the whole body is written before
                // the response is awaited.
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                code = conn.getResponseCode();
                // Integer division keeps only the hundreds digit: 200 and 204 give 2 and pass,
                // while 301 gives 3 and 404 gives 4, and both are thrown as failures.
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code);
                }
                String resp = IoUtil.readString(conn.getInputStream());
                conn.disconnect();
                if (callback != null) {
                    callback.onSuccess(resp);
                }
            } catch (IOException e) {
                if (callback != null) {
                    callback.onFailure(code, e);
                }
            }
        });
    }
}
