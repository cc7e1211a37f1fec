/*
 * Holds one page of results: product entries, item records, a title and subtitle, and a
 * ListSyncer. Each of the two lists and the syncer is created on first access. reset empties only
 * the entries and records lists, without resetting the objects in them, while title, subtitle and
 * the syncer keep their contents.
 */
package com.garnebex.chepin.model;

import java.util.ArrayList;

public final class PageData extends Resettable {
    public PageData() {
    }

    /**
     * 数据项
     */
    private ArrayList<ProductEntry> entries = null;
    /**
     * 标题
     */
    public String title = null;
    /**
     * 副标题
     */
    public String subtitle = null;
    /**
     * 记录显示表
     */
    private ArrayList<ItemRecord> records = null;
    /**
     * 应用列表同步结构
     */
    private ListSyncer syncer = null;

    public final ArrayList<ProductEntry> getEntries() {
        if (this.entries == null) {
            this.entries = new ArrayList<ProductEntry>();
        }
        return entries;
    }

    public final ListSyncer getSyncer() {
        if (this.syncer == null) {
            this.syncer = new ListSyncer();
        }
        return syncer;
    }

    public final ArrayList<ItemRecord> getRecords() {
        if (this.records == null) {
            this.records = new ArrayList<ItemRecord>();
        }
        return records;
    }

    @Override
    public final void reset() {
        clearLists();
    }

    /**
     * The list objects are kept and only emptied, so a caller that already holds a list from
     * getEntries or getRecords sees it empty.
     */
    public final void clearLists() {
        if (this.entries != null) {
            this.entries.clear();
        }
        if (this.records != null) {
            this.records.clear();
        }
    }
}
