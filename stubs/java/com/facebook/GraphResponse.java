/* Stand-in for the Facebook SDK's GraphResponse (stubs/): a Graph answer's JSON and text, with a connection that reports its HTTP status. */
package com.facebook;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphResponse {

	private final int status;
	private final HttpURLConnection connection;
	private final String rawResponse;
	private final JSONObject jsonObject;

	/** Status 200 carries the JSON answer; any other status an error body, and no JSON object. */
	GraphResponse(String url, int status, String rawResponse) {
		this.status = status;
		try {
			this.connection = new AnsweredConnection(new URL(url), status);
			this.jsonObject = status == HttpURLConnection.HTTP_OK ? new JSONObject(rawResponse) : null;
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		this.rawResponse = rawResponse;
	}

	public HttpURLConnection getConnection() {
		return connection;
	}

	public JSONObject getJSONObject() {
		return jsonObject;
	}

	public String getRawResponse() {
		return rawResponse;
	}

	@Override
	public String toString() {
		return "{Response:  responseCode: " + status + ", graphObject: " + jsonObject
				+ ", error: " + (jsonObject == null ? rawResponse : null) + "}";
	}

	/** A connection that was already answered with this status. */
	private static class AnsweredConnection extends HttpURLConnection {

		AnsweredConnection(URL url, int status) {
			super(url);
			responseCode = status;
			connected = true;
		}

		@Override
		public int getResponseCode() throws IOException {
			return responseCode;
		}

		@Override
		public void connect() {
		}

		@Override
		public void disconnect() {
		}

		@Override
		public boolean usingProxy() {
			return false;
		}
	}
}
