/*
 * Gson model of the input rules for one form field: a maximum length and a regex.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * regex must match the whole input.
 */
public class FieldTypeInfo implements Serializable {

    /**
     * 0 when the JSON omits maxLength, so check it before treating it as a limit.
     */
    @SerializedName("maxLength")
    @Expose
    private int maxLength;
    @SerializedName("regex")
    @Expose
    private String regex;

    public int getMaxLength() {
        return maxLength;
    }

    public String getRegex() {
        return regex;
    }

}
