/*
 * Scroll listener that LazyImageAdapter installs on its list: it forwards every event to the
 * adapter's optional scrollListener, tracks the last visible row and drives image loading by
 * scroll state. Flinging pauses the scheduler and makes rows show placeholders; when the list goes
 * idle, icons are re-enabled, rows redrawn and the visible range loaded.
 */
package com.garnebex.chepin;

import android.os.Build;
import android.widget.AbsListView;

final class ScrollHandler implements AbsListView.OnScrollListener {
	final LazyImageAdapter adapter;

	ScrollHandler(LazyImageAdapter a) {
		adapter = a;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisible,
			int visibleCount, int totalItem) {

		if (adapter.scrollListener != null) {
			adapter.scrollListener.onScroll(view, firstVisible, visibleCount,
					totalItem);
		}
		// For example, first 3 with 5 visible gives lastVisible 7.
		adapter.lastVisible = firstVisible + visibleCount - 1;
		if (visibleCount > adapter.maxVisible) {
			// Grows only, to the visible count plus 2: moving from 0 to 6 visible rows gives 8.
			adapter.maxVisible = visibleCount + 2;
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		if (adapter.scrollListener != null) {
			adapter.scrollListener.onScrollStateChanged(view, scrollState);
		}
		int count = 0;
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			count = adapter.getCount();
			// List positions can reach past the adapter's count, and getting there sends message
			// 18 through sendRefreshMessage.
			if (adapter.lastVisible >= count) {
				adapter.sendRefreshMessage();
			}
			adapter.iconEnable = true;
			adapter.notifyDataSetChanged();
			adapter.loadVisibleImages();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// On API 7 and older a touch scroll keeps loading images instead of pausing.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
				adapter.setGetIconEnable(true);
				adapter.loadVisibleImages();
				adapter.notifyDataSetChanged();
			} else {
				adapter.getImageLoader().pause();
				adapter.setGetIconEnable(false);
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			adapter.getImageLoader().pause();
			adapter.setGetIconEnable(false);
			break;
		}
	}
}
