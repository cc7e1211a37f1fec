/*
 * Pull-to-refresh callback for AtProductLikeList: sets the header's last-updated label to the
 * current abbreviated date and time, then calls reloadLikeList only while requesting is false, so
 * a pull during a request starts no second one.
 */
package com.garnebex.chepin;

import android.text.format.DateUtils;
import android.widget.ListView;

import com.prinobex.pull.PRefreshBase;

final class LikeListRefreshListener implements PRefreshBase.OnRefreshListener<ListView> {
	final AtProductLikeList likeList;
	LikeListRefreshListener(AtProductLikeList l) {
		likeList = l;
	}
	
	@Override
	public final void onRefresh(PRefreshBase<ListView> refreshView) {
		final String label = DateUtils
				.formatDateTime(
						likeList.getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

		refreshView.getLoadingLayout().setLastUpdatedLabel(label);

		if (!likeList.requesting) {
			likeList.reloadLikeList();
		}
	}

}
