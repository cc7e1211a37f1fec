/* Stand-in for the Alibaba/Taobao trade and login SDK (no registry serves it): only the members the app calls. */
package com.alibaba.sdk.android.trade.page;

public class MyOrdersPage {
    public final int status;
    public final boolean allOrders;

    public MyOrdersPage(int status, boolean allOrders) {
        this.status = status;
        this.allOrders = allOrders;
    }
}
