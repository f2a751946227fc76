/*
 * Gson target for one season's details: id is a boxed Integer that stays null when absent, whereas
 * episodesCount is a primitive int that reads as 0, so a missing count looks the same as an empty
 * season.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SeasonDetails {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("backgroundImage")
    @Expose
    private String backgroundImage;
    @SerializedName("episodesCount")
    @Expose
    private int episodesCount;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public int getEpisodesCount() {
        return episodesCount;
    }

}
