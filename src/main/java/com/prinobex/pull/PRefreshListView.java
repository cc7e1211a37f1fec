/*
 * Puts a ListView in the pull container and counts a pull as possible only when the list is empty
 * or its first row sits fully at the top.
 */
package com.prinobex.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Pull-to-refresh container around a ListView.
 */
public class PRefreshListView extends PRefreshBase<ListView> {

    public PRefreshListView(Context context) {
        super(context);
    }

    public PRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView lv = new ListView(context);
        // Giving the list android.R.id.list lets code that looks up that id find it.
        lv.setId(android.R.id.list);
        return lv;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView lv = getRefreshableView();
        if (lv.getChildCount() == 0) {
            // An empty list counts as at its top, so it can always be pulled.
            return true;
        }
        // The first row must also not be scrolled under the top padding; for example, a row top of
        // -5 with padding 0 means the list is not ready.
        return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
    }
}
