/*
 * Pull-to-refresh callback for AtCateContent: sets the header's last-updated label to the current
 * abbreviated date and time, then loads the first page only while isRequesting is false, so a pull
 * during a request starts no second one.
 */
package com.garnebex.chepin;

import android.text.format.DateUtils;
import android.widget.ListView;

import com.prinobex.pull.PRefreshBase;

final class CateContentRefreshListener implements PRefreshBase.OnRefreshListener<ListView> {
	final AtCateContent content;
	CateContentRefreshListener(AtCateContent c) {
		content = c;
	}
	
	@Override
	public final void onRefresh(PRefreshBase<ListView> refreshView) {
		final String label = DateUtils.formatDateTime(
				content.getApplicationContext(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayout().setLastUpdatedLabel(label);
		if (!content.isRequesting) {
			content.loadFirstPage();

		}
	}
}
