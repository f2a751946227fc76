/*
 * Keeps at most one GetAsyncTask running for one listener: each start method cancels the previous
 * task before launching a new GET, form POST or JSON POST.
 */
package com.evberen.base.data.remote;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONObject;

public class YuppAsyncTask {

    private final static String TAG = YuppAsyncTask.class.getSimpleName();
    private Context context;
    private ResponseListener mResponseListener;
    private GetAsyncTask getAsyncTask;


    public YuppAsyncTask(Context context, ResponseListener mResponseListener) {
        this.context = context;
        this.mResponseListener = mResponseListener;
    }


    /**
     * For GET request
     */
    public void start(String webAPIUrl) {

        end();
        getAsyncTask = new GetAsyncTask(context, mResponseListener);
        // Runs on the shared thread pool, so it does not wait behind other AsyncTasks on the
        // default serial executor.
        getAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webAPIUrl);

    }

    /**
     * For POST request
     */
    public void start(HashMap<String, String> hashMap, String webAPIUrl) {

        end();
        getAsyncTask = new GetAsyncTask(context, mResponseListener, hashMap);
        getAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webAPIUrl);

    }

    public void jsonstart(JSONObject json, String webAPIUrl) {

        end();
        getAsyncTask = new GetAsyncTask(context, mResponseListener, json);
        getAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webAPIUrl);

    }

    public void end() {
        if (getAsyncTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so the old task's listener callback never
            // fires once a new start begins.
            getAsyncTask.cancel(true);
            getAsyncTask = null;
        }
    }

}
