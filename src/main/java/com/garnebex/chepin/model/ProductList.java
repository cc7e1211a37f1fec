/*
 * Holds product entries plus two integer id lists, each created on first access. reset first
 * resets every entry, which clears only its type, name, iconUrl, url and extra. It then empties
 * the entry list and, through clearIds, both id lists. clearIds alone leaves the entries
 * untouched, and emptied lists stay allocated.
 */
package com.garnebex.chepin.model;

import java.util.ArrayList;

/**
 * 产品列表
 */
public final class ProductList extends Resettable {
    /**
     * 产品列表
     */
    private ArrayList<ProductEntry> entries = null;
    /**
     * ID：点赞列表
     */
    private ArrayList<Integer> likeIds = null;
    /**
     * ID列表
     */
    private ArrayList<Integer> ids = null;

    public final ArrayList<ProductEntry> getEntries() {
        if (this.entries == null) {
            this.entries = new ArrayList<ProductEntry>();
        }
        return this.entries;
    }

    public final ArrayList<Integer> getLikeIds() {
        if (this.likeIds == null) {
            this.likeIds = new ArrayList<Integer>();
        }
        return this.likeIds;
    }

    public final ArrayList<Integer> getIds() {
        if (this.ids == null) {
            this.ids = new ArrayList<Integer>();
        }
        return this.ids;
    }

    public final void clearIds() {
        if (this.likeIds != null) {
            this.likeIds.clear();
        }
        if (this.ids != null) {
            this.ids.clear();
        }
    }

    @Override
    public final void reset() {
        if (this.entries != null) {
            for (ProductEntry entry : this.entries) {
                entry.reset();
            }
            this.entries.clear();
        }
        clearIds();
    }
}
