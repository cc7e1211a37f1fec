/*
 * A main-list fragment for category 19. It takes its last refresh time from AppConfig.rfreshTime19
 * and writes new times back there, and it reads its list from the application's item holder at
 * index 2.
 */
package com.garnebex.chepin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.chepin.storage.AppConfig;
import com.garnebex.chepin.model.PageData;

public class Frag19 extends FragMainList {

    public Frag19() {
        this.category = 19;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.lastLoadTime = AppConfig.getInstance().rfreshTime19;

        return view;
    }

    @Override
    protected final PageData getItemList() {
        PageData pagedata = null;
        if (this.context != null) {
            // Holder index 2 is used here, not the category number. Without a context, the
            // parent's list is returned instead.
            this.cachedList = ((JkjApp) this.context).getItemHolder(2);
            pagedata = this.cachedList;
        } else {
            pagedata = super.getItemList();
        }

        return pagedata;
    }
    
    @Override
    protected final void saveUpdateTime(AppConfig config, long time) {
        config.rfreshTime19 = time;
    }
}
