/*
 * Volley GET request that adds session and box id headers, decodes the body as text in the charset
 * the response declares, and passes it to a WebAPIResponseListener. Errors are mapped to a status
 * code and one of two localized messages: a network message when no response arrived, a generic
 * one otherwise.
 */
package com.evberen.base.data.remote;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evberen.base.R;
import com.evberen.base.util.Constants;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.base.util.YuppLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to execute the HTTP GET request with Android Volley.
 * This class returns the data in callback
 */


class YuppGetRequest extends Request {

    private final String TAG = YuppGetRequest.class.getSimpleName();
    private WebAPIResponseListener webAPIResponseListener;
    private Context mContext;
    private String webAPIUrl;
    private PreferenceUtils preferenceUtils;
    /**
     * Set only in deliverError, from the HTTP status or Constants.NETWORK_ERROR when no response
     * arrived.
     */
    private int statusCode;


    YuppGetRequest(Context context, String url, WebAPIResponseListener webAPIResponseListener) {
        // Volley's own error listener is null, so deliverError below is how failures reach the
        // caller.
        super(Method.GET, url, null);
        mContext = context;

        preferenceUtils = PreferenceUtils.instance(context);

        webAPIUrl = url;
        this.webAPIResponseListener = webAPIResponseListener;
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("session-id", preferenceUtils.getSessionId());
        headers.put("box-id", preferenceUtils.getStringPreference("pref_key_box_id_for_tv"));
        // only the header names are logged, the session id stays out of the log
        YuppLog.e(TAG, headers.keySet().toString());
        return headers;
    }


    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        String jsonStr = "";

        try {
            // Charset comes from the Content-Type header; Volley falls back to ISO-8859-1 when
            // none is given.
            jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            YuppLog.e(TAG, "Json parsing exception");
            // Falls back to the platform default charset if the declared one is unknown.
            jsonStr = new String(response.data);
        }
        YuppLog.d(TAG, "parseNetworkResponse::url - " + webAPIUrl + " #jsonStr - " + jsonStr);

        // Cache entry is built from the response headers, so Volley's cache can reuse this body.
        return Response.success(jsonStr, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Object response) {
        if (webAPIResponseListener != null) {
            // The response is the String built in parseNetworkResponse, so the cast holds.
            webAPIResponseListener.onWebAPISuccessResponse((String) response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);

        NetworkResponse networkResponse = error.networkResponse;
        YuppLog.d(TAG, "#deliverError::error" + error.getMessage());

        if (networkResponse != null) {
            YuppLog.d(TAG, "#deliverError::statusCode - " + networkResponse.statusCode);
            YuppLog.d(TAG, "#deliverError::data - " + networkResponse.data.toString());
            // Example: a 500 reply gives statusCode 500 and the generic message; a lost
            // connection, with no reply at all, gives NETWORK_ERROR and the network message.
            statusCode = networkResponse.statusCode;
        } else {
            statusCode = Constants.NETWORK_ERROR;
        }

        if (webAPIResponseListener != null) {
            if (statusCode == Constants.NETWORK_ERROR)
                webAPIResponseListener.onWebAPIErrorResponse(mContext.getString(R.string.error_network), statusCode);
            else
                webAPIResponseListener.onWebAPIErrorResponse(mContext.getString(R.string.errorCommonMessage), statusCode);
        }
    }
}
