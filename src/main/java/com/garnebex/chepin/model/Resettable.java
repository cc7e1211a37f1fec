/*
 * Base type whose reset() each subclass defines to clear its data.
 */
package com.garnebex.chepin.model;

public abstract class Resettable {
    public Resettable() {

    }

    public abstract void reset();
}
