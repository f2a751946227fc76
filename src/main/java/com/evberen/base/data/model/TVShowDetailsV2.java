/*
 * Holds a show, its list of seasons, the id of the selected season and that season's episodes, all
 * read by Gson. seasonsInfo starts as an empty list, while the other fields start as null.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TVShowDetailsV2 {
    @Expose
    @SerializedName("info")
    private Show tvShow;
    /**
     * When the key is absent, the list stays empty. When the key is present, Gson replaces the
     * list with a newly parsed one, and an explicit JSON null sets it to null.
     */
    @Expose
    @SerializedName("seasonsInfo")
    private List<SeasonInfo> seasonsInfo = new ArrayList<>();
    @Expose
    @SerializedName("selectedSeasonId")
    private Integer selectedSeasonId;
    @Expose
    @SerializedName("selectedSeasonEpisodes")
    private Data selectedSeasonEpisodes;

    /**
     * Returns the stored list itself, so a caller that adds or removes entries changes this
     * object.
     */
    public List<SeasonInfo> getSeasonsInfo() {
        return seasonsInfo;
    }

    /**
     * Appends to the current list instead of replacing it. Calling it with 2 seasons and then with
     * 3 leaves 5 entries. The entries are copied into the stored list, so later changes to the
     * argument list are not seen here. Passing null throws NullPointerException from addAll.
     */
    public void setSeasonsInfo(List<SeasonInfo> seasonsInfo) {
        this.seasonsInfo.addAll(seasonsInfo);
    }

    public Show getTvShow() {
        return tvShow;
    }

    public void setTvShow(Show tvShow) {
        this.tvShow = tvShow;
    }

    public Integer getSelectedSeasonId() {
        return selectedSeasonId;
    }
    public void setSelectedSeasonId(Integer selectedSeasonId) {
        this.selectedSeasonId = selectedSeasonId;
    }

    public Data getSelectedSeasonEpisodes() {
        return selectedSeasonEpisodes;
    }

    public void setSelectedSeasonEpisodes(Data selectedSeasonEpisodes) {
        this.selectedSeasonEpisodes = selectedSeasonEpisodes;
    }
}
