/*
 * Runs the app's main tabbed screen. onCreate checks the package name, registers a broadcast
 * receiver and posts a delayed start-up message; the handler then builds the layout, wires four
 * tab check boxes and shows the default tab's fragment. The receiver turns broadcasts into handler
 * messages, and message 17 refreshes tab titles from AppConfig. onCheckboxSelected updates the
 * title, the checks and analytics, and can switch fragments through showFragment. showFragment
 * creates each fragment once, caches it in a four-slot array, and tracks the visible one in
 * currentFragment and currentTab. A back press may open the share screen or show an exit dialog
 * whose buttons are handled in onClick.
 */
package com.garnebex.chepin;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.callback.CallbackContext;
import com.garnebex.chepin.api.ApiUrls;
import com.garnebex.chepin.storage.AppConfig;
import com.garnebex.chepin.thirds.Analytics;
import com.garnebex.chepin.thirds.EventIds;
import com.garnebex.chepin.thirds.ShareConfig;
import com.garnebex.chepin.util.StringUtils;

public class AtEntry extends AtBase implements View.OnClickListener,EventIds,ShareOptions {
	
	private CheckBox jxCheckBox;
	private CheckBox nineCheckBox;
	private CheckBox categoryCheckBox;
	private CheckBox personalCenterCheckBox;
	private TextView titleText;
	private AppConfig config = null;
	private Dialog dialog = null;
	/**
	 * Registered once in onCreate. It is unregistered and set to null in onDestroy, so the null
	 * check there also covers runs where onCreate finished early and never registered it.
	 */
	private WifiStateReceiver receiver = null;
	/**
	 * Index of the visible tab, 0 to 3. It starts at 0 even though start-up shows tab 1, and
	 * showFragment overwrites it on every switch.
	 */
	private int currentTab = 0;
	private FragmentManager fragmentManager = null;
	private FragBase currentFragment = null;
	/**
	 * Allocated on the first showFragment call with one slot per tab index. A slot stays null
	 * until that tab is first shown, and after that the same instance is reused.
	 */
	private FragBase[] fragments = null;
	/**
	 * Turns broadcasts into handler messages so the work runs through handleMessage. The other
	 * actions in the filter match no branch and post nothing.
	 */
	private final class WifiStateReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Ignores broadcasts that arrive after the activity has started finishing.
			if(isFinishing()) return;
			if(null == intent) return;
			String action = intent.getAction();
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				postEmptyMessage(15);
			} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				// If the extra is missing, 0 is passed on in arg1 of message 16.
				int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
				Message msg = new Message();
				msg.what = 16;
				msg.arg1 = state;
				postMessage(msg);
			} else if("com.garnebex.chepin.service.getversion".equals(action)) {
				// A missing extra counts as false, so message 17 is posted only when the sender
				// explicitly reports a configuration change.
				boolean changed = intent.getBooleanExtra("NAME_CFG_CHG",false);
				if(changed) {
					postEmptyMessage(17);
				}
			}
		}
	}
	
	@Override
	protected final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 8: // delayed start-up step posted from onCreate
			// The layout is built here, 2500 ms after onCreate, so every view field is null until
			// then. This is why refreshTabTitles returns early when nineCheckBox is still null.
			setContentView(R.layout.at_entry);
			titleText = (TextView) findViewById(R.id.text_title);
			titleText.setText(config.tabTitle9);
			jxCheckBox = (CheckBox) findViewById(R.id.chkb_jx);
			nineCheckBox = (CheckBox) findViewById(R.id.chkb_9);
			categoryCheckBox = (CheckBox) findViewById(R.id.chkb_fenlei);
			personalCenterCheckBox = (CheckBox) findViewById(R.id.chkb_personal_center);
			refreshTabTitles();
			EntryTouchListener tcListener = new EntryTouchListener(this);
			jxCheckBox.setOnTouchListener(tcListener);
			nineCheckBox.setOnTouchListener(tcListener);
			categoryCheckBox.setOnTouchListener(tcListener);
			personalCenterCheckBox.setOnTouchListener(tcListener);
			// This must be assigned before showFragment runs, because showFragment begins its
			// transaction on it.
			fragmentManager = getSupportFragmentManager();
			// Opens on tab 1, which matches the tabTitle9 title set above.
			showFragment(1);
			bindClick(R.id.button_cate, this);
			getWindow().setBackgroundDrawableResource(android.R.color.black);
			checkNewVersion(false);
			break;
		case 5:
			// arg1 carries a check box view id. Passing false updates only the checks, the title
			// and analytics, and never switches the fragment.
			onCheckboxSelected(msg.arg1, false);
			break;
		case 17: // configuration changed
			refreshTabTitles();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(null != receiver) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		if(null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
		if(null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
		AppManager.release();
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		config = AppConfig.getInstance();
		String pkgName = this.getPackageName();
		// If the package name differs from the expected one, the screen shows an error and
		// finishes. No receiver is registered and message 8 is never posted, so the layout is
		// never built.
		if(null != pkgName && !pkgName.equals("com.garnebex.chepin")) {
			Toast.makeText(this, R.string.si_app_error, Toast.LENGTH_LONG).show();
			finish();
		} else {
			ApiUrls.isDebug();
			if(null == receiver) {
				receiver = new WifiStateReceiver();
				IntentFilter itFilter = new IntentFilter();
				itFilter.addAction("com.garnebex.chepin.service.getversion");
				itFilter.addAction("com.garnebex.chepin.loadlocaldata.finish");
				itFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
				itFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
				itFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
				registerReceiver(receiver, itFilter);
			}
			AppConfig.increaseRunTime(getBaseContext());
			Analytics.initInActivity(this);
			// Defers the layout build by 2500 ms. Until message 8 runs, the view fields stay null.
			handler.sendEmptyMessageDelayed(8, 2500);
		}
	}

	@Override
	public void onBackPressed() {
		ShareConfig shareCfg = ShareConfig.getInstance();
		// The share prompt fires at most once. The threshold is zeroed and saved before launching,
		// so it is not retried even if launchAppShare returns false. For example, shareAppTime 5
		// and runTime 5 gives zero, save, then launch. A false result falls through to the checks
		// below.
		if(shareCfg.shareAppTime > 0 && config.runTime >= shareCfg.shareAppTime) {
			shareCfg.shareAppTime = 0;// only once
			ShareConfig.save(this);
			if(AtShare.launchAppShare(this)) {
				return;
			}
		}
		// Once the comment threshold is reached, it is zeroed and saved. That press is consumed
		// with no dialog and no finish.
		if(config.commentTime > 0 && config.runTime >= config.commentTime) {
			config.commentTime = 0;
			AppConfig.save(this);
		} else {
			// Shows the exit confirmation. Yes calls the base onBackPressed and no only dismisses
			// the dialog; both are handled in onClick.
			showLoadingDialog(R.layout.dc_exit);
			TextView textView = (TextView)loadingDialog.findViewById(R.id.dialog_title_text);
			setTextSafe(textView, getString(R.string.si_exit_confirm, getString(R.string.si_app_name)));
			View positiveButton = loadingDialog.findViewById(R.id.dialog_update_yes);
			setClickListener(positiveButton, this);
			View negativeButton = loadingDialog.findViewById(R.id.dialog_update_no);
			setClickListener(negativeButton, this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that onResume reads the notification extra from the newest
		// intent rather than the one that first launched the activity.
		setIntent(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AtShare.showShareIfDue(this, false);
		Intent itIntent = getIntent();
		String flag = itIntent.getStringExtra("NAME_NOTIFICATION");
		// The event is tracked on every resume while the current intent still carries this flag.
		if(!StringUtils.isEmpty(flag) && flag.equals("auto_push_click")) {
			Analytics.trackEvent(getBaseContext(), "ed_auto_push_click");
		}
		if(null != currentFragment) {
			currentFragment.onSelected(true);
		}
	}

	// tab indices: 0 jx, 1 nine, 2 category, 3 personal center
	private void showFragment(int index) {
		// An out-of-range index, or a call while finishing, changes nothing.
		if(index < 0 || index > 3 || isFinishing()) return;
		if(null == fragments) {
			fragments = new FragBase[4];
		}
		FragmentTransaction it = fragmentManager.beginTransaction();
		FragBase fragment = null;
		// On first use the fragment is created and added to the holder container. Later calls only
		// show the cached instance.
		if(null == fragments[index]) {
			FragBase newFrag = null;
			if(index == 1) {
				newFrag = new FragNine();
			} else if(index == 0) {
				newFrag = new FragJx();
			} else if(index == 2) {
				newFrag = new FragCate();
			} else if(index == 3) {
				newFrag = new FragPersonalCenter();
			}
			fragments[index] = newFrag;
			it.add(R.id.rlay_entry_holder, newFrag);
		} else {
			it.show(fragments[index]);
		}
		fragment = fragments[index];
		if(null != currentFragment) {
			it.hide(currentFragment);
			// Below Honeycomb, the hidden fragment is told it was deselected by calling
			// onSelected(false) directly.
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
				currentFragment.onSelected(false);
			}
		}
		// Allows the commit even after state has been saved, instead of throwing.
		it.commitAllowingStateLoss();
		fragment.onSelected(true);
		currentFragment = fragment;
		currentTab = index;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands every activity result, including request 101 from the category button, to the
		// SDK's CallbackContext.
		CallbackContext.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_update_yes: {
			dismissDialog();
			// Calls the base onBackPressed, skipping this class's share and dialog checks, so the
			// activity closes.
			super.onBackPressed();
			break;
		}
		case R.id.dialog_update_no: {
			dismissDialog();
			break;
		}
		case R.id.button_cate:
		{
			startActivityForResult(new Intent(this.getBaseContext(),AtCateGrid.class), 101);
			break;
		}
		}
	}

	/**
	 * arg is a check box view id. curTab defaults to 0, so chkb_jx maps to tab 0. An unknown id
	 * leaves the checks and title unchanged, records the fallback event and also maps to 0.
	 */
	void onCheckboxSelected(int arg, boolean switchFragment) {
		int curTab = 0;
		switch (arg) {
		case R.id.chkb_9:
			titleText.setText(config.tabTitle9);
			jxCheckBox.setChecked(false);
			nineCheckBox.setChecked(true);
			categoryCheckBox.setChecked(false);
			personalCenterCheckBox.setChecked(false);
			curTab = 1;
			break;
		case R.id.chkb_jx:
			titleText.setText(config.tabTitleJx);
			jxCheckBox.setChecked(true);
			nineCheckBox.setChecked(false);
			categoryCheckBox.setChecked(false);
			personalCenterCheckBox.setChecked(false);
			break;
		case R.id.chkb_fenlei:
			titleText.setText(config.tabTitle19);
			jxCheckBox.setChecked(false);
			nineCheckBox.setChecked(false);
			categoryCheckBox.setChecked(true);
			personalCenterCheckBox.setChecked(false);
			curTab = 2;
			break;
		case R.id.chkb_personal_center:
			titleText.setText(config.tabTitle29);
			jxCheckBox.setChecked(false);
			nineCheckBox.setChecked(false);
			categoryCheckBox.setChecked(false);
			personalCenterCheckBox.setChecked(true);
			curTab = 3;
			break;
		default:
			break;
		}
		if (arg == R.id.chkb_jx) {
			Analytics.trackEvent(getBaseContext(), "event_id_jx");
		} else if (arg == R.id.chkb_9) {
			Analytics.trackEvent(getBaseContext(), "event_id_9");
		} else if (arg == R.id.chkb_fenlei) {
			Analytics.trackEvent(getBaseContext(), "event_id_19");
		} else if (arg == R.id.chkb_personal_center) {
			Analytics.trackEvent(getBaseContext(), "event_id_29");
		} else {
			Analytics.trackEvent(getBaseContext(), "event_id_jbp");
		}
		if(!switchFragment) return;
		// Switches only when the tab changes. For example, with currentTab 1, selecting
		// chkb_fenlei gives curTab 2 and calls showFragment(2).
		if(currentTab != curTab) {
			showFragment(curTab);
		}
	}
	@Override
	protected final void releaseHandler() {
		super.releaseHandler();
		if(null != fragments) {
			for (FragBase frg : fragments) {
				if(null != frg) {
					frg.markReady();
				}
			}
		}
	}

	private void refreshTabTitles() {
		if(null == nineCheckBox || null == config) return;
		// An empty configured title leaves the check box's current text in place.
		if(!StringUtils.isEmpty(config.tabTitleJx))
			jxCheckBox.setText(config.tabTitleJx);
		if(!StringUtils.isEmpty(config.tabTitle9))
			nineCheckBox.setText(config.tabTitle9);
		if(!StringUtils.isEmpty(config.tabTitle19))
			categoryCheckBox.setText(config.tabTitle19);
		if(!StringUtils.isEmpty(config.tabTitle29))
			personalCenterCheckBox.setText(config.tabTitle29);
		StringUtils.isEmpty(config.tabTitleChao);
	}
}
