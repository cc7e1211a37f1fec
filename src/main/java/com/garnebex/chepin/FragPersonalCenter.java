/*
 * Builds the personal center page: login labels, order shortcuts, a push-mode switch, cache
 * clearing, links to help, sharing, feedback and about pages, and an optional row of promoted apps
 * from the application's shared ListSyncer. Work finishing elsewhere comes back through one
 * Handler: CacheReceiver turns service broadcasts into codes 101, 102 and 103, the login flow is
 * given the same handler, and a background thread posts icon refreshes to it. The receiver is
 * registered once in onCreateView and unregistered in onDestroy, which also interrupts the icon
 * thread.
 */
package com.garnebex.chepin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.fb.FeedbackAgent;
import com.prinobex.lib.util.BitmapRecycler;
import com.prinobex.lib.image.BitmapCache;
import com.garnebex.chepin.api.ApiUrls;
import com.garnebex.chepin.storage.AppConfig;
import com.garnebex.chepin.model.AppItem;
import com.garnebex.chepin.model.ListSyncer;
import com.garnebex.chepin.thirds.Analytics;
import com.garnebex.chepin.thirds.EventIds;
import com.garnebex.chepin.thirds.TaobaoHelper;
import com.garnebex.chepin.util.StringUtils;
import com.garnebex.chepin.view.ZblSwitcher;

import java.util.ArrayList;

