/*
 * Holds state shared by the whole app for the process lifetime: the current product detail, the
 * promoted app catalog, liked ids and per-type page data, each created on first request. onCreate
 * sets up push, analytics and TaobaoHelper with the application context before any activity runs.
 * clearState empties and drops the catalog and liked ids, so the next getter call returns fresh,
 * empty holders.
 */
package com.garnebex.chepin;

import android.app.Application;

import com.garnebex.chepin.model.ListSyncer;
import com.garnebex.chepin.model.PageData;
import com.garnebex.chepin.model.ProductEntry;
import com.garnebex.chepin.thirds.Analytics;
import com.garnebex.chepin.thirds.PushManager;
import com.garnebex.chepin.thirds.TaobaoHelper;

public class JkjApp extends Application {
	private ProductEntry curProductDetail = null;
	private ListSyncer appCatalog = null;
	private com.garnebex.chepin.model.IntegerListHolder likedIds = null;
	
	public final ProductEntry getCurProductDetail() {
		return curProductDetail;
	}
	
	public void setCurProductDetail(ProductEntry curProductDetail) {
		this.curProductDetail = curProductDetail;
	}	
	
	
    public final ListSyncer getAppCatalog() {
    	if(appCatalog == null){
    		appCatalog = new ListSyncer();
    	}
    	return appCatalog;
    }
    
    
    protected PageData[] itemHolders = null;
    /**
     * Both getters create the array with 5 slots, whichever comes first.
     */
    public final PageData[] getItemHolders() {
    	if (itemHolders == null) {
    		itemHolders = new PageData[5];
    	}
    	return itemHolders;
    }
    
    /**
     * type must be 0 to 4, or the array access throws ArrayIndexOutOfBoundsException; the slot
     * gets a new PageData on first request.
     */
    public final PageData getItemHolder(int type) {
    	if (itemHolders == null) {
    		itemHolders = new PageData[5];
    	}
    	if (itemHolders[type] == null) {
    		itemHolders[type] = new PageData();
    	}
    	return itemHolders[type];
    }
	
    public final com.garnebex.chepin.model.IntegerListHolder getLikedIds() {
    	if (likedIds == null) {
    		likedIds = new com.garnebex.chepin.model.IntegerListHolder();
    	}
    	return likedIds;
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
        PushManager.initInApp(getApplicationContext());
        Analytics.initInApp(getApplicationContext());
        TaobaoHelper.initInApp(getApplicationContext());
	}

    /**
     * Leaves itemHolders untouched, so page data survives a reset.
     */
    public final void clearState() {
    	curProductDetail = null;
        if (appCatalog != null) {
    		appCatalog.clearAll();
    		appCatalog = null;
        }
        if (likedIds != null) {
        	likedIds.clearValues();
        	likedIds = null;
        }
    }
}
