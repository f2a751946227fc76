/*
 * Groups a show's info with two Data objects, one for episodes and one for recommendations, all
 * read by Gson. Each stays null when its key is absent.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TVShowDetails {

    @SerializedName("info")
    @Expose
    private Show show;
    @SerializedName("episodes")
    @Expose
    private Data episodes;
    @SerializedName("recommendations")
    @Expose
    private Data recommendations;

    public Show getInfo() {
        return show;
    }

    public void setInfo(Show info) {
        this.show = info;
    }

    public Data getEpisodes() {
        return episodes;
    }

    public void setEpisodes(Data episodes) {
        this.episodes = episodes;
    }

    public Data getRecommendations() {
        return recommendations;
    }

    public void setRecommendations(Data recommendations) {
        this.recommendations = recommendations;
    }

}
