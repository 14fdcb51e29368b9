/*
 * Wraps a WelteniaAsyncHttpRequest in a weak reference so a caller can cancel or poll a request
 * without keeping it alive. Once the request has been collected, every query returns true.
 */
package com.weltenia.commons.http;

import java.lang.ref.WeakReference;

public class WelteniaRequestHandle {
    private final WeakReference<WelteniaAsyncHttpRequest> request;

    public WelteniaRequestHandle(WelteniaAsyncHttpRequest request) {
        this.request = new WeakReference<WelteniaAsyncHttpRequest>(request);
    }

    public boolean cancel(final boolean mayInterruptIfRunning) {
        final WelteniaAsyncHttpRequest _request = request.get();
        return _request == null || _request.cancel(mayInterruptIfRunning);
    }

    public boolean isFinished() {
        final WelteniaAsyncHttpRequest _request = request.get();
        return _request == null || _request.isDone();
    }

    public boolean isCancelled() {
        final WelteniaAsyncHttpRequest _request = request.get();
        return _request == null || _request.isCancelled();
    }

    /**
     * Clears the reference once the request is done or cancelled, so all later calls take the null
     * branch and return true.
     */
    public boolean shouldBeGarbageCollected() {
        boolean should = isCancelled() || isFinished();
        if(should)
            request.clear();
        return should;
    }
}
