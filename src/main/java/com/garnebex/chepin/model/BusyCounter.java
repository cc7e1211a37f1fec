/*
 * Keeps a nesting count that increment raises and decrement lowers but never takes below zero,
 * plus a one-way cancel flag. isBusy is true while the count is positive.
 */
package com.garnebex.chepin.model;

public class BusyCounter extends Resettable {
    /**
     * 引用计数
     */
    private int depth = 0;
    /**
     * 取消标记
     */
    private boolean cancelled = false;

    public final void increment() {
        depth++;
    }

    public final void decrement() {
        if (depth > 0) {
            depth -= 1;
        }
    }

    public final boolean isBusy() {
        return depth > 0;
    }

    public final void cancel() {
        cancelled = true;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void reset() {

    }
}
