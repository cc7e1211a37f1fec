/*
 * Background thread that fills the AtProductLikeList's likeList from AppDatabase, hands the loaded
 * entries to collectLikedProducts, marks each entry favorite and posts message 11 so the screen
 * can show them. It does nothing while the screen is finishing or likeList is null.
 */
package com.garnebex.chepin;

import com.garnebex.chepin.storage.AppDatabase;
import com.garnebex.chepin.model.ProductEntry;

import java.util.ArrayList;

final class LikeListLoadThread extends Thread {
	final AtProductLikeList likeList;
	LikeListLoadThread(AtProductLikeList l) {
		super();
		likeList = l;
	}

	@Override
	public final void run() {
		if (!likeList.isFinishing()) {
			if (likeList.likeList != null) {
				AppDatabase actList = AppDatabase.getInstance(likeList
						.getApplicationContext());
				actList.getGoodsLikeList(likeList.likeList);
				ArrayList<ProductEntry> entries = likeList.likeList.getEntries();
				likeList.collectLikedProducts(entries);
				for (int i = 0; i < entries.size(); i++) {
					entries.get(i).favorite = true;
				}
				likeList.postEmptyMessage(11);
			}
		}
	}
}
