/*
 * Pull-to-refresh callback for an AtActivity list: it stamps the loading header with the current
 * date and time in abbreviated form, then reloads the first page unless a request is already
 * running.
 */
package com.garnebex.chepin;

import android.text.format.DateUtils;
import android.widget.ListView;

import com.prinobex.pull.PRefreshBase;

final class ActivityRefreshListener implements PRefreshBase.OnRefreshListener<ListView>{
	final AtActivity activity;
	
	ActivityRefreshListener(AtActivity a) {
		activity = a;
	}
	@Override
	public final void onRefresh(PRefreshBase<ListView> refreshView) {
		final String label = DateUtils.formatDateTime(
				activity.getApplicationContext(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayout().setLastUpdatedLabel(label);
		if (!activity.requesting) {
			activity.loadFirstPage();
		}

	}

};
