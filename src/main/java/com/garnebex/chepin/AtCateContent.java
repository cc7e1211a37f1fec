/*
 * Shows one category's products as a paged pull-to-refresh list, with a banner pager as the list
 * header and a status footer below it. onCreate reads the category id and title from the intent,
 * wires up the header, footer and both adapters, registers a Wi-Fi receiver and asks for page 1.
 * onNetGetCateList sets each entry's favorite flag from the app's liked ids and posts message 1,
 * which handleMessage merges into cateData and gives to the adapters. Loading and the handler
 * share pageNo, isFirstLoad, isLoadingMore and isRequesting: isFirstLoad makes the next result
 * replace the list instead of appending to it. Message 18 asks for pageNo + 1 only while more
 * pages exist and no request is out, and failures come back as message 101.
 */
package com.garnebex.chepin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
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
import com.garnebex.chepin.storage.AppConfig;
import com.garnebex.chepin.api.JsonApi;
import com.garnebex.chepin.api.NetRequest;
import com.garnebex.chepin.response.ActionResponse;
import com.garnebex.chepin.response.PageResponse;
import com.garnebex.chepin.util.StringUtils;
import com.garnebex.chepin.model.ItemRecord;
import com.garnebex.chepin.model.PageData;
import com.garnebex.chepin.model.ProductEntry;
import com.garnebex.chepin.thirds.Analytics;
import com.garnebex.chepin.thirds.EventIds;
import com.garnebex.chepin.thirds.QqShareManager;
import com.garnebex.chepin.view.CustomPIndicator;
import com.garnebex.chepin.view.CustomViewPager;

import java.util.ArrayList;

public class AtCateContent extends AtBase implements View.OnClickListener, CategoryConstants, EventIds, ShareOptions {
	private AppConfig config = null;
	private CustomViewPager viewPager = null;
	private CustomPIndicator pageIndicator = null;
	
	private PRefreshListView refreshListView = null;
	private RelativeLayout loadingLayout = null;
	private LinearLayout retryLayout = null;
	
	/**
	 * Collects the entries and banner records of every merged page; both adapters are handed its
	 * lists, so it holds all the data on screen.
	 */
	private PageData cateData = null;
	private EntryListAdapter productAdapter = null;
	/**
	 * Set by loadCateList and cleared in onNetGetCateList, so message 18 does not send a second
	 * request while one is out.
	 */
	boolean isRequesting = false;
	private ListView listView = null;
	/**
	 * When true, the next successful page clears cateData before appending, so page 1 replaces the
	 * list instead of extending it.
	 */
	private boolean isFirstLoad = false;
	public int pageSize = 9;
	/**
	 * Copies the last response's hasMore; once it is false, message 18 shows the end footer
	 * instead of requesting.
	 */
	private boolean isLoadingMore;
	
	private NetworkStateReceiver networkReceiver = null;
	
	private QqShareManager tencentShare = null;
	private LayoutInflater inflater = null;
	
	private RelativeLayout headerLayout = null;
	private AdpActivityPager pagerAdapter;
	
	private LinearLayout footerLayout = null;
	private LinearLayout footerEndLayout = null;
	private LinearLayout footerLoadingLayout = null;
	private LinearLayout footerErrorLayout = null;
	
	private String cateName = null;
	/**
	 * Read from the NAME_CATE extra, 0 if the extra is absent, and sent with every page request.
	 */
	private int cateId = 0;	
	
	/**
	 * Last page merged into cateData; 0 means none yet, and a response for the same page is
	 * dropped.
	 */
	private int pageNo = 0;
	
	private final int wifiStateMessage = 16;
	
