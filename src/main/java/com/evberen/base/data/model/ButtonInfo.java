/*
 * Gson model of the play button's state, Serializable so it can travel with the object that holds
 * it.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * status 1 means the play button is shown; episodeId names the episode it plays.
 */
public class ButtonInfo implements Serializable {

    /**
     * A missing status stays 0, which is not the shown value 1; a missing episodeId likewise stays
     * 0.
     */
    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("episodeId")
    @Expose
    private int episodeId;

    public int getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }

    public int getEpisodeId() {
        return episodeId;
    }

}
