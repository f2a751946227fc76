/*
 * Sends GET requests and form-encoded POST requests with 10-second connect and read timeouts,
 * returning only the status code. Both paths go through open and read. read drains the response
 * body, using the error body for status 400 and above, and disconnects in every case. Also turns a
 * string map into JSON text with org.json.
 */
package com.evberen.analytics.plugin.utils;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HttpURLConnection requests to the collector.
 */
public final class HttpUtils {

	private static final int TIMEOUT_MS = 10000;

	private HttpUtils() {
	}

	public static Response httpGet(String url) throws IOException {
		HttpURLConnection connection = open(url);
		connection.setRequestMethod("GET");
		return read(connection);
	}

	/**
	 * Sends the parameters as an application/x-www-form-urlencoded body; a null value is sent
	 * empty.
	 */
	public static Response httpPost(String url, Map<String, String> formParameters) throws IOException {
		StringBuilder body = new StringBuilder();
		// An empty map sends an empty body.
		for (Map.Entry<String, String> entry : formParameters.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			// URLEncoder turns spaces into '+', as form bodies expect. Example: the key "a b" with
			// the value "x&y" becomes a+b=x%26y.
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
			if (entry.getValue() != null) {
				body.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		}
		byte[] bytes = body.toString().getBytes("UTF-8");
		HttpURLConnection connection = open(url);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// Uses the byte count rather than the character count, because a multi-byte UTF-8
		// character takes several bytes.
		connection.setFixedLengthStreamingMode(bytes.length);
		OutputStream out = connection.getOutputStream();
		try {
			out.write(bytes);
		} finally {
			// Closed in finally so the stream is released even when the write fails.
			out.close();
		}
		return read(connection);
	}

	/**
	 * The map as a JSON object, in the map's order; null values are written as null.
	 */
	public static String writeValueAsString(Map<String, String> map) {
		return new JSONObject(map).toString();
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		return connection;
	}

	private static Response read(HttpURLConnection connection) throws IOException {
		try {
			int status = connection.getResponseCode();
			// getInputStream throws for error statuses, hence the error stream, which can be null
			// when the server sent no body.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in != null) {
				byte[] buffer = new byte[1024];
				while (in.read(buffer) != -1) {
					// drained so the connection can be reused
				}
				in.close();
			}
			return new Response(status);
		} finally {
			// Runs even when getResponseCode throws, for example on a timeout.
			connection.disconnect();
		}
	}
}