	@Override
	protected final void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch (msg.what) {
		// Request failure: the footer error row is shown when products are already listed,
		// otherwise the full-screen retry layout.
		case 101:
			loadingLayout.setVisibility(View.GONE);
			footerLoadingLayout.setVisibility(View.GONE);
			if (cateData != null && cateData.getEntries().size() > 0) {
				footerErrorLayout.setVisibility(View.VISIBLE);
			} else {
				retryLayout.setVisibility(View.VISIBLE);
			}
			showNetError();
			if (refreshListView != null) {
				refreshListView.onRefreshComplete();	
			}
			
			break;
		case 2:
			ProductEntry.openDetail(productAdapter.getProduct(msg.arg1), this);
			break;
		case 9:
			// Favorite toggle: arg1 is the product position, and arg2 above zero means liked, zero
			// or below unliked. The local flag is set so the list agrees with the toast.
			ProductEntry favoEntry = productAdapter.getProduct(msg.arg1);
			if (favoEntry != null) {
				JkjService.sendUpdateMessage(favoEntry.pid, msg.arg2, favoEntry);
				
				int resId = msg.arg2 > 0 ? R.string.si_like_success : R.string.si_unlike_success;
				favoEntry.favorite = (msg.arg2 > 0);
				Toast.makeText(getBaseContext(), resId, Toast.LENGTH_SHORT).show();
			}
			break;
			
		case 18:					
			// The loading footer is shown even if a request is already out, so repeated triggers
			// only refresh the footer.
			if (isLoadingMore) {
				if (!isRequesting) {
					// with no page held (a failed refresh) page 1 comes again and replaces the list
					isFirstLoad = pageNo == 0;
					loadCateList(cateId, pageNo + 1);
				}
				
				footerErrorLayout.setVisibility(View.GONE);
				footerLoadingLayout.setVisibility(View.VISIBLE);
			} else {
				footerErrorLayout.setVisibility(View.GONE);
				footerLoadingLayout.setVisibility(View.GONE);
				footerEndLayout.setVisibility(View.VISIBLE);
			}
			
			break;
		case 3:
			// Share: the chosen product is stored on the application object before AtShare starts.
			Analytics.trackEvent(getBaseContext(), "event_id_share_main");
			ProductEntry product = productAdapter.getProduct(msg.arg1);
			
			((JkjApp) getApplication()).setCurProductDetail(product);
			
			startActivityWithAnim(new Intent(getBaseContext(), AtShare.class));
			
			break;
		case 1:
			retryLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			
			if (refreshListView != null) 
				refreshListView.onRefreshComplete();
			
			PageResponse<PageData> resp = (PageResponse<PageData>) msg.obj;
			if (resp.data != null) {
				PageData pageData = resp.data;
				// this page was already loaded
				if (pageNo == resp.page) {
					pageData.clearLists();
					break;
				}
				cateName = pageData.subtitle;
				
				// pageData's lists are copied into cateData and then emptied, so only cateData
				// holds the entries.
				PageData cachedData = cateData;
				if (isFirstLoad) {
					isFirstLoad = false;
					cachedData.reset();
				}
				
				// Example: pageNo 1 and a response for page 2 with hasMore false give pageNo 2,
				// and a later message 18 shows the end footer instead of asking for page 3.
				pageNo = resp.page;
				isLoadingMore = resp.hasMore;
				ArrayList<ProductEntry> entries = pageData.getEntries();
				cachedData.getEntries().addAll(entries);
				cachedData.title = pageData.title;
				
				cachedData.getRecords().addAll(pageData.getRecords());

				pageData.getEntries().clear();
				pageData.getRecords().clear();
								
				if (cachedData != null) {
					ArrayList<ProductEntry> arrayList = cachedData.getEntries();
					productAdapter.setSrcData(arrayList);
					
					ArrayList<ItemRecord> records = cachedData.getRecords();
					pagerAdapter.setSrcData(records);
					if (records != null && records.size() > 0) {					
						headerLayout.setVisibility(View.VISIBLE);
						
						// The pager goes back to the first banner each time the records change,
						// and the indicator count is set to the new size.
						viewPager.setCurrentItem(0);
						pageIndicator.setCount(records.size());
						
						ItemRecord record = records.get(0);						
						
						// scale the pager to the first image's aspect ratio
						if (record.width != 0 && record.height != 0) { 
							ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
							// Multiplying before dividing keeps integer precision. For example,
							// height 300, width 600 and screenWidth 1080 give a height of 540. The
							// check above keeps width from being zero.
							int height = record.height * AppManager.screenWidth / record.width;
							layoutParams.width = AppManager.screenWidth;
							layoutParams.height = height;
						}
					} else {
						headerLayout.setVisibility(View.GONE);
						pageIndicator.setCount(0);
					}
										
					// The footer, with its end, loading and error rows, appears only once at least
					// one product is listed.
					if (arrayList.size() > 0) {
						footerLayout.setVisibility(View.VISIBLE);
					} else {
						footerLayout.setVisibility(View.GONE);
					}
					
					// Auto-scroll runs only with two or more banners, at the 6000 ms interval set
					// in onCreate; one or none stops it.
					if (records.size() > 1) {
						viewPager.startAutoScroll();
					} else {
						viewPager.stopAutoScroll();
					}
				}
				
				productAdapter.notifyDataSetChanged();
				refreshListView.setVisibility(View.VISIBLE);
			}
			
			break;
		case 4:
			// arg1 is a pager position. Only level 0 records with a non-empty link open a web
			// page.
			int index = msg.arg1;
			ItemRecord record = pagerAdapter.getItem(index);
			if (record == null || StringUtils.isEmpty(record.link))
				break;
			
			// Records of any other level are ignored here.
			if (record.level == 0) {
				Intent intent = new Intent(getBaseContext(), AtWeb.class);
				intent.putExtra("NAME_WEBURL", record.link);
				intent.putExtra("NAME_TITLE", record.title);
				startActivity(intent);
			}
			
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Unregisters the receiver, releases both adapters, detaches the header and footer and
		// resets cateData before dropping the references.
		config = null;
		
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
		
		if (productAdapter != null) {
			productAdapter.release();
		}
		
		if (pagerAdapter != null) {
			pagerAdapter.recycle();
			pagerAdapter = null;
		}
		
		if (listView != null && headerLayout != null 
				&& footerLayout != null) {
			listView.removeHeaderView(headerLayout);
			listView.removeFooterView(footerLayout);
		}

		listView = null;
		refreshListView = null;
		headerLayout = null;
		footerLayout = null;
		
		if (cateData != null) {
			cateData.reset();
			cateData = null;
		}
		
		if (tencentShare != null) {
			tencentShare.release();
			tencentShare = null;
		}
		
		cateName = null;
		
		System.gc();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.at_cate_content);
		
