/*
 * Holds three values read from JSON: an id, a freeTrial number and a priceInfo string. The two
 * numbers are boxed Integers, so an absent key gives null rather than 0, and unboxing such a value
 * throws NullPointerException.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Prorated {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("freeTrial")
    @Expose
    private Integer freeTrial;
    @SerializedName("priceInfo")
    @Expose
    private String priceInfo;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getFreeTrial() {
        return freeTrial;
    }

    public void setFreeTrial(Integer freeTrial) {
        this.freeTrial = freeTrial;
    }

    public String getPriceInfo() {
        return priceInfo;
    }

    public void setPriceInfo(String priceInfo) {
        this.priceInfo = priceInfo;
    }

}
