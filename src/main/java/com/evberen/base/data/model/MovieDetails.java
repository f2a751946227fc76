/*
 * Wraps one response: an Integer status, a MovieResponse under the JSON key "response", and an
 * error object. All three stay null when their keys are absent. Java serialization of this object
 * also writes movieResponse and error, so both must be serializable.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MovieDetails implements Serializable  {

    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("response")
    @Expose
    private MovieResponse movieResponse;
    @SerializedName("error")
    @Expose
    private Error error;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public MovieResponse getMovieResponse() {
        return movieResponse;
    }

    public void setMovieResponse(MovieResponse movieResponse) {
        this.movieResponse = movieResponse;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }
}
