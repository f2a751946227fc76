/*
 * Pairs the details of one season with its play button info. Both are read by Gson from the keys
 * named in @SerializedName and stay null when absent. The order of the annotations on each field
 * has no effect.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SeasonInfo {
    @Expose
    @SerializedName("seasonDetails")
    private SeasonDetails seasonDetails;
    @Expose
    @SerializedName("playButtonInfo")
    private ButtonInfo playButtonInfo;

    public ButtonInfo getPlayButtonInfo() {
        return playButtonInfo;
    }

    public void setPlayButtonInfo(ButtonInfo playButtonInfo) {
        this.playButtonInfo = playButtonInfo;
    }

    public SeasonDetails getSeasonDetails() {
        return seasonDetails;
    }

    public void setSeasonDetails(SeasonDetails seasonDetails) {
        this.seasonDetails = seasonDetails;
    }
}
