/*
 * Shows one activity's product list under a banner of records, loaded a page at a time. onCreate
 * builds a pull-to-refresh list whose header holds the banner pager and indicator and whose footer
 * holds end, loading and error rows, then asks for page 1. The list response arrives in
 * onNetGetActiveList, which turns it into message 1 on success or 101 on failure, so all view
 * changes happen in handleMessage. pageIndex, hasMore, requesting and initialLoad together decide
 * whether a page is requested, appended or used to replace the list held in listData.
 */
package com.garnebex.chepin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinobex.pull.PRefreshListView;
import com.garnebex.chepin.api.JsonApi;
import com.garnebex.chepin.api.NetRequest;
import com.garnebex.chepin.storage.AppConfig;
import com.garnebex.chepin.model.ItemRecord;
import com.garnebex.chepin.model.PageData;
import com.garnebex.chepin.model.ProductEntry;
import com.garnebex.chepin.response.PageResponse;
import com.garnebex.chepin.thirds.Analytics;
import com.garnebex.chepin.thirds.EventIds;
import com.garnebex.chepin.util.StringUtils;
import com.garnebex.chepin.view.CustomPIndicator;
import com.garnebex.chepin.view.CustomViewPager;

import java.util.ArrayList;

public class AtActivity extends AtBase implements View.OnClickListener, EventIds,
		ShareOptions {
	private AppConfig appState = null;
	private PageData listData = null;
	/**
	 * True from requestPage until a list response arrives. Case 18 sends no request while it is
	 * set.
	 */
	boolean requesting = false;
	private ListView listView = null;
	private RelativeLayout loadingLayout;
	private LinearLayout errorLayout;
	private EntryListAdapter listAdapter;
	private PRefreshListView refreshList;

	/**
	 * When set, the next successful page clears listData before its items are added, so that page
	 * replaces the list rather than extending it.
	 */
	private boolean initialLoad = false;
	public int maxItems = 9;
	private LayoutInflater inflater = null;
	private RelativeLayout headerView = null;
	private AdpActivityPager bannerAdapter = null;
	private CustomViewPager bannerPager;
	private CustomPIndicator pageIndicator;
	private LinearLayout footerView = null;
	private LinearLayout endView = null;
	private LinearLayout loadingView = null;
	private LinearLayout errorView = null;
	// 标题
	private String lastTitle = null;
	// 界面id
	private int activeId = 0;
	// 翻页
	private int pageIndex = 0;
	private final int pageSize = 16;
	/**
	 * Copied from the latest response and false until then, so a next-page request before any
	 * success shows the end row.
	 */
	private boolean hasMore;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		appState = null;

		if (listAdapter != null) {
			listAdapter.release();
		}

		if (bannerAdapter != null) {
			bannerAdapter.recycle();
			bannerAdapter = null;
		}
		if (listView != null && headerView != null && footerView != null) {
			listView.removeHeaderView(headerView);
			listView.removeFooterView(footerView);
		}
		listView = null;
		refreshList = null;
		headerView = null;
		footerView = null;

		if (listData != null) {
			listData.reset();
			listData = null;
		}
		lastTitle = null;
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_active_list);
		appState = AppConfig.getInstance();
		listData = new PageData();
		// 标题
		Intent intent = getIntent();
		String title = intent.getStringExtra("NAME_TITLE");
		activeId = intent.getIntExtra("NAME_ID", 0);
		TextView tv = (TextView) findViewById(R.id.text_title);
		if (!StringUtils.isBlank(title)) {
			tv.setText(title);
		}
		loadingLayout = (RelativeLayout) findViewById(R.id.rlay_active_list_content_loading);
		errorLayout = (LinearLayout) findViewById(R.id.llay_active_list_error_retry);

		refreshList = (PRefreshListView) findViewById(R.id.lView_active_list_products);
		listView = refreshList.getRefreshableView();
		// 设置刷新监听事件
		refreshList.setOnRefreshListener(new ActivityRefreshListener(this));
		listAdapter = new EntryListAdapter(this, handler, listView);
		inflater = LayoutInflater.from(this);
		// 添加header View
		headerView = (RelativeLayout) inflater.inflate(
				R.layout.l_activity_viewpager, null);
		listView.addHeaderView(headerView);
		bannerPager = (CustomViewPager) headerView
				.findViewById(R.id.viewpager_content);
		// The banner advances every six seconds while auto-scroll runs, which handleMessage turns
		// on only for two or more records.
		bannerPager.setInterval(6 * 1000);
		bannerAdapter = new AdpActivityPager(this, handler);
		bannerPager.setAdapter(bannerAdapter);
		pageIndicator = (CustomPIndicator) headerView
				.findViewById(R.id.pageindicator);
		pageIndicator.setViewPager(bannerPager);
		// The indicator is both told which pager to follow and registered as its page listener, so
		// it tracks swipes and auto-scroll alike.
		bannerPager.setOnPageChangeListener(pageIndicator);

		footerView = (LinearLayout) inflater.inflate(
				R.layout.l_entry_list_footer, null);
		listView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		endView = (LinearLayout) footerView
				.findViewById(R.id.layout_footerview_end);
		loadingView = (LinearLayout) footerView
				.findViewById(R.id.layout_footerview_loading);
		errorView = (LinearLayout) footerView
				.findViewById(R.id.layout_footerview_error);

		listView.setAdapter(listAdapter);
		loadFirstPage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppManager.enabled = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppManager.enabled = true;
	}

	/**
	 * 请求某一页
	 */
	private void requestPage(int pid, int pindex) {
		// Marks a request in flight and hides the full-screen error so a retry starts from a clean
		// screen. The request uses code 6 and a URL built from the activity id and page number,
		// with this activity as listener.
		requesting = true;
		errorLayout.setVisibility(View.GONE);
		AppManager.ReqData(new NetRequest(6,
				JsonApi.buildCheckActList(pid, pindex), this, 0, 0, 0, 0));
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void onNetGetActiveList(PageResponse<PageData> response) {
		requesting = false;
		if (isFinishing())
			return;

		if (response != null) {
			// Only code 100 with data counts as success. A null response, a null body or any other
			// code ends in message 101.
			if (response.data != null && response.code == 100) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = response;
				// The response is marked only if the message was actually queued, which fails once
				// the activity is finishing or its handler is released.
				if (postMessage(msg)) {
					response.markPosted();// msg已经发送
				}
				return;
			}
		}
		postEmptyMessage(101);
	}

	@Override
	protected final void handleMessage(Message msg) {
		// The base handler runs first. For code 101 it also shows a network error toast and closes
		// any loading dialog.
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			errorLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			if (refreshList != null) {
				refreshList.onRefreshComplete();
			}

			PageResponse<PageData> result = (PageResponse<PageData>) msg.obj;
			if (result.data != null) {
				PageData newItems = result.data;
				// A page already held is dropped: with page 2 loaded, a second reply for page 2 is
				// cleared and ignored. The refresh spinner was already stopped above.
				if (pageIndex == result.page) {
					// 重复页的数据不加入列表
					newItems.clearLists();
					return;
				}
				// 标题内容
				lastTitle = newItems.subtitle;
				PageData listData = this.listData;
				// A load started by loadFirstPage clears the old list here, so reloading replaces
				// items instead of duplicating them.
				if (initialLoad) {
					initialLoad = false;
					listData.reset();
				}
				pageIndex = result.page;
				hasMore = result.hasMore;
				// Items move into listData and the response's own lists are emptied, so only
				// listData keeps them.
				listData.getEntries().addAll(newItems.getEntries());
				listData.title = newItems.title;
				listData.getRecords().addAll(newItems.getRecords());
				newItems.getEntries().clear();
				newItems.getRecords().clear();
				// 数据刷新
				if (listData != null) {
					// 商品listview
					ArrayList<ProductEntry> entryList = listData.getEntries();
					// Both adapters get listData's own lists, so later appends show up after
					// notifyDataSetChanged.
					listAdapter.setSrcData(entryList);
					// hudong viewpager
					ArrayList<ItemRecord> hudonglist = listData.getRecords();
					bannerAdapter.setSrcData(hudonglist);
					int hudongSize = 0;
					// The size is taken inside the condition. An empty record list hides the whole
					// banner header.
					if (hudonglist == null
							|| (hudongSize = hudonglist.size()) <= 0) {
						headerView.setVisibility(View.GONE);
						pageIndicator.setCount(0);
					} else {
						headerView.setVisibility(View.VISIBLE);
						bannerPager.setCurrentItem(0);
						pageIndicator.setCount(hudongSize);
						ItemRecord record = hudonglist.get(0);
						// The banner keeps the first record's aspect scaled to screen width, e.g.
						// height 300, width 750 and screen width 1080 give 432. A zero value leaves
						// the layout unchanged.
						if (record.width != 0 && record.height != 0) {
							int topheight = record.height * AppManager.screenWidth
									/ record.width;
							ViewGroup.LayoutParams lp = bannerPager.getLayoutParams();
							lp.width = AppManager.screenWidth;
							lp.height = topheight;
						}
					}
					if (entryList.size() > 0) {
						footerView.setVisibility(View.VISIBLE);
					} else {
						footerView.setVisibility(View.GONE);
					}

					// Auto-scroll runs only with two or more records, so a single record stays
					// still.
					if (hudonglist.size() > 1) {
						bannerPager.startAutoScroll();
					} else {
						bannerPager.stopAutoScroll();
					}
				}
				listAdapter.notifyDataSetChanged();
			}

			break;
		case 18:
			// Code 18 asks for the next page. While a request is in flight no second one is sent,
			// but the footer still shows loading. With no page held (a failed refresh), the page
			// asked for is page 1 again and replaces the list.
			if(hasMore){
				if(!requesting){
					initialLoad = pageIndex == 0;
					requestPage(activeId, pageIndex + 1);
				}
				errorView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
			}else{
				errorView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				endView.setVisibility(View.VISIBLE);
			}
			break;
		case 2: {
			// Code 2 opens the detail page of the product at the list position in arg1.
			ProductEntry item = listAdapter.getProduct(msg.arg1);
			ProductEntry.openDetail(item, this);
			break;
		}
		case 3: {
			// Code 3 records a share event, stores the product on the application object, and then
			// opens AtShare with the slide animation.
			Analytics.trackEvent(getBaseContext(), "event_id_share_main");
			ProductEntry item = listAdapter.getProduct(msg.arg1);
			JkjApp jkjApp = (JkjApp) getApplication();
			jkjApp.setCurProductDetail(item);
			Intent intent = new Intent(getBaseContext(), AtShare.class);
			startActivityWithAnim(intent);
			break;
		}
		case 4:
			// Code 4 comes from the banner adapter with its raw pager position, which getItem
			// wraps onto the records.
			int position = msg.arg1;
			ItemRecord bean = bannerAdapter.getItem(position);
			// Only records with a non-blank link and level 0 open a web page, with the link
			// passed as the URL.
			if (bean != null && !StringUtils.isBlank(bean.link) && bean.level == 0) {
			 
					Intent intent = new Intent(getBaseContext(), AtWeb.class);
					intent.putExtra("NAME_WEBURL", bean.link);
					intent.putExtra("NAME_TITLE", bean.title);
					startActivity(intent);
			 
			}
			break;

		case 101:
			// The full-screen error shows only when no entries are held. With entries already on
			// screen, the footer error row appears instead and the list stays.
			loadingLayout.setVisibility(View.GONE);
			if (listData != null && listData.getEntries().size() > 0) {
				errorView.setVisibility(View.VISIBLE);
			} else {
				errorLayout.setVisibility(View.VISIBLE);
			}

			Toast.makeText(getApplicationContext(), R.string.si_net_error,
					Toast.LENGTH_SHORT).show();

			if (refreshList != null) {
				refreshList.onRefreshComplete();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 加载首页(第一页)
	 */
	final void loadFirstPage() {
		// Resetting pageIndex to 0 lets page 1 pass the duplicate-page check, and together with
		// initialLoad it makes page 1 replace the current list.
		initialLoad = true;
		pageIndex = 0;
		requestPage(activeId, pageIndex + 1);
	}
}