		config = AppConfig.getInstance();
		
		// Starts empty so message 1 has something to append to; it must exist before the first
		// response.
		cateData = new PageData();
		
		Intent intent= getIntent();
		String title = intent.getStringExtra("NAME_TITLE");
		// AtCateGrid passes a 1-based slot number here.
		cateId = intent.getIntExtra("NAME_CATE", 0);
		TextView titleText = (TextView) findViewById(R.id.text_title);
		if (!StringUtils.isEmpty(title))
			titleText.setText(title);
		
		loadingLayout = (RelativeLayout) findViewById(R.id.rlay_content_loading);
		
		retryLayout = (LinearLayout) findViewById(R.id.llay_cate_content_retry);
		
		refreshListView = (PRefreshListView) findViewById(R.id.lView_cate_content_products);
		listView = refreshListView.getRefreshableView();
		// Header and footer are added before setAdapter below; older ListView versions require
		// that order.
		refreshListView.setOnRefreshListener(new CateContentRefreshListener(this));
		
		productAdapter = new EntryListAdapter(this, handler, listView);
		
		inflater = LayoutInflater.from(this);
		headerLayout = (RelativeLayout) inflater.inflate(R.layout.l_activity_viewpager, null); 
		listView.addHeaderView(headerLayout);
		viewPager = (CustomViewPager) headerLayout.findViewById(R.id.viewpager_content);
		viewPager.setInterval(6000L);
		
