package com.evberen.base.data.remote;

/**
 * This interface is implemented by all classes that receive response from
 * async task of fetching the data.
 */


public interface ResponseListener {
    /**
     * response is "-1" when no body could be read or the task failed.
     */
    public void onResponseReceived(String response, int responseCode);
}
