/*
 * Keeps one tab's list in step with the server: loadData either shows the held PageData or
 * requests page 1, requestPage sends action 2, and onNetHomeList turns the reply, or the disk copy
 * when the reply failed, into message 1 or 101 on the handler. onMessage then appends the page to
 * the held list, clearing it first when initialLoad is set, and message 18 at the list's end asks
 * for the next page. requesting lets only one request run at a time, and pageIndex, the last page
 * merged, drops repeated replies.
 */
package com.garnebex.chepin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.prinobex.pull.PRefreshBase;
import com.prinobex.pull.PRefreshListView;
import com.garnebex.chepin.api.JsonApi;
import com.garnebex.chepin.api.NetRequest;
import com.garnebex.chepin.model.PageData;
import com.garnebex.chepin.model.ProductEntry;
import com.garnebex.chepin.model.Resettable;
import com.garnebex.chepin.response.PageResponse;
import com.garnebex.chepin.storage.AppConfig;
import com.garnebex.chepin.util.CacheFileHelper;

import java.util.ArrayList;

/**
 * A product list tab: a pull-to-refresh list of one list category, paged from the server (action
 * 2). Pages merge into the list the app holds for the tab (getItemList), so a tab shown again
 * within the refresh interval shows what it holds without asking. A failed request shows the copy
 * AppManager cached on disk for that page.
 */
public abstract class FragMainList extends FragNetwork {
	/** Held entries younger than this are shown without asking the server. */
	static final long REFRESH_INTERVAL = 600 * 1000L;

	/**
	 * Sent as the list "type" of each request and used to pick the disk cache; each subclass sets
	 * its own.
	 */
	protected int category = 0;
	/**
	 * Time of the last page 1 load from the server; cached copies never update it.
	 */
	protected long lastLoadTime = 0;
	protected Context context = null;
	protected PageData cachedList = null;

	/**
	 * True from requestPage until message 1 or 101 arrives; while set, pulls and end-of-list
	 * messages send nothing.
	 */
	boolean requesting = false;
	/**
	 * Marks that the next page reply starts the list over, so the held entries are cleared before
	 * it is merged.
	 */
	private boolean initialLoad = false;
	/**
	 * Last page merged into the held list, 0 when none is; each reply's page is compared with it.
	 */
	private int pageIndex = 0;
	private int requestedPage = 0;
	private boolean hasMore = false;

