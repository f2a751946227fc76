/*
 * Holds one section as Gson reads it, with code, name, dataType, count, lastIndex and banners,
 * plus two lists that code outside Gson fills through their setters.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One section of the TV-shows page. Its "data" array is parsed by hand into TVShows or episodes
 * by dataType ("tvshow" or "tvshowepisode"); banners are set by the UI.
 */
public class SectionData {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("dataType")
    @Expose
    private String dataType;
    /**
     * count and lastIndex are primitives that read as 0 when absent, so a missing value cannot be
     * told from a real 0.
     */
    @SerializedName("count")
    @Expose
    private int count;
    @SerializedName("lastIndex")
    @Expose
    private int lastIndex;
    @SerializedName("banners")
    @Expose
    private List<Banner> banners;
    /**
     * Without SerializedName, a Gson parse maps TVShows and episodes by their exact field names;
     * when the JSON has no keys spelled that way, both stay null until their setters are called.
     */
    private List<Show> TVShows;
    private List<Episode> episodes;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDataType() {
        return dataType;
    }

    public int getCount() {
        return count;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public List<Banner> getBanners() {
        return banners;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    public List<Show> getTVShows() {
        return TVShows;
    }

    public void setTVShows(List<Show> TVShows) {
        this.TVShows = TVShows;
    }

    public List<Episode> getEpisodes() {
        return episodes;
    }

    public void setEpisodes(List<Episode> episodes) {
        this.episodes = episodes;
    }

}
