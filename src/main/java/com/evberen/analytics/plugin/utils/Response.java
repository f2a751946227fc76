/*
 * Holds only the HTTP status code; read builds one for every request that got a status, success or
 * not.
 */
package com.evberen.analytics.plugin.utils;

/**
 * The collector's answer to one request.
 */
public final class Response {

	private final int status;

	public Response(int status) {
		this.status = status;
	}

	/**
	 * True for any 2xx status.
	 */
	public boolean isOk() {
		return status >= 200 && status < 300;
	}
}