	private PRefreshListView refreshList = null;
	private ListView listView = null;
	private EntryListAdapter listAdapter = null;
	private RelativeLayout loadingLayout = null;
	private LinearLayout errorLayout = null;
	private View footerView = null;
	private View endView = null;
	private View loadingView = null;
	private View errorView = null;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops messages once AtEntry has marked the fragment or the view is gone, resetting
			// any page data they carry.
			if (isReady() || listAdapter == null) {
				if (msg.obj instanceof PageResponse
						&& ((PageResponse<?>) msg.obj).data instanceof Resettable) {
					((Resettable) ((PageResponse<?>) msg.obj).data).reset();
				}
				return;
			}
			onMessage(msg);
		}
	};

	protected PageData getItemList() {
		if (cachedList == null) {
			cachedList = new PageData();
		}
		return cachedList;
	}

	/** Stores the time of the last load from the server in this tab's AppConfig field. */
	protected abstract void saveUpdateTime(AppConfig config, long time);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity().getApplicationContext();
		View root = inflater.inflate(R.layout.l_entry_content, null);
		loadingLayout = (RelativeLayout) root.findViewById(R.id.rlay_content_loading);
		errorLayout = (LinearLayout) root.findViewById(R.id.llay_error_retry);
		refreshList = (PRefreshListView) root.findViewById(R.id.lView_entry_lv_products);
		listView = refreshList.getRefreshableView();
		refreshList.setOnRefreshListener(new PRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayout().setLastUpdatedLabel(DateUtils.formatDateTime(context,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL));
				if (!requesting) {
					loadFirstPage();
				}
			}
		});
		listAdapter = new EntryListAdapter(getActivity(), handler, listView);
		footerView = inflater.inflate(R.layout.l_entry_list_footer, null);
		// The footer is added before setAdapter, which older ListView versions require, and stays
		// hidden until entries exist.
		listView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		endView = footerView.findViewById(R.id.layout_footerview_end);
		loadingView = footerView.findViewById(R.id.layout_footerview_loading);
		errorView = footerView.findViewById(R.id.layout_footerview_error);
		listView.setAdapter(listAdapter);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// With listAdapter null the handler drops every later message, so replies arriving after
		// the view is gone touch no views.
		if (listAdapter != null) {
			listAdapter.release();
			listAdapter = null;
		}
		refreshList = null;
		listView = null;
	}

	@Override
	public void onSelected(boolean selected) {
		if (selected) {
			loadData();
		}
	}

	/**
	 * Shows the held entries while they are younger than the refresh interval, otherwise asks the
	 * server for page 1.
	 */
	public void loadData() {
		if (listAdapter == null || requesting) {
			return;
		}
		PageData held = getItemList();
		// Held entries are used only while younger than ten minutes: loaded 5 minutes ago they are
		// shown as they are, loaded 11 minutes ago page 1 is asked for again.
		if (held.getEntries().size() > 0 && System.currentTimeMillis() - lastLoadTime < REFRESH_INTERVAL) {
			// Entries the application holds but this fragment has not merged count as page 1, so
			// reaching the list end asks for page 2.
			if (pageIndex == 0) {
				pageIndex = 1;
				hasMore = true;
			}
			showEntries(held);
		} else {
			loadFirstPage();
		}
	}

	final void loadFirstPage() {
		// pageIndex 0 keeps the page 1 reply from being dropped as a page already held.
		initialLoad = true;
		pageIndex = 0;
		requestPage(1);
	}

	private void requestPage(int page) {
		requesting = true;
		requestedPage = page;
		errorLayout.setVisibility(View.GONE);
		if (getItemList().getEntries().size() <= 0) {
			loadingLayout.setVisibility(View.VISIBLE);
		}
		AppManager.ReqData(new NetRequest(2, JsonApi.buildCheckData(category, page), this, 0, category, page,
				Integer.valueOf(0)));
	}

	@Override
	public void onNetHomeList(PageResponse<PageData> response, int option) {
		boolean fromCache = false;
		// requestedPage is used because a failed response may carry no page: a failed page 2 reads
		// "cache_data_2".
		if (response == null || response.data == null || response.code != 100) {
			// the server failed: fall back to the copy cached for this page
			response = JsonApi.parseHomeData(
					CacheFileHelper.readCache(0, category, "cache_data_" + requestedPage));
			fromCache = true;
		}
		Message msg = new Message();
		if (response != null && response.data != null && response.code == 100) {
			msg.what = 1;
			msg.obj = response;
			// arg1 1 marks a cached copy: onMessage shows the network error toast and leaves
			// lastLoadTime alone.
			msg.arg1 = fromCache ? 1 : 0;
			response.markPosted();
		} else {
			msg.what = 101;
		}
		handler.sendMessage(msg);
	}

	private void onMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			requesting = false;
			loadingLayout.setVisibility(View.GONE);
			refreshList.onRefreshComplete();
			if (msg.arg1 == 1) {
				Toast.makeText(context, R.string.si_net_error, Toast.LENGTH_SHORT).show();
			}
			PageResponse<PageData> result = (PageResponse<PageData>) msg.obj;
			PageData newItems = result.data;
			// a reply for the page already held is dropped
			if (pageIndex == result.page) {
				// Example: with pageIndex 2 a second reply for page 2 only has its lists cleared;
				// the held list and paging state stay as they were.
				newItems.clearLists();
				return;
			}
			PageData held = getItemList();
			if (initialLoad) {
				initialLoad = false;
				held.reset();
				// Only a server reply records the load time, so a list shown from cache is asked
				// for again on the next loadData.
				if (msg.arg1 == 0) {
					long now = System.currentTimeMillis();
					lastLoadTime = now;
					saveUpdateTime(AppConfig.getInstance(), now);
					AppConfig.save(context);
				}
			}
			pageIndex = result.page;
			hasMore = result.hasMore;
			held.title = newItems.title;
			held.getEntries().addAll(newItems.getEntries());
			newItems.clearLists();
			showEntries(held);
			break;
		}
		case 2: {
			ProductEntry item = listAdapter.getProduct(msg.arg1);
			if (getActivity() != null) {
				ProductEntry.openDetail(item, getActivity());
			}
			break;
		}
		case 18:
			// the end of the list was reached: the next page, or the end row
			if (hasMore) {
				// While a request runs only the loading row is shown; that reply decides what
				// comes next.
				if (!requesting) {
					// with no page held (a failed refresh) page 1 comes again and replaces the list
					initialLoad = pageIndex == 0;
					requestPage(pageIndex + 1);
				}
				errorView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
			} else {
				errorView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				endView.setVisibility(View.VISIBLE);
			}
			break;
		case 101:
			requesting = false;
			loadingLayout.setVisibility(View.GONE);
			refreshList.onRefreshComplete();
			// With entries held the failure shows in the footer's error row, otherwise in the full
			// error layout.
			if (getItemList().getEntries().size() > 0) {
				loadingView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
			} else {
				errorLayout.setVisibility(View.VISIBLE);
			}
			Toast.makeText(context, R.string.si_net_error, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	private void showEntries(PageData held) {
		ArrayList<ProductEntry> entries = held.getEntries();
		loadingLayout.setVisibility(View.GONE);
		listAdapter.setSrcData(entries);
		footerView.setVisibility(entries.size() > 0 ? View.VISIBLE : View.GONE);
		loadingView.setVisibility(View.GONE);
		endView.setVisibility(hasMore ? View.GONE : View.VISIBLE);
	}
}
