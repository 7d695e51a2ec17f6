/*
 * Static, stateless helpers for the pay tests: await polls the main looper, serve and baseUrl
 * start a throwaway HTTP server and give its root URL, and query turns a form-encoded string into
 * a map.
 */
package com.welvaren.sdk.pay;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared by the pay tests: waiting for background work, a one-off local server, query parsing. */
public class PayTestSupport {

    /** Runs the main looper until cond holds (background requests call back on it), at most 10 s. */
    public static void await(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is idled before each check so that callbacks posted by finished
            // background requests run first; a condition that already holds returns after one
            // pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(5);
        }
    }

    /** A server on 127.0.0.1 (free port) answering every path with handler; its base URL ends with "/". */
    public static HttpServer serve(HttpHandler handler) throws IOException {
        // Port 0 lets the system pick a free port, which baseUrl reads back; a backlog of 0 takes
        // the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    public static String baseUrl(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Each pair splits at its first '=' only, so "a=1&b=x%3Dy" gives a→1 and b→x=y; a pair with no
     * '=' throws ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
     */
    public static Map<String, String> query(String query) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(java.net.URLDecoder.decode(kv[0], "UTF-8"), java.net.URLDecoder.decode(kv[1], "UTF-8"));
        }
        return map;
    }
}
