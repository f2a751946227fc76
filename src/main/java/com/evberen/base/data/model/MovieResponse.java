/*
 * Groups the content of a response: the "movieDetails" key fills a Movie, "playButtonInfo" fills a
 * ButtonInfo and "recommendations" fills a Data object. Each stays null when its key is absent.
 * Because the class is Serializable, all three nested types must be serializable for Java
 * serialization to succeed.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MovieResponse implements Serializable {

    @SerializedName("movieDetails")
    @Expose
    private Movie movieDetails;
    @SerializedName("playButtonInfo")
    @Expose
    private ButtonInfo playButtonInfo;
    @SerializedName("recommendations")
    @Expose
    private Data recommendations;

    public Movie getMovieDetails() {
        return movieDetails;
    }

    public void setMovieDetails(Movie movieDetails) {
        this.movieDetails = movieDetails;
    }

    public ButtonInfo getPlayButtonInfo() {
        return playButtonInfo;
    }

    public void setPlayButtonInfo(ButtonInfo playButtonInfo) {
        this.playButtonInfo = playButtonInfo;
    }

    public Data getRecommendations() {
        return recommendations;
    }

    public void setRecommendations(Data recommendations) {
        this.recommendations = recommendations;
    }

}
