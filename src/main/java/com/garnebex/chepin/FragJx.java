/*
 * The product list tab for list category 0, using the application's holder 0 for its entries and
 * AppConfig.rfreshTimeJx for the time of its last server load.
 */
package com.garnebex.chepin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.chepin.storage.AppConfig;
import com.garnebex.chepin.model.PageData;

public class FragJx extends FragMainList {

    public FragJx() {
        this.category = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.lastLoadTime = AppConfig.getInstance().rfreshTimeJx;

        return view;
    }

    @Override
    protected final PageData getItemList() {
        PageData pagedata = null;
        if (this.context != null) {
            // Holder and category are paired per subclass: holder 0 here for category 0, as holder
            // 1 serves 9 and holder 3 serves 29.
            this.cachedList = ((JkjApp) this.context).getItemHolder(0);
            pagedata = this.cachedList;
        } else {
            pagedata = super.getItemList();
        }

        return pagedata;
    }

    @Override
    protected final void saveUpdateTime(AppConfig config, long time) {
        config.rfreshTimeJx = time;
    }
}
