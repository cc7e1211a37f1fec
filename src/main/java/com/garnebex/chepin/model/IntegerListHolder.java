/*
 * Holds an integer list that is created on the first getValues call. clearValues empties it
 * without creating one, so the same list instance is reused.
 */
package com.garnebex.chepin.model;

import java.util.ArrayList;

/**
 * 整型列表容器
 */
public final class IntegerListHolder {
    /**
     * 值组
     */
    private ArrayList<Integer> values = null;

    public final ArrayList<Integer> getValues() {
        if (this.values == null) {
            this.values = new ArrayList<Integer>();
        }
        return this.values;
    }

    public final void clearValues() {
        if (this.values != null) {
            this.values.clear();
        }
    }
}
