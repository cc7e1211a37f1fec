package com.garnebex.chepin.api;

/**
 * Receives every finished request from RequestTask, on the request's worker thread.
 */
public interface ApiCallback {
    /** The request failed: no body arrived. */
    void onResponse(int cmd, NetListener response, int type, int category, int page, Object cache);

    /** A body arrived; returns whether a body was at hand at the end. */
    boolean onResponseAsync(String result, int cmd, NetListener response, int type, int category, int page,
            Object cache);
}
