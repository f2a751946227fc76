package com.evberen.base.data.remote;

public interface WebAPIResponseListener {

    /**
     * This method will  provide the json string as response in onWebAPISuccessResponse() if server response is success.
     * This method will provide error message as response in onWebAPIErrorResponse() if server response is error
     */
    public void onWebAPISuccessResponse(String response);

    /**
     * statusCode is the HTTP status, or 45680 when Volley got no response. errorMsg is a string
     * resource, not the server body.
     */
    public void onWebAPIErrorResponse(String errorMsg, int statusCode);

}