public class FragPersonalCenter extends FragNetwork
	implements View.OnClickListener, CategoryConstants, EventIds {
	private View rootView;
	
	/**
	 * Registered at most once per fragment instance: a view rebuilt by message 103 finds it
	 * non-null and keeps the first filter.
	 */
	private CacheReceiver cacheReceiver = null;
	TextView clearCacheText = null;
	ListSyncer appCatalog = null;
    AppItem appItem = null;
    /**
     * Size asked of BitmapCache for app icons; measured once from the launcher icon and kept
     * across view rebuilds because the fragment instance survives them.
     */
    int iconWidth = 0;
	int iconHeight = 0;
	
	private Thread loaderThread = null;
	LinearLayout appHolder = null;
	
	protected Handler handler = null;
	protected LayoutInflater inflater = null;
	public FragPersonalCenter() {
		
        // new Handler() binds to the looper of the thread that constructs the fragment, so
        // handleMessage and posted runnables run there. Messages are dropped whenever isReady()
        // returns true, the same test under which the send helpers refuse to send.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (isReady()) {
                	return;
                }
                int type = msg.what;
                switch (type) {
	            	case 101:
	            	case 102: {
	            		// cache size checked or cache cleared: reset the label
	            		if (clearCacheText != null) {
	            			clearCacheText.setText(R.string.si_clear_cache);
	            		}
	                    break;
                    }
	            	
	            	// the app list has loaded: the view is built again, now with the list
	            	case 103: {
	            		// Detaching and attaching discards the current view and runs onCreateView
	            		// again, which now finds items in the catalog and builds the app row;
	            		// commitAllowingStateLoss lets this run even after the activity state was
	            		// saved.
	            		getFragmentManager().beginTransaction().detach(FragPersonalCenter.this)
	            				.attach(FragPersonalCenter.this).commitAllowingStateLoss();
	            		break;
	            	}
	            	
	            	// Any other code refreshes the login labels.
	            	default: {
	            		refreshLoginState();
	            		break;
	            	}
                }
            }
        };
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		rootView = this.inflater.inflate(R.layout.at_setting, null);
		
		// getAppCatalog creates the catalog on first use, so this is non-null after the call.
		appCatalog = ((JkjApp)getActivity().getApplicationContext()).getAppCatalog();
	    bindClick(R.id.setting_layout_tb_login);
	    bindClick(R.id.setting_text_all_orders);
	    bindClick(R.id.setting_text_wait_pay);
	    bindClick(R.id.setting_text_wait_send);
	    bindClick(R.id.setting_text_wait_receive);
	    bindClick(R.id.setting_text_wait_review);
	    
    	bindClick(R.id.setting_rlay_help);
		bindClick(R.id.setting_rlay_share_app);
    	bindClick(R.id.setting_rlay_clear_cache);
    	bindClick(R.id.setting_rlay_feedback);
    	bindClick(R.id.setting_rlay_about_me);
		bindClick(R.id.setting_rlay_my_like);
    	
		clearCacheText = (TextView)findView(R.id.setting_text_clear_cache);
		clearCacheText.setText(R.string.si_clear_cache);
		
		ZblSwitcher pushSwitcher = (ZblSwitcher)findView(R.id.setting_chger_push_mode);
        // Only a stored pushType of 1 shows the switch on; toggling writes 1 when on and 2 when
        // off.
        boolean isSwitcherToShop = AppConfig.getInstance().pushType == 1;
		pushSwitcher.setChecked(isSwitcherToShop);
		pushSwitcher.setOnCheckedChangeListener(new ZblSwitcher.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
	            AppConfig.getInstance().pushType = isChecked ? 1 : 2;
			}
		});
    	
		loginText = (TextView)findView(R.id.setting_text_tb_login);
		loginActionText = (TextView)findView(R.id.setting_text_tb_login_action);
    	refreshLoginState();
    	
    	LinearLayout appRoot = (LinearLayout)findView(R.id.setting_llayt_app_root);
    	// The app row is shown only when the config allows it and the catalog already has items;
    	// an empty catalog hides it until message 103 rebuilds the view.
    	if (AppConfig.getInstance().isShowAppAd) {
    		appRoot.setVisibility(View.VISIBLE);
	    	if (appCatalog == null || appCatalog.getItems().size() <= 0) {
		    	appRoot.setVisibility(View.GONE);
		    	
	    	} else {
	    		appHolder = (LinearLayout)findView(R.id.setting_llayt_app_holder);
		    	final View.OnClickListener clickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ArrayList<AppItem> items = appCatalog == null ? null : appCatalog.getItems();
						if (items == null || appHolder == null) {
							return;
						}
						// find the app whose icon was clicked and offer to install it
						for (int i = 0; i < appHolder.getChildCount() && i < items.size(); i++) {
							// Rows match catalog items by position, because the rows were added
							// below in catalog order.
							if (appHolder.getChildAt(i).findViewById(R.id.image_app_icon) == v) {
								appItem = items.get(i);
								showInstallDialog();
								return;
							}
						}
					}
		    	};
				// Measured only while either size is unset; a 96 by 96 launcher bitmap gives a
				// request size of 97 by 97. The bitmap is recycled at once, since only its size is
				// needed.
				if (iconWidth <= 0 || iconHeight <= 0) {
		    	    Bitmap pic = StringUtils.loadBitmap(getActivity(), R.drawable.ic_launcher);
		    	    iconWidth = pic.getWidth() + 1;
		    	    iconHeight = pic.getHeight() + 1;
		    	    BitmapRecycler.recycle(pic);
				}
				
	    		ArrayList<AppItem> appItems = appCatalog.getItems();
				int size = appItems.size();
			    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			    params.weight = 1;
				for (int i = 0; i < size; i++){
			    	AppItem item = appItems.get(i);
			    	View v = this.inflater.inflate(R.layout.l_app_list, null);
			    	
			    	// More than two rows are added with the same weighted params so the holder
			    	// splits its space among them; one or two rows take the holder's default
			    	// params.
			    	if (size > 2) {
			    		appHolder.addView(v, params);
			    	} else {
			    		appHolder.addView(v);
			    	}
			    	
			    	((TextView)v.findViewById(R.id.text_app_name)).setText(item.name);
		    	    ImageView icon = (ImageView)v.findViewById(R.id.image_app_icon);
		    	    icon.setOnClickListener(clickListener);
		    	    // A cache hit shows the bitmap now and clears the tag, so refreshAppIcon,
		    	    // which finds icons by tag, only updates icons left on the placeholder.
		    	    Bitmap bmp = BitmapCache.getInstance().get(item.iconUrl, iconWidth, iconHeight);
		    	    if (bmp == null) {
		    	    	// the tag marks the icon for a later refresh once the bitmap is available
		    	    	icon.setImageResource(R.drawable.ic_logo_small);
		    	    	icon.setTag(Integer.valueOf(i));
		            } else {
		    	    	icon.setImageBitmap(bmp);
		            	icon.setTag(null);
		            }
			    }
			    
			    loaderThread = new Thread() {
			    	@Override
			    	public void run() {
			    		ArrayList<AppItem> items = appCatalog == null ? null : appCatalog.getItems();
			    		if (items == null) {
			    			return;
			    		}
			    		// decode the icons off the UI thread and show each one when ready
			    		int count = items.size();
			    		// The interrupt flag is checked only between items, so onDestroy stops the
			    		// loop before the next icon, not during one. Each item the cache returns a
			    		// bitmap for gets refreshAppIcon posted with its index.
			    		for (int i = 0; i < count && !isInterrupted(); i++) {
			    			if (BitmapCache.getInstance().get(items.get(i).iconUrl, iconWidth, iconHeight) != null
			    					&& handler != null) {
			    				final int index = i;
			    				handler.post(new Runnable() {
			    					@Override
			    					public void run() {
			    						refreshAppIcon(index);
			    					}
			    				});
			    			}
			    		}
			    	}
			    };
			    loaderThread.start();
	    	}
		} else {
			appRoot.setVisibility(View.GONE);
    	}
		
    	
    	if (cacheReceiver == null) {
	    	cacheReceiver = new CacheReceiver();
	        IntentFilter detailFilter = new IntentFilter();
	        detailFilter.addAction("com.garnebex.chepin.service.clear.cache.finish");
	        detailFilter.addAction("com.garnebex.chepin.service.check_cache_size");
	    	// The load-apps action is listened for only when the catalog exists but is still empty
	    	// at registration; a catalog that already has items never triggers message 103.
	    	if (appCatalog != null && appCatalog.getItems().size() <= 0) {
		        detailFilter.addAction("com.garnebex.chepin.service.load.apps");
	    	}
	        getActivity().registerReceiver(cacheReceiver, detailFilter);
    	}
		return rootView;
	}
	
	/**
	 * Finds the icon by its Integer tag, which equals the boxed index set in onCreateView, and
	 * sets the cached bitmap; an index past the catalog end, a missing bitmap or an icon whose tag
	 * was cleared leaves the view unchanged.
	 */
	void refreshAppIcon(int index) {
		if (appCatalog != null && appHolder != null) {
			ArrayList<AppItem> items = appCatalog.getItems();
			if (index < items.size()) {
				AppItem item = items.get(index);
				Bitmap bmp = BitmapCache.getInstance().get(item.iconUrl, iconWidth, iconHeight);
				ImageView icon = (ImageView)appHolder.findViewWithTag(index);
				if (bmp != null && icon != null) {
					icon.setImageBitmap(bmp);
				}
			}
		}
	}
	
	/**
	 * Reuses the activity's loading dialog with the install layout; appItem must already be set by
	 * the icon click listener, since its name fills the message.
	 */
	void showInstallDialog() {
		final AtBase activity = (AtBase)getActivity();
		activity.showLoadingDialog(R.layout.dc_install_app);
		activity.centerDialog();
		((TextView)activity.loadingDialog.findViewById(R.id.dialog_content_text))
				.setText(getString(R.string.si_app_download, appItem.name));
		((Button)activity.loadingDialog.findViewById(R.id.dialog_download_yes)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.dismissDialog();
			}
		});
		((Button)activity.loadingDialog.findViewById(R.id.dialog_download_no)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.dismissDialog();
			}
		});
	}
	
	@Override
	public void onResume() {
        super.onResume();
        refreshLoginState();
	}
	
	@Override
	public void onDestroy() {
        super.onDestroy();
        // The receiver and icon thread are released here rather than when the view goes, so they
        // outlive the detach and attach rebuilds.
        if (cacheReceiver != null) {
            getActivity().unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        
        if (loaderThread != null) {
        	loaderThread.interrupt();
        	loaderThread = null;
        }
        // Later icon clicks and posted refreshAppIcon calls then see a null catalog and do
        // nothing.
        appCatalog = null;
	}

	/**
	 * Returns null until onCreateView has inflated rootView.
	 */
	private View findView(int id){
		return rootView == null ? null : rootView.findViewById(id);
	}
	
	private void bindClick(int id) {
		setClickAction(findView(id), this);
	}

	/**
	 * Switches the labels to their logged-in or logged-out texts.
	 */
	private void refreshLoginState() {
	    // The guard covers calls made before onCreateView has found the labels, such as a handler
	    // message.
	    if (loginText == null
	    		|| loginActionText == null) {
	    	return;
	    }
	    boolean loggedIn = TaobaoHelper.isLoggedIn();
		loginText.setText(loggedIn ? R.string.si_login_tb_ok : R.string.si_login_tb_not);
		loginActionText.setText(loggedIn ? R.string.si_logout : R.string.si_login_goto);
	}
	
	TextView loginText = null;
	TextView loginActionText = null;
	@Override
	public void onClick(View v) {
		Context ctx = getActivity();
		switch (v.getId()) {
			// Logged in: asks for confirmation in the reused dialog, and only the yes button logs
			// out and refreshes the labels. Logged out: opens the login flow.
			case R.id.setting_layout_tb_login: {
			    if (TaobaoHelper.isLoggedIn()) {
			    	Analytics.trackEvent(ctx, "event_id_logout");
			    	
			    	final AtBase activity = (AtBase)getActivity();
					activity.showLoadingDialog(R.layout.dc_install_app);
					activity.centerDialog();
					
					final TextView tv = (TextView)activity.loadingDialog.findViewById(R.id.dialog_content_text);
					setTextRes(tv, R.string.si_logout_ask);
					setClickAction(activity.loadingDialog.findViewById(R.id.dialog_download_yes), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
					    	TaobaoHelper.logout(getActivity());
					    	refreshLoginState();
							activity.dismissDialog();
						}
					});
					setClickAction(activity.loadingDialog.findViewById(R.id.dialog_download_no), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						    activity.dismissDialog();
						}
					});
			    } else {
			    	Analytics.trackEvent(ctx, "event_id_login");
			    	// The handler is passed along, so any message posted back to it reaches
			    	// handleMessage. Codes other than 101, 102 and 103 refresh the login labels.
			    	TaobaoHelper.showLogin(getActivity(), handler);
			    }
				break;
			}
			
			case R.id.setting_text_all_orders: {
			    Analytics.trackEvent(ctx, "event_id_all_orders");
				TaobaoHelper.showAllOrderPage(getActivity());
				break;
			}
			case R.id.setting_text_wait_pay: {
			    Analytics.trackEvent(ctx, "event_id_wait_pay");
				TaobaoHelper.showWaitPay(getActivity());
				break;
			}
			case R.id.setting_text_wait_send: {
			    Analytics.trackEvent(ctx, "event_id_wait_send");
				TaobaoHelper.showWaitSend(getActivity());
				break;
			}
			case R.id.setting_text_wait_receive: {
			    Analytics.trackEvent(ctx, "event_id_wait_receive");
				TaobaoHelper.showWaitReceive(getActivity());
				break;
			}
			case R.id.setting_text_wait_review: {
			    Analytics.trackEvent(ctx, "event_id_wait_review");
				TaobaoHelper.showWaitReview(getActivity());
				break;
			}
			case R.id.setting_rlay_my_like: {
			    startActivity(new android.content.Intent(ctx, AtProductLikeList.class));
				break;
			}
			// The label stays on the clearing text until the service's finish broadcast comes back
			// as message 102 and resets it.
			case R.id.setting_rlay_clear_cache: {
		    	clearCacheText.setText(R.string.si_clearing);
		    	Toast.makeText(ctx, R.string.si_clearing, Toast.LENGTH_SHORT).show();
		    	Intent intent = new Intent(ctx, JkjService.class);
		    	intent.putExtra("NAME_CLEAR_CACHE_SIZE", true);
		    	ctx.startService(intent);
				break;
			}
			case R.id.setting_rlay_help: {
				Analytics.trackEvent(ctx, "ed_shopping_guide");
			    // Opens AtWeb with a fixed title and the help URL from ApiUrls.
			    Intent intent = new Intent(ctx, AtWeb.class);
			    intent.putExtra("NAME_TITLE", "\u5e2e\u52a9");
			    intent.putExtra("NAME_WEBURL", ApiUrls.getHelpUrl());
			    intent.putExtra("NAME_SHOW_HELP", false);
			    startActivity(intent);
				break;
			}
			case R.id.setting_rlay_share_app: {
			    Analytics.trackEvent(ctx, "ed_share_app_by_user");
			    AtShare.showShareIfDue(getActivity(), true);
				break;
			}
			case R.id.setting_rlay_about_me: {
				startActivity(new Intent(ctx, AtAboutInfo.class));
				break;
			}
			case R.id.setting_rlay_feedback: {
			    Analytics.trackEvent(ctx, "event_id_feedback");
			    AtBase activity = (AtBase) getActivity();
			    // A new agent is made on each click; sync runs before the feedback screen opens,
			    // then the activity's slide animation is applied.
			    com.umeng.fb.FeedbackAgent feedbackAgent = new com.umeng.fb.FeedbackAgent(activity);
			    feedbackAgent.sync();
			    feedbackAgent.startFeedbackActivity();
			    activity.applySlideAnimation();
				break;
			}
			default:
				break;
		}
	}
	
    /**
     * Returns true only when the message was queued, that is when a handler exists and isReady()
     * is false; CacheReceiver relies on this, so broadcasts arriving while isReady() is true are
     * dropped.
     */
    protected final boolean sendEmptyMessageSafely(int msgCode) {
        if (!isReady() && handler != null) {
            handler.sendEmptyMessage(msgCode);
        	return true;
        } else {
        	return false;
        }
    }	
	
    /**
     * Same rule as sendEmptyMessageSafely for a prepared Message; false means it was not queued.
     */
    protected final boolean sendMessageSafely(Message msg) {
        if (!isReady() && handler != null) {
            handler.sendMessage(msg);
        	return true;
        } else {
        	return false;
        }
    }	
	
    /**
     * Maps each service action to a handler code: cache cleared to 102, cache size checked to 101,
     * apps loaded to 103; any other action is ignored.
     */
    private final class CacheReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context ctx, Intent intent) {
            if (!isReady() && intent != null) {
                String act = intent.getAction();
                if ("com.garnebex.chepin.service.clear.cache.finish".equals(act)) {
	            	sendEmptyMessageSafely(102);
	            	
                } else if ("com.garnebex.chepin.service.check_cache_size".equals(act)) {
	            	sendEmptyMessageSafely(101);
	            	
                } else if ("com.garnebex.chepin.service.load.apps".equals(act)) {
    		    	sendEmptyMessageSafely(103);
                }
            }
        }
    }
}
