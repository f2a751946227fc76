/*
 * Gson model of a country for phone input: its name, country code, numeric mobile code and a flag
 * icon string.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Country {

    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("countryCode")
    @Expose
    private String countryCode;
    /**
     * Held as an int, so leading zeros and a plus sign are not kept, and a missing value reads as
     * 0.
     */
    @SerializedName("mobileCode")
    @Expose
    private int mobileCode;
    @SerializedName("flagIcon")
    @Expose
    private String flagIcon;

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getMobileCode() {
        return mobileCode;
    }

    public String getFlagIcon() {
        return flagIcon;
    }

}
