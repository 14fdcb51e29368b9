package com.weltenia.commons.http;

import org.apache.http.Header;

/**
 * Receives the outcome of a {@link WelteniaAsyncHttpClient} request; both methods run on the main thread.
 */
public abstract class WelteniaAsyncHttpResponseHandler {

    /** A 2xx answer, with its headers and body. */
    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    /** Any other status, with its headers and body; statusCode is 0 and both are null when no answer came. */
    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
