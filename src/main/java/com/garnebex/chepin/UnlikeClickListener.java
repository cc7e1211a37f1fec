package com.garnebex.chepin;

import android.view.View;
import android.widget.Toast;

import com.garnebex.chepin.model.ProductEntry;

import java.util.ArrayList;

final class UnlikeClickListener implements View.OnClickListener {
	final AtProductLikeList list;
	final ProductEntry product;
	UnlikeClickListener(AtProductLikeList l, ProductEntry p) {
		list = l;
		product = p;
	}
	
	/**
	 * Drops the product by pid from the shown list, clears favorite on the matching liked
	 * entry and drops its id from the app's id list. It then updates the view and sends the
	 * request with 0.
	 */
	@Override
	public final void onClick(View v) {
		list.clearPending();
		JkjApp appState = (JkjApp) list.getApplicationContext();
		Toast.makeText(appState, R.string.si_unlike_success,
				Toast.LENGTH_SHORT).show();
		ArrayList<ProductEntry> likeitems = list.likeList
				.getEntries();
		// Breaking right after remove keeps the for-each iterator from running on a changed list.
		// Only the first match is removed.
		for (ProductEntry p : likeitems) {
			if (product.pid == p.pid) {
				likeitems.remove(p);
				break;
			}
		}
		if (list.likedProducts != null) {
			for (ProductEntry p : list.likedProducts) {
				if (product.pid == p.pid) {
					p.favorite = false;
					likeitems.remove(p);
					break;
				}
			}
		}
		ArrayList<Integer> idList = appState
				.getLikedIds().getValues();
		int i = 0, idSize = idList.size();
		for (; i < idSize; i++) {
			if (product.pid == idList.get(i)) {
				// remove takes an int index here, so it removes by position, not by value.
				idList.remove(i);
				break;
			}
		}
		// An empty list shows the empty layout.
		if (likeitems.size() <= 0) {
			list.emptyLayout
					.setVisibility(View.VISIBLE);
		}
		list.adapter.notifyDataSetChanged();
		JkjService.sendUpdateMessage(
				product.pid, 0,
				product);
	}
}
