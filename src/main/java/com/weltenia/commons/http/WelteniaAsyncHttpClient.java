package com.weltenia.commons.http;

import android.content.Context;

import org.apache.http.HttpEntity;

/**
 * Sends each request on its own background thread; the handler gets the result on the main thread.
 */
public class WelteniaAsyncHttpClient {

    public WelteniaAsyncHttpClient() {
    }

    /**
     * POSTs entity to url with the given Content-Type. context is not used.
     */
    public WelteniaRequestHandle post(Context context, String url, HttpEntity entity, String contentType, WelteniaAsyncHttpResponseHandler responseHandler) {
        WelteniaAsyncHttpRequest request = new WelteniaAsyncHttpRequest(url, entity, contentType, responseHandler);
        new Thread(request, "WelteniaAsyncHttp").start();
        return new WelteniaRequestHandle(request);
    }
}
