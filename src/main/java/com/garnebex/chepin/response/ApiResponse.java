/*
 * Adds a data payload to the status, plus an optional reader that fills it later; parse runs that
 * reader at most once, and release drops both the data and any reader that has not run.
 */
package com.garnebex.chepin.response;

/**
 * A reply with a data part. A parser may leave part of the data to be read on demand: parse()
 * reads it, once.
 */
public class ApiResponse<T> extends ActionResponse {
    public T data = null;
    private Runnable pending = null;

    public final void setPending(Runnable reader) {
        pending = reader;
    }

    public final void parse() {
        if (pending != null) {
            // The slot is cleared before the reader runs, so a reader that calls parse again, or a
            // second call to parse, never runs it twice.
            Runnable reader = pending;
            pending = null;
            reader.run();
        }
    }

    /** Drops the reference to the data; whoever holds the data keeps it intact. */
    @Override
    public void release() {
        data = null;
        pending = null;
    }
}
