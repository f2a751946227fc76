/*
 * Lazily created singleton that builds Volley requests for GET, form POST and JSON POST, adds each
 * to the shared queue held by VolleyHelper, and returns it so the caller keeps a handle, for
 * example to cancel it. Results come back through the given WebAPIResponseListener.
 */
package com.evberen.base.data.remote;

import android.content.Context;

import com.android.volley.Request;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * This class is for triggering GET,POST request via VolleyHelper
 * This class deals with Android Volley
 */


public class HttpRequest {

    private final String TAG = HttpRequest.class.getSimpleName();
    private static HttpRequest mInstance;
    /**
     * Static and set only by the first getInstance call; later calls with other contexts are
     * ignored, so every request uses the first context.
     */
    private static Context mContext;

    private HttpRequest(Context context) {
        mContext = context;
    }


    /**
     * Synchronized so two threads calling it first at the same time cannot create two instances.
     */
    public static synchronized HttpRequest getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new HttpRequest(context);
        }
        return mInstance;
    }

    /**
     * To fire the HTTP POST request
     */
    YuppPostRequest executePostRequest(String WebAPIUrl, HashMap<String, String> paramMap, WebAPIResponseListener webAPIResponseListener) {
        YuppPostRequest yuppPostRequest = new YuppPostRequest(mContext, WebAPIUrl, paramMap, webAPIResponseListener);
        addRequestToQueue(yuppPostRequest);
        return yuppPostRequest;
    }

    /**
     * Package-private, like the form POST variant, so only classes in this package can send POSTs
     * through this class.
     */
    YuppPostRequest executePostJSONRequest(String WebAPIUrl, JSONObject requestBody, WebAPIResponseListener webAPIResponseListener) {
        YuppPostRequest yuppPostRequest = new YuppPostRequest(mContext, WebAPIUrl, requestBody, webAPIResponseListener);
        addRequestToQueue(yuppPostRequest);
        return yuppPostRequest;
    }


    /**
     * To fire the HTTP GET request
     */

    public YuppGetRequest executeGetRequest(String WebAPIUrl, WebAPIResponseListener webAPIResponseListener) {
        YuppGetRequest yuppVolleyGetRequest = new YuppGetRequest(mContext, WebAPIUrl, webAPIResponseListener);
        addRequestToQueue(yuppVolleyGetRequest);
        return yuppVolleyGetRequest;
    }

    private void addRequestToQueue(Request request) {
        VolleyHelper.getInstance(mContext).addToRequestQueue(request);
    }

}
