/*
 * Runs one HTTP request on a background thread and hands the body text and status code to a
 * ResponseListener on the main thread. The constructor chosen fixes the mode: GET, form POST with
 * a map, or JSON POST. doInBackground takes the URL, calls DataHelper with the stored session and
 * box ids, and reads the body and code. Any failure yields the string "-1", and onPostExecute
 * calls back only if the Activity is still alive or the listener is not an Activity.
 */
package com.evberen.base.data.remote;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.evberen.base.util.PreferenceUtils;
import com.evberen.base.util.YuppLog;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * This class is for fetch the data from the server via ASYCNTASK
 * specify request method type either GET or POST
 * to add the parameters for POST request use hashmap
 */


class GetAsyncTask extends AsyncTask<String, String, String> {
    private String TAG = GetAsyncTask.class.getSimpleName();
    private ResponseListener mResponseListener;
    /**
     * Either "get" or "post"; only the three constructors set it, and doInBackground branches on
     * it, returning null for any other value.
     */
    private String mRequestType = "get"; // by default set the request type to GET
    private HashMap<String, String> hashMap; // for POST
    private Context context;
    private String requestURL = "";
    private boolean isShowError = true; // by default set to true
    /**
     * Stays -1 unless a body is read; written in doInBackground and read in onPostExecute, which
     * runs after it on the main thread.
     */
    private int responseCode = -1;
    private Type mType;
    /**
     * When set, the POST sends this JSON instead of the map; only the third constructor sets it.
     */
    private JSONObject json;
    private PreferenceUtils preferenceUtils;

    public GetAsyncTask(Context context, ResponseListener responseListner) {
        this.mResponseListener = responseListner;
        this.context = context;
        preferenceUtils = PreferenceUtils.instance(context);
    }

    /**
     * For POST request with form parameters
     */
    public GetAsyncTask(Context context, ResponseListener responseListner, HashMap<String, String> hashMap) {
        this.mResponseListener = responseListner;
        this.context = context;
        this.mRequestType = "post";
        this.hashMap = hashMap;
        preferenceUtils = PreferenceUtils.instance(context);
    }

    /**
     * For POST request with a JSON body
     */
    public GetAsyncTask(Context context, ResponseListener responseListner, JSONObject json) {
        this.mResponseListener = responseListner;
        this.context = context;
        this.mRequestType = "post";
        this.json = json;
        preferenceUtils = PreferenceUtils.instance(context);
    }


    @Override
    protected String doInBackground(String... url) {
        // Sentinel result: every path that fails to read a body leaves or resets it to "-1", which
        // listeners receive as the response text.
        String responseAssync = "-1";
        Response response;
        // Only the first argument is used as the URL.
        requestURL = url[0];
        if (mRequestType.equalsIgnoreCase("get")) {
            response = DataHelper.getInstance().getResponseFromURL(requestURL, preferenceUtils.getSessionId(),
                    preferenceUtils.getBoxId());
            try {

                // The body is read before the code, so if reading throws, or a null response or
                // body raises a NullPointerException caught by the generic catch, responseCode
                // stays -1.
                responseAssync = response.body().string();
                responseCode = response.code();

            } catch (IOException e) {
                e.printStackTrace();
                responseAssync = "-1";
            } catch (Exception e) {
                e.printStackTrace();
                responseAssync = "-1";
            }
        } else if (mRequestType.equalsIgnoreCase("post")) {

            // JSON wins when present; otherwise the map, possibly null, is posted as form data.
            if (json != null) {

                try {
                    response = DataHelper.getInstance()
                            .getJsonPostRequestResponse(requestURL, json, preferenceUtils.getSessionId(),
                                    preferenceUtils.getBoxId());
                    try {
                        responseAssync = response.body().string();
                        responseCode = response.code();
                        YuppLog.e(TAG, " responsestring" + responseAssync);
                    } catch (IOException e) {
                        e.printStackTrace();
                        responseAssync = "-1";
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseAssync = "-1";
                    }

                    YuppLog.e(TAG, " request map for post request" + hashMap);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {

                response = DataHelper.getInstance().getPostRequestResponse(requestURL, hashMap, preferenceUtils.getSessionId(), preferenceUtils.getBoxId());

                try {
                    responseAssync = response.body().string();
                    responseCode = response.code();
                    YuppLog.e(TAG, " responsestring" + responseAssync);

                } catch (IOException e) {
                    e.printStackTrace();
                    responseAssync = "-1";
                } catch (Exception e) {
                    e.printStackTrace();
                    responseAssync = "-1";
                }

                YuppLog.e(TAG, " request map for post request" + hashMap);

            }
        } else {
            // Cannot happen through the three constructors; onPostExecute turns a null result into
            // ("-1", -1).
            responseAssync = null;
        }
        return responseAssync;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        YuppLog.e(TAG, "response - " + response);

        // Example: after the user leaves the screen, a listener that is itself an Activity gets
        // nothing, while a non-Activity listener still gets the result.
        if (context != null && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
            if (mResponseListener != null && response != null) {
                mResponseListener.onResponseReceived(response, responseCode);
            } else if (mResponseListener != null) {
                // A null result is reported as "-1" with code -1.
                mResponseListener.onResponseReceived("-1", -1);
            }
        } else if (mResponseListener != null && !(mResponseListener instanceof Activity)) {
            if (response != null) {
                mResponseListener.onResponseReceived(response, responseCode);
            } else {
                mResponseListener.onResponseReceived("-1", -1);
            }
        }

    }


}
