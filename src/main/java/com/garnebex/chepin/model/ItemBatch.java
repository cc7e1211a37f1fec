/*
 * Creates its ItemRecord list on first access. reset calls each record's reset, which clears only
 * id, title and link, then empties the list. The BusyCounter count, the cancel flag and level are
 * left unchanged.
 */
package com.garnebex.chepin.model;

import java.util.ArrayList;

/**
 * 数据缓存结构
 */
public final class ItemBatch extends BusyCounter {
    public int level = 1;
    /**
     * 缓存数据组
     */
    private ArrayList<ItemRecord> items = null;

    public final ArrayList<ItemRecord> getItems() {
        if (this.items == null) {
            this.items = new ArrayList<ItemRecord>();
        }
        return items;
    }

    @Override
    public final void reset() {
        if (this.items != null) {
            for (ItemRecord record : this.items) {
                record.reset();
            }
            this.items.clear();
        }
    }
}
