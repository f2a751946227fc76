/*
 * Gson target that keeps only a section's code; every other JSON key is ignored.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SectionV2 {

    @SerializedName("code")
    @Expose
    private String code;

    public String getCode() {
        return code;
    }

}
