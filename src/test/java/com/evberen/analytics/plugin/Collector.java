/*
 * The server starts on the first url() call and lives for the whole run. Every hit is kept in
 * arrival order and never cleared, so tests separate their data by a unique value. The handler
 * thread writes HITS while test threads read it, hence the lock. hits returns a copy, and await
 * polls it.
 */
package com.evberen.analytics.plugin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A local analytics collector for the tests: records the data and akey of every request (GET query
 * or POST form) and answers 200, or 500 for the next failNext requests. One per class loader,
 * because the event queue keeps the first collector URL it is given.
 */
public final class Collector {

    public static final class Hit {
        public final String akey;
        public final JSONObject data;

        Hit(String akey, JSONObject data) {
            this.akey = akey;
            this.data = data;
        }
    }

    private static HttpServer server;
    private static final List<Hit> HITS = new ArrayList<>();
    private static final AtomicInteger FAIL_NEXT = new AtomicInteger();

    public static synchronized String url() throws IOException {
        if (server == null) {
            // Port 0 lets the system pick a free port; url() then reports the port it got.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/analytics/v1/aggregation/aggregate", exchange -> {
                // A GET carries its form in the raw, still-encoded query; a POST replaces it with
                // the body, and each value is decoded below.
                String form = exchange.getRequestURI().getRawQuery();
                if ("POST".equals(exchange.getRequestMethod())) {
                    form = read(exchange.getRequestBody());
                }
                String akey = null;
                JSONObject data = null;
                for (String pair : form.split("&")) {
                    // Limit 2 keeps any "=" inside the value; a pair without "=" gets an empty
                    // value.
                    String[] kv = pair.split("=", 2);
                    String value = URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8");
                    if (kv[0].equals("akey")) {
                        akey = value;
                    } else if (kv[0].equals("data")) {
                        try {
                            data = new JSONObject(value);
                        } catch (Exception e) {
                            // A data value that is not JSON fails the exchange with IOException,
                            // so no hit is recorded for it.
                            throw new IOException(e);
                        }
                    }
                }
                // A request without akey or data is still recorded with null there; hits skips
                // those with null data.
                synchronized (HITS) {
                    HITS.add(new Hit(akey, data));
                }
                // Example: after failNext(2) the next request sees 2 and gets 500, the second sees
                // 1 and gets 500, and the third sees 0 and gets 200; the count never drops below
                // 0.
                int status = FAIL_NEXT.getAndUpdate(n -> Math.max(0, n - 1)) > 0 ? 500 : 200;
                // A length of -1 means the response has no body.
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/analytics/v1/aggregation/aggregate";
    }

    public static void failNext(int requests) {
        FAIL_NEXT.set(requests);
    }

    /** Hits whose data has the given key and value, in arrival order. */
    public static List<Hit> hits(String key, String value) {
        List<Hit> found = new ArrayList<>();
        synchronized (HITS) {
            for (Hit hit : HITS) {
                // optString with a null default means a missing key never matches.
                if (hit.data != null && value.equals(hit.data.optString(key, null))) {
                    found.add(hit);
                }
            }
        }
        return found;
    }

    /** Waits up to 10 s for a hit with both key/value pairs. */
    public static void await(String key, String value, String key2, String value2) throws InterruptedException {
        // Polls every 50 ms, checking the second pair only on hits that already match the first.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (Hit hit : hits(key, value)) {
                if (value2.equals(hit.data.optString(key2, null))) {
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no event with " + key + "=" + value + " and " + key2 + "=" + value2);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
