/*
 * Gson target for a transaction result; status is a primitive int, so a reply without a status
 * reads as 0, exactly like an explicit 0.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * status: 0 failed, 1 success, 2 pending.
 */
public class Transaction {

    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("transactionId")
    @Expose
    private String transactionId;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getTranscationId() {
        return transactionId;
    }

}
