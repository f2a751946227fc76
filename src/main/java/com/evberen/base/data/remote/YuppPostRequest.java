/*
 * Volley POST request sent either as form fields from a map or as a UTF-8 JSON body, with session
 * and box id headers. Which body goes out depends only on whether requestBody was set, since
 * getBody and getBodyContentType both test it. Replies are decoded as text and passed to a
 * WebAPIResponseListener; errors become a status code plus a network or generic localized message,
 * as in the GET request.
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

import org.json.JSONObject;

/**
 * This class is used to execute the HTTP POST request with Android Volley.
 * This class returns the data in callback
 */


class YuppPostRequest extends Request {

    private final static String TAG = YuppPostRequest.class.getSimpleName();
    private WebAPIResponseListener webAPIResponseListener;
    private Context mContext;
    private String webAPIUrl;
    private HashMap<String, String> params; // for POST
    /**
     * Non-null only after the JSON constructor; params is then null.
     */
    private String requestBody; // for JSON POST
    private int statusCode;
    private PreferenceUtils preferenceUtils;

    /**
     * Used both to encode the JSON bytes and in the Content-Type header, so the two always agree.
     */
    private final static String PROTOCOL_CHARSET = "utf-8";

    // Content type for request.
    private final static String PROTOCOL_CONTENT_TYPE =
            String.format("application/json; charset=%s", PROTOCOL_CHARSET);

    /**
     * For POST request
     */

    YuppPostRequest(Context context, String url, HashMap<String, String> hashMap, WebAPIResponseListener webAPIResponseListener) {
        super(Method.POST, url, null);
        mContext = context;

        preferenceUtils = PreferenceUtils.instance(context);

        webAPIUrl = url;
        // A copy: callers reuse one map for every request, and Volley reads it only when it sends.
        this.params = hashMap == null ? null : new HashMap<>(hashMap);
        this.webAPIResponseListener = webAPIResponseListener;
        YuppLog.d(TAG, "params - " + params);
        YuppLog.d(TAG, "webAPIUrl - " + webAPIUrl);
    }

    /**
     * For POST Json request
     */
    YuppPostRequest(Context context, String url, JSONObject jsonRequest, WebAPIResponseListener webAPIResponseListener) {
        super(Method.POST, url, null);
        mContext = context;
        preferenceUtils = PreferenceUtils.instance(context);
        webAPIUrl = url;
        // Serialized once here, so later edits to the JSONObject do not change what is sent; a
        // null jsonRequest throws here.
        this.requestBody = jsonRequest.toString();
        this.webAPIResponseListener = webAPIResponseListener;
        YuppLog.d(TAG, "requestBody - " + jsonRequest);
        YuppLog.d(TAG, "webAPIUrl - " + webAPIUrl);
    }

    @Override
    public int compareTo(Object o) {
        // Reports this request as equal to any other, in place of Volley's ordering by priority
        // and sequence.
        return 0;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("session-id", preferenceUtils.getSessionId());
        headers.put("box-id", preferenceUtils.getStringPreference("pref_key_box_id_for_tv"));

        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {

        // Null for JSON requests; Volley's default getBody sends no form body when this is null or
        // empty.
        return params;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {

        byte[] body = null;
        if (requestBody != null) {
            try {
                // If the charset is rejected the body stays null, so the request goes out without
                // one.
                body = requestBody.getBytes(PROTOCOL_CHARSET);
            } catch (UnsupportedEncodingException uee) {
                YuppLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody);
            }
        } else {
            // Volley URL-encodes each getParams() entry as key=value joined by '&'.
            body = super.getBody();
        }

        return body;
    }

    @Override
    public String getBodyContentType() {
        // JSON bodies declare application/json with utf-8; form bodies keep Volley's form-encoded
        // type.
        return requestBody != null ? PROTOCOL_CONTENT_TYPE : super.getBodyContentType();
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        String jsonStr = "";

        try {
            jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            YuppLog.e(TAG, "Json parsing exception");
            jsonStr = new String(response.data);
        }
        YuppLog.d(TAG, "parseNetworkResponse::url - " + webAPIUrl + " #jsonStr - " + jsonStr);

        return Response.success(jsonStr, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Object response) {
        if (webAPIResponseListener != null) {
            webAPIResponseListener.onWebAPISuccessResponse((String) response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {

        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null) {
            // Example: a 401 reply gives statusCode 401 and the generic message; no reply at all,
            // such as a lost connection, gives NETWORK_ERROR and the network message.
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
