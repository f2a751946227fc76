/*
 * Gson model of one TV episode. It holds its show's id and name, display fields, season and
 * episode numbers, telecast date and payType. Serializable so a Data that holds it can be
 * serialised.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * payType "F" marks a free episode.
 */
public class Episode implements Serializable {

    /**
     * id and tvShowId are primitive ints, so a missing value reads as 0. number and seasonNumber
     * are Integer and stay null instead.
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("tvShowId")
    @Expose
    private int tvShowId;
    @SerializedName("tvShowName")
    @Expose
    private String tvShowName;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("subtitle")
    @Expose
    private String subtitle;
    @SerializedName("iconUrl")
    @Expose
    private String iconUrl;
    @SerializedName("genre")
    @Expose
    private String genre;
    @SerializedName("language")
    @Expose
    private String language;
    @SerializedName("number")
    @Expose
    private Integer number;
    @SerializedName("seasonNumber")
    @Expose
    private Integer seasonNumber;
    /**
     * Kept as the raw JSON string; nothing here parses it as a date.
     */
    @SerializedName("telecastDate")
    @Expose
    private String telecastDate;
    /**
     * Null when absent, so compare it as "F".equals(payType).
     */
    @SerializedName("payType")
    @Expose
    private String payType;

    public int getId() {
        return id;
    }

    /**
     * id, tvShowId, name and subtitle are the only fields code can change after deserialisation.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getTvShowId() {
        return tvShowId;
    }

    public void setTvShowId(int tvShowId) {
        this.tvShowId = tvShowId;
    }

    public String getTvShowName() {
        return tvShowName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getGenre() {
        return genre;
    }

    public String getLanguage() {
        return language;
    }

    public Integer getNumber() {
        return number;
    }

    public Integer getSeasonNumber() {
        return seasonNumber;
    }

    public String getTelecastDate() {
        return telecastDate;
    }

    public String getPayType() {
        return payType;
    }

}
