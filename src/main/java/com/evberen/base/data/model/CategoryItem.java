/*
 * Gson model of one content row. Section and data come from the JSON, and banners may come from
 * the JSON or be set afterwards.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One home/movies row: its section, its data, and the banners the UI sets on it.
 */
public class CategoryItem {

    @SerializedName("section")
    @Expose
    private Section section;
    @SerializedName("data")
    @Expose
    private Data data;
    /**
     * setBanners replaces the whole list, whether Gson filled it or not; it does not add to it.
     */
    @SerializedName("banners")
    @Expose
    private List<Banner> banners;

    public Section getSection() {
        return section;
    }

    public Data getData() {
        return data;
    }

    public List<Banner> getBanners() {
        return banners;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

}
