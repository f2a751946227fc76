package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WaysToWatch {

    @SerializedName("subtitle")
    @Expose
    private String subtitle;

    public String getSubtitle() {
        return subtitle;
    }

}