		pagerAdapter = new AdpActivityPager(this, handler);
		viewPager.setAdapter(pagerAdapter);
		
		pageIndicator = (CustomPIndicator) headerLayout.findViewById(R.id.pageindicator);
		pageIndicator.setViewPager(viewPager);
		
		viewPager.setOnPageChangeListener(pageIndicator);
		
		footerLayout = (LinearLayout) inflater.inflate(R.layout.l_entry_list_footer, null);
		listView.addFooterView(footerLayout);
		// Hidden until message 1 brings at least one product.
		footerLayout.setVisibility(View.GONE);
		
		footerEndLayout = (LinearLayout) footerLayout.findViewById(R.id.layout_footerview_end);
		
		footerLoadingLayout = (LinearLayout) footerLayout.findViewById(R.id.layout_footerview_loading);
		
		footerErrorLayout = (LinearLayout) footerLayout.findViewById(R.id.layout_footerview_error);
		
		listView.setAdapter(productAdapter);
		
		// Registered once per creation and unregistered in onDestroy.
		if (networkReceiver == null) {
			networkReceiver = new NetworkStateReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			registerReceiver(networkReceiver, intentFilter);
		}
		
		loadFirstPage();
	}
	
	/**
	 * Marks a request as out and hides the retry layout; the result returns through
	 * onNetGetCateList. The couponId parameter is given cateId by every caller here.
	 */
	private void loadCateList(int couponId, int pageNo) {
		isRequesting = true;
		
		retryLayout.setVisibility(View.GONE);
		AppManager.ReqData(new NetRequest(7,
				JsonApi.buildCheckCateData(couponId, pageNo),
				this, couponId, 0, 0, Integer.valueOf(0)));  
	}
	
	@Override
	public final void onNetGetCateList(PageResponse<PageData> resp) {
		// Cleared before the finishing check, so the flag is reset after every response.
		isRequesting = false;
		
		if (isFinishing())
			return;
		
		// A null response, missing data or any code other than 100 counts as a failure.
		if (resp == null || resp.data == null || resp.code != 100) {
			postEmptyMessage(101);
			return;
		}
		
		Message msg = new Message();
		msg.what = 1;
		msg.obj = resp;			
		
		ArrayList<ProductEntry> entries = resp.data.getEntries();
		JkjApp jkjApp = (JkjApp) getApplicationContext();
		ArrayList<Integer> favos = jkjApp.getLikedIds().getValues();
		
		// Example: liked ids [5, 9] with entries of pid 5 and 7 give favorite true and false.
		for (ProductEntry entry : entries) {
			entry.favorite = favos.contains(entry.pid);
		}
		
		// markHandled is called only when the message was queued.
		if (postMessage(msg))
			resp.markHandled();
	}
	
	@Override
	public void onNetClickTotal(ActionResponse resp) {
		if (handler == null) {
		}
	}	
	
	/**
	 * 加载第一页
	 */
	final void loadFirstPage() {
		// Resets paging, so the response for page 1 replaces whatever cateData holds.
		isFirstLoad = true;
		pageNo = 0;
		isLoadingMore = true;
		
		loadCateList(cateId, pageNo + 1);
	}
	
	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	/**
	 * Turns Wi-Fi broadcasts into handler messages: 15 for a network state change, and 16 with the
	 * Wi-Fi state in arg1. CONNECTIVITY_ACTION broadcasts match neither branch and post nothing.
	 */
	private final class NetworkStateReceiver extends BroadcastReceiver {
    	@Override
    	public final void onReceive(Context context, Intent intent) {
    		if (isFinishing())
    			return;
    		
    		if (intent == null)
    			return;
    		
    		final String action = intent.getAction();
    		
    		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
    			postEmptyMessage(15);
    		} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
    			final int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
    			Message message = new Message();
    			message.what = 16;
    			message.arg1 = wifiState;
    			
    			postMessage(message);
    		}
    	}
    }
}
