/*
 * Gson model of one page of results. It holds count, lastIndex for paging, and separate lists of
 * movies, shows, episodes, genres, custom sections and cast details. A page fills only the lists
 * its JSON carries.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A page of content. Everything it holds must be Serializable too, as it travels in Intents and Bundles.
 * lastIndex -1 means there is no further page.
 */
public class Data implements Serializable {

    /**
     * A missing count stays 0.
     */
    @SerializedName("count")
    @Expose
    private int count;
    /**
     * A missing lastIndex deserialises to 0, not -1, so a page that omits it looks as if another
     * page follows.
     */
    @SerializedName("lastIndex")
    @Expose
    private int lastIndex;
    /**
     * Each list is null, not empty, when its JSON key is absent, so check before use.
     */
    @SerializedName("movies")
    @Expose
    private List<Movie> movies;
    @SerializedName("shows")
    @Expose
    private List<Show> shows;
    @SerializedName("episodes")
    @Expose
    private List<Episode> episodes;
    @SerializedName("genres")
    @Expose
    private List<Genre> genres;
    @SerializedName("customCategory")
    @Expose
    private List<Section> customCategory;
    @SerializedName("castCrewDetails")
    @Expose
    private List<CastCrewDetails> castCrewDetails;

    public int getCount() {
        return count;
    }

    /**
     * The setters let callers assemble or merge a Data in code. The lists are stored as given, so
     * later changes to a passed list show here.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public List<Movie> getMovies() {
        return movies;
    }

    public void setMovies(List<Movie> movies) {
        this.movies = movies;
    }

    public List<Show> getShows() {
        return shows;
    }

    public void setShows(List<Show> shows) {
        this.shows = shows;
    }

    public List<Episode> getEpisodes() {
        return episodes;
    }

    public void setEpisodes(List<Episode> episodes) {
        this.episodes = episodes;
    }

    public List<Genre> getGenres() {
        return genres;
    }

    public List<Section> getCustomCategory() {
        return customCategory;
    }

    public List<CastCrewDetails> getCastCrewDetails() {
        return castCrewDetails;
    }

    public void setCastCrewDetails(List<CastCrewDetails> castCrewDetails) {
        this.castCrewDetails = castCrewDetails;
    }

}
