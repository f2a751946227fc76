/*
 * Lazily builds a single Volley request queue whose HurlStack passes every request URL through
 * rewriteUrl, the same static rewrite that DataHelper applies to its OkHttp calls.
 */
package com.evberen.base.data.remote;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue of the app. When the system property "api.server" is set
 * (e.g. http://127.0.0.1:8080), the scheme and host of every URL are replaced with it.
 */
public class VolleyHelper {

    private static VolleyHelper mInstance;
    private final RequestQueue mRequestQueue;

    private VolleyHelper(Context context) {
        // The application context is kept, so the singleton queue holds no Activity, whichever
        // context first calls getInstance.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return VolleyHelper.rewriteUrl(originalUrl);
            }
        }));
    }

    public static synchronized VolleyHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleyHelper(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }

    /**
     * Points a URL at the "api.server" host when that property is set; otherwise returns it as is.
     */
    static String rewriteUrl(String url) {
        // The property is read on every call, so setting or clearing it takes effect at the next
        // request without rebuilding the queue.
        String server = System.getProperty("api.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            return url;
        }
        int pathStart = hostStart + 3;
        // The scan skips the host, port and any user part up to the first slash, question mark or
        // hash. With scheme http, host ab and then /c, hostStart is 4, the scan runs from 7 and
        // stops at 9, and the result is the server followed by /c.
        while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
            pathStart++;
        }
        // Only one trailing slash is stripped, so the server text and the path join with a single
        // slash.
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(pathStart);
    }
}
