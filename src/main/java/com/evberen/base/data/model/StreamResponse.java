/*
 * Gson target for a stream lookup: count and streams are read independently, and streams is null
 * when absent. The subscription flag is a primitive boolean, so a missing key reads as false.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * streams.get(0) is the one played.
 */
public class StreamResponse {

    @SerializedName("count")
    @Expose
    private int count;
    @SerializedName("streams")
    @Expose
    private List<Stream> streams;
    @SerializedName("hasYuppflixSubscription")
    @Expose
    private boolean hasYuppflixSubscription;

    public int getCount() {
        return count;
    }

    public List<Stream> getStreams() {
        return streams;
    }

    public boolean getHasYuppflixSubscription() {
        return hasYuppflixSubscription;
    }

}
