package com.evberen.base.data.remote;

import java.util.ArrayList;

public interface YuppFlixResponseListener {

    /**
     * This method will provide the response in onSuccessResponse() if server response is success.
     * This method will provide the error in onErrorResponse() if server response is error
     */
    public void onSuccessResponse(Object jsonResponse, ArrayList arrayList);

    /**
     * Named in full so it is not resolved as java.lang.Error.
     */
    public void onErrorResponse(com.evberen.base.data.model.Error error);

}
