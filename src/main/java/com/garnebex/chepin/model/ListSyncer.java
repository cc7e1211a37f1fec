/*
 * Brings this app list into step with another ListSyncer's list, overwriting by position. Entries
 * that no longer fit are moved into a pending list, and clearAll empties both lists. These methods
 * never change the changed or version fields.
 */
package com.garnebex.chepin.model;

import java.util.ArrayList;

/**
 * 应用列表同步结构
 */
public final class ListSyncer {
    public boolean changed = false;
    public int version = 1;
    /**
     * 应用列表
     */
    private ArrayList<AppItem> items = null;
    /**
     * 同步时被移除的应用列表
     */
    private ArrayList<AppItem> pending = null;

    public final ArrayList<AppItem> getItems() {
        if (this.items == null) {
            this.items = new ArrayList<AppItem>();
        }
        return this.items;
    }

    /**
     * 从另一个列表同步到本列表
     * @param listB ListSyncer
     */
    public final void setAppList(ListSyncer listB) {
        ArrayList<AppItem> group2 = listB.getItems();
        // On the first sync, the source items are copied into a new list; both lists then refer to
        // the same AppItem objects.
        if (this.items == null) {
            this.items = new ArrayList<AppItem>();
            this.items.addAll(group2);
        } else {
            int len2 = group2.size();
            int len1 = this.items.size();
            // With a longer source, positions 0 to len1-1 are overwritten and the rest appended;
            // for example, 3 own items and 5 source items give 3 sets and 2 adds.
            if (len2 > len1) {
                for (int i = 0; i < len2; i++) {
                    AppItem item2 = group2.get(i);
                    if (i < len1) {
                        this.items.set(i, item2);
                    } else {
                        this.items.add(item2);
                    }
                }
            } else {
                // Equal lengths also take this branch: every item is overwritten and pending gets
                // nothing added.
                if (this.pending == null) {
                    this.pending = new ArrayList<AppItem>();
                }
                // Walking backwards keeps lower indices valid while removing. For example, 5 own
                // items and 3 source items move own items 4 then 3 to pending and overwrite 0 to
                // 2.
                for (int i = len1 - 1; i >= 0; i--) {
                    if (i < len2) {
                        AppItem item2 = group2.get(i);
                        this.items.set(i, item2);
                    } else {
                        final AppItem item1 = this.items.remove(i);
                        this.pending.add(item1);
                    }
                }
            }
        }
    }

    public final void clearAll() {
        if (this.items != null) {
            this.items.clear();
        }
        if (this.pending != null) {
            this.pending.clear();
        }
    }
}
