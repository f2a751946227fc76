/*
 * Gson model of an error with a nullable numeric code, a message and structured data.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The "error" object of a response envelope, also built in code for client-side errors.
 */
public class Error implements Serializable {

    /**
     * Integer, so null means the JSON had no code; errors built in code set it through setCode.
     */
    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * There is no setter, so an Error built in code keeps null data unless Gson fills it.
     */
    @SerializedName("data")
    @Expose
    private ErrorData data;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ErrorData getData() {
        return data;
    }

}
