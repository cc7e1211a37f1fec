/*
 * Holds the status every reply shares and decides who frees it: AppManager releases a reply after
 * the callback unless a handler called markHandled or markPosted first. Both markers set the same
 * flag, and nothing here clears it again.
 */
package com.garnebex.chepin.response;

/**
 * A server reply's status: code 100 is success. A screen that takes the reply over (posts it to
 * its handler) marks it, so AppManager does not release it after the callback.
 */
public class ActionResponse {
    /**
     * Starts at -1, so a reply that was never parsed never reads as the success code 100.
     */
    public int code = -1;
    public String msg = null;
    private boolean taken = false;

    public final void markHandled() {
        taken = true;
    }

    public final void markPosted() {
        taken = true;
    }

    /**
     * False after either marker has been called; the reply's data then belongs to whoever took it.
     */
    public final boolean needRelease() {
        return !taken;
    }

    /** Drops what the reply carries. */
    public void release() {
    }
}
