/*
 * Holds one device entry read from JSON: a boxed deviceType, which is null when absent, and a box
 * string. The class checks neither value.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserLinkedDevices {

    @SerializedName("deviceType")
    @Expose
    private Integer deviceType;
    @SerializedName("box")
    @Expose
    private String box;

    public String getBox() {
        return box;
    }

    public void setBox(String box) {
        this.box = box;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

}
