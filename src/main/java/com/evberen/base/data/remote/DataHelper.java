/*
 * Turns org.json values into model objects by writing them back to text and parsing that with one
 * shared Gson. It also runs blocking GET, form POST and JSON POST calls through one shared OkHttp
 * client. Every request passes through request(), which rewrites the URL with
 * VolleyHelper.rewriteUrl and adds both headers; execute() then runs it synchronously on the
 * calling thread, so none of these calls may run on Android's main thread.
 */
package com.evberen.base.data.remote;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Maps JSON onto the models with Gson, and makes the OkHttp calls of GetAsyncTask with the same
 * session-id and box-id headers as the Volley requests.
 */
public class DataHelper {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static DataHelper mInstance;
    private final Gson gson = new Gson();
    /**
     * One OkHttpClient is reused for every call so its connection pool is shared; each returned
     * Response holds its connection until the caller closes it.
     */
    private final OkHttpClient client = new OkHttpClient();

    private DataHelper() {
    }

    public static synchronized DataHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DataHelper();
        }
        return mInstance;
    }

    public <T> T getDataFromJSONObject(JSONObject jsonObject, Class<T> clazz) {
        return gson.fromJson(jsonObject.toString(), clazz);
    }

    /**
     * Each element is parsed on its own: a JSON null element gives a null entry, and an empty
     * array gives an empty list.
     */
    public <T> ArrayList<T> getDataFromArray(JSONArray jsonArray, Class<T> clazz) {
        ArrayList<T> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(gson.fromJson(jsonArray.opt(i).toString(), clazz));
        }
        return list;
    }

    /**
     * Returns null when the request cannot be made; the caller treats that as a failed read.
     */
    public Response getResponseFromURL(String url, String sessionId, String boxId) {
        try {
            return execute(request(url, sessionId, boxId).get());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Response getPostRequestResponse(String url, HashMap<String, String> params, String sessionId, String boxId) {
        FormBody.Builder form = new FormBody.Builder();
        // A null params map sends an empty form body; otherwise each entry is added once, in the
        // map's unspecified iteration order.
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
        }
        try {
            return execute(request(url, sessionId, boxId).post(form.build()));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike the other two calls, an IOException is thrown to the caller here instead of returning
     * null.
     */
    public Response getJsonPostRequestResponse(String url, JSONObject json, String sessionId, String boxId) throws IOException {
        return execute(request(url, sessionId, boxId).post(RequestBody.create(JSON, json.toString())));
    }

    /**
     * OkHttp rejects null header values, so a missing session or box id is sent as an empty
     * header. An unparsable rewritten URL throws IllegalArgumentException, which the IOException
     * handlers do not catch.
     */
    private Request.Builder request(String url, String sessionId, String boxId) {
        return new Request.Builder()
                .url(VolleyHelper.rewriteUrl(url))
                .header("session-id", sessionId == null ? "" : sessionId)
                .header("box-id", boxId == null ? "" : boxId);
    }

    private Response execute(Request.Builder builder) throws IOException {
        return client.newCall(builder.build()).execute();
    }
}
