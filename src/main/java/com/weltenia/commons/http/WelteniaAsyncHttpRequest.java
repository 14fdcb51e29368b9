/*
 * Performs one POST on whatever thread calls run, gathers the status, headers and body, and hands
 * the outcome to the response handler on the main looper unless the request was cancelled. The
 * volatile fields cancelled, done and worker are the only state shared between the worker thread
 * and callers of cancel, isDone and isCancelled. A status of 400 or more is read from the error
 * stream. Any status outside 200–299 becomes an IOException that reaches onFailure together with
 * the headers and body already read.
 */
package com.weltenia.commons.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One POST over HttpURLConnection. A cancelled request reports nothing to its handler.
 */
public class WelteniaAsyncHttpRequest implements Runnable {
    private final String url;
    private final HttpEntity entity;
    private final String contentType;
    private final WelteniaAsyncHttpResponseHandler handler;
    /**
     * Written by cancel on another thread and read by run at its start and before delivery, so it
     * is volatile.
     */
    private volatile boolean cancelled;
    /**
     * Set in run's finally block, so it turns true after an IOException as well; from then on
     * cancel returns false.
     */
    private volatile boolean done;
    /**
     * Holds the running thread only while run is in progress, so cancel can interrupt it; null
     * before run starts and after it ends.
     */
    private volatile Thread worker;

    WelteniaAsyncHttpRequest(String url, HttpEntity entity, String contentType, WelteniaAsyncHttpResponseHandler handler) {
        this.url = url;
        this.entity = entity;
        this.contentType = contentType;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Recorded before the cancelled check, so a cancel arriving after this point finds the
        // thread and can interrupt it.
        worker = Thread.currentThread();
        // If no answer arrives, for example because the connection fails, status stays 0 and
        // headers and body stay null, and onFailure receives exactly these.
        int status = 0;
        Header[] headers = null;
        byte[] body = null;
        Throwable error = null;
        try {
            // A request cancelled before its thread runs opens no connection, but the finally
            // block still marks it done.
            if (cancelled)
                return;
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                // Opening the output stream commits the request headers, so the method and
                // Content-Type must be set before this call.
                OutputStream out = conn.getOutputStream();
                try {
                    entity.writeTo(out);
                } finally {
                    out.close();
                }
                status = conn.getResponseCode();
                List<Header> list = new ArrayList<Header>();
                for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
                    // The null key is the status line.
                    if (field.getKey() != null)
                        for (String value : field.getValue())
                            list.add(new BasicHeader(field.getKey(), value));
                }
                headers = list.toArray(new Header[list.size()]);
                // A 404, for example, reads getErrorStream, which can return null when there is no
                // body; the check below leaves body null in that case.
                InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                if (in != null)
                    body = readAll(in);
                // A 302 or a 404 keeps its headers and body, but the IOException naming the status
                // sends it to onFailure.
                if (status < 200 || status >= 300)
                    error = new IOException("HTTP " + status + " " + conn.getResponseMessage());
            } finally {
                // Runs whether reading succeeded or threw, so the connection is released in both
                // cases.
                conn.disconnect();
            }
        } catch (IOException e) {
            // Status and headers keep whatever was read before the failure; for example, a read
            // error after getResponseCode still reports the real status.
            error = e;
        } finally {
            // Both are updated before delivery, so a cancel made after this point returns false
            // and cannot affect the delivery.
            worker = null;
            done = true;
        }
        // A cancel that succeeded at any earlier point suppresses delivery, so neither handler
        // method runs.
        if (!cancelled)
            deliver(status, headers, body, error);
    }

    private void deliver(final int status, final Header[] headers, final byte[] body, final Throwable error) {
        // Posting to the main looper makes onSuccess and onFailure run on the main thread, after
        // run has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null)
                    handler.onSuccess(status, headers, body);
                else
                    handler.onFailure(status, headers, body, error);
            }
        });
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1, and closes the stream even if a
     * read throws.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1)
                buf.write(chunk, 0, n);
            return buf.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Like Future.cancel: false once finished or already cancelled. */
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (done || cancelled)
            return false;
        // Without an interrupt, a running request still finishes its network work, but the check
        // before delivery then drops the result.
        cancelled = true;
        Thread t = worker;
        // The thread is read once into t, so the null check and the interrupt use the same value
        // even if run clears worker in between.
        if (mayInterruptIfRunning && t != null)
            t.interrupt();
        return true;
    }

    /** True once finished or cancelled. */
    public boolean isDone() {
        // Becomes true as soon as cancel succeeds, even while the worker thread is still in its
        // network call.
        return done || cancelled;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
