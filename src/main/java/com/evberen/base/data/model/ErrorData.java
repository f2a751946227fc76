/*
 * Holds two strings that Gson reads from the keys "cookieMessage" and "cookieUrl", each left null
 * when its key is absent. The class stores nothing else and checks neither value.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ErrorData {
    @SerializedName("cookieMessage")
    @Expose
    private String cookieMessage;
    @SerializedName("cookieUrl")
    @Expose
    private String cookieUrl;

    public String getCookieMessage() {
        return cookieMessage;
    }

    public void setCookieMessage(String cookieMessage) {
        this.cookieMessage = cookieMessage;
    }

    public String getCookieUrl() {
        return cookieUrl;
    }

    public void setCookieUrl(String cookieUrl) {
        this.cookieUrl = cookieUrl;
    }
}
