/*
 * Describes one playable stream: a type string, a URL, license keys and a default flag. Gson reads
 * these from JSON, and the class can also be written with Java serialization, which requires
 * LicenseKeys to be serializable.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Stream implements Serializable {

    @SerializedName("sType")
    @Expose
    private String sType;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("licenseKeys")
    @Expose
    private LicenseKeys licenseKeys;
    /**
     * Boxed, so the flag is null when absent. Treating null as false needs an explicit
     * Boolean.TRUE.equals check, because unboxing null throws.
     */
    @SerializedName("isDefault")
    @Expose
    private Boolean isDefault;

    public String getSType() {
        return sType;
    }

    public void setSType(String sType) {
        this.sType = sType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public LicenseKeys getLicenseKeys() {
        return licenseKeys;
    }

    public void setLicenseKeys(LicenseKeys licenseKeys) {
        this.licenseKeys = licenseKeys;
    }

    public Boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;

    }

}
