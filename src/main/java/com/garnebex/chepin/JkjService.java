/*
 * Runs as a background service that checks for updates, shows update dialogs and download
 * notifications, clears the cache and posts a timed push notification. Commands arrive as intent
 * extras in onStartCommand. Network results come back through the NetListener callbacks, which
 * write AppConfig, ShareConfig and PushDataStore and then signal the shared static handler. A
 * once-a-minute receiver compares the clock with the stored push time, and scheduleNextCheck moves
 * that time forward after every push and every version check. Update data is kept in the static
 * updateInfo, which the dialogs and downloads read.
 */
package com.garnebex.chepin;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.garnebex.chepin.storage.AppConfig;
import com.garnebex.chepin.storage.AppDatabase;
import com.garnebex.chepin.storage.PushConfig;
import com.garnebex.chepin.storage.PushDataStore;
import com.garnebex.chepin.api.JsonApi;
import com.garnebex.chepin.api.NetListener;
import com.garnebex.chepin.api.NetRequest;
import com.garnebex.chepin.response.ActionResponse;
import com.garnebex.chepin.response.ApiResponse;
import com.garnebex.chepin.response.PageResponse;
import com.garnebex.chepin.model.DeviceInfo;
import com.garnebex.chepin.util.StringUtils;
import com.garnebex.chepin.model.ItemBatch;
import com.garnebex.chepin.model.PageData;
import com.garnebex.chepin.model.ProductEntry;
import com.garnebex.chepin.model.ProductList;
import com.garnebex.chepin.model.UserInfo;
import com.garnebex.chepin.model.VersionInfo;
import com.garnebex.chepin.thirds.Analytics;
import com.garnebex.chepin.thirds.ShareConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class JkjService extends Service implements NetListener {
	/**
	 * Holds the latest version response or the force-update extras. It is static, so it outlives
	 * instances. showAutoUpdateDialog does nothing while it is null, and downloadNewVersionApp
	 * reads it without checking.
	 */
	static VersionInfo updateInfo;
	private TimeTickReceiver timeTickReceiver;

	/**
	 * Shared by all instances and created only on the first constructor call. It receives 5 after
	 * a version result or force-update command, 101 after a failed check and 8 for like updates.
	 */
	private static Handler handler = null;
	static Dialog forceUpdateDialog = null;
	/**
	 * Static so that getCacheSize works without an instance. It is set to "0KB" when a clear
	 * starts and reset to null in onDestroy.
	 */
	private static String cacheSize = null;
	
	Notification progressNotification;
	String downloadPath;
	String appName;
	NotificationManager notificationManager = null;
	/**
	 * Set when the server's updateType is 2 or a force-update command arrives. It makes the
	 * auto-update dialog non-cancelable and relabels its cancel button.
	 */
	boolean forceUpdate = false;

	Context context = null;
	protected Dialog updateDialog = null;
	Dialog autoUpdateDialog = null;
	/**
	 * Overwritten by every start command with an intent, and false when the extra is absent.
	 */
	boolean userCheckNewVer = true;
	private boolean checkingVersion = false;
	/**
	 * Blocks a second ClearCacheThread while one is running. Only finishClearCache clears it.
	 */
	boolean cacheClearing = false;

	public JkjService() {
		super();
		context = this;
		// Because the handler is static and built only once, it keeps the first instance passed to
		// DownloadHandler.
		if (handler == null) {
			handler = new DownloadHandler(this);
		}
	}

	@SuppressWarnings("deprecation")
	void showNewVersionNotification() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notif = new Notification();
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		// Tapping the notification restarts this service with this extra, and onStartCommand then
		// opens the auto-update dialog.
		notificationIntent.putExtra("NAME_NOTIFICATION", "push_new_verion_msg");
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setClass(this, JkjService.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		notif.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
		notif.icon = R.drawable.ic_notify_icon;
		// Needs updateInfo to be set. Notification id 5 matches the one
		// cancelNewVersionNotification removes.
		notif.tickerText = updateInfo.updateNotice;
		PendingIntent pendIntent = PendingIntent.getService(this, 5,
				notificationIntent, 0);
		notif.setLatestEventInfo(this, updateInfo.appName, updateInfo.updateNotice,
				pendIntent);
		notificationManager.notify(5, notif);
	}

	void cancelNewVersionNotification() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(5);
	}

	void showForceUpdatingDialog() {
		if (forceUpdateDialog != null && forceUpdateDialog.isShowing()) {
			forceUpdateDialog.dismiss();
		}
		// Any showing force dialog is dismissed first, so only one is ever on screen.
		forceUpdateDialog = new Dialog(context, R.style.dialog_bg_dim_enabled);
		forceUpdateDialog.setCancelable(false);
		Window window = forceUpdateDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		// A system-alert window lets a dialog appear from a service, which has no activity window
		// of its own. Android requires the overlay permission for this.
		window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		forceUpdateDialog.setCanceledOnTouchOutside(false);
		View v = View.inflate(context, R.layout.dn_force_updating, null);
		((ProgressBar) v.findViewById(R.id.update_dialog_content_progressbar))
				.setProgress(1);
		forceUpdateDialog.setContentView(v, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		forceUpdateDialog.show();
		// Width and height are applied after show(), once the dialog's window exists.
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.height = LayoutParams.WRAP_CONTENT;
		wl.width = LayoutParams.MATCH_PARENT;
		window.setAttributes(wl);
		((Button) window.findViewById(R.id.btn_not_update))
				.setOnClickListener(new DismissClickListener(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Intent intent = new Intent();
		// Sends out a restart action as the service is destroyed, for any registered receiver to
		// act on.
		intent.setAction("com.garnebex.chepin.restartservice");
		this.sendBroadcast(intent);

		if (updateDialog != null && updateDialog.isShowing()) {
			updateDialog.cancel();
		}
		updateDialog = null;

		// Pairs with the registration in onCreate. Without this, the receiver would stay
		// registered to a dead service.
		if (timeTickReceiver != null) {
			this.unregisterReceiver(timeTickReceiver);
			timeTickReceiver = null;
		}
		cacheSize = null;
	}

	@Override
	public void onCreate() {

		Intent intent = new Intent();
		intent.setClass(this, JkjService.class);
		// Starting itself puts the service in the started state, so it keeps running even if it
		// was first created some other way.
		this.startService(intent);
		AppManager.InitAppManage(getApplicationContext());

		if (timeTickReceiver == null) {
			timeTickReceiver = new TimeTickReceiver();
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		// ACTION_TIME_TICK is delivered only to receivers registered in code, once per minute.
		this.registerReceiver(timeTickReceiver, filter);
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			boolean checkUser = intent.getBooleanExtra("NAME_CHECK_USER",
					false);
			boolean checkNewVer = intent.getBooleanExtra("NAME_CHECK_NEWVER",
					false);
			boolean clearCacheSize = intent.getBooleanExtra(
					"NAME_CLEAR_CACHE_SIZE", false);
			userCheckNewVer = intent.getBooleanExtra("NAME_USER_CHECK_NEWVER",
					false);

			String notificationAction = intent.getStringExtra("NAME_NOTIFICATION");
			boolean forceupdate = intent.getBooleanExtra("NAME_FORCE_UPDATE",
					false);
			boolean downloadApps = intent.getBooleanExtra("NAME_DOWNLOAD_APPS",
					false);

			// When NAME_CHECK_USER is set, every branch below is skipped. Otherwise at most one
			// runs, in this order: version check, cache clear, notification action, force update.
			if (!checkUser) {
				if (checkNewVer) {
					int lastVer = AppConfig.getInstance().cfgVer;
					// Request type 1 carries the stored cfgVer, and its result arrives in
					// onNetCheckVersion.
					AppManager.ReqData(new NetRequest(1, JsonApi.buildCheckVersion(lastVer), this));
					// Nothing more is needed when a uid is known. Without one, request type 9
					// fetches it, and the result is handled in onNetGetUserInfo.
					if (!StringUtils.isEmpty(DeviceInfo.uid)) {
					} else {
						AppManager.ReqData(new NetRequest(
								9,
								JsonApi.buildChkUserInfo(), this));
					}
				} else if (clearCacheSize) {
					if (!cacheClearing) {
						cacheClearing = true;
						// The size reads "0KB" as soon as clearing starts, before the thread has
						// finished.
						cacheSize = "0KB";
						new ClearCacheThread(this).start();
					}
				} else if (notificationAction != null) {
					// This action comes from the delete intent of the timed push notification, so
					// it only records the dismissal.
					if (notificationAction.equals("auto_push_del")) {
						Analytics.trackEvent(getBaseContext(),
								"ed_auto_push_clear");
					} else if (notificationAction
							.equals("push_new_verion_msg")) {
						showAutoUpdateDialog();
					}
				} else if (forceupdate) {
					if (intent != null) {
						// The force update is built from the intent extras instead of a network
						// reply, then handled with the same message 5 that a successful version
						// check sends.
						forceUpdate = true;
						if (updateInfo == null) {
							updateInfo = new VersionInfo();
						}
						updateInfo.appName = intent.getStringExtra("NAME_TITLE");
						updateInfo.updateNotice = intent.getStringExtra("NAME_NOTICE");
						updateInfo.apkUrl = intent.getStringExtra("NAME_APKURL");
						
						if (handler != null) {
							handler.sendEmptyMessage(5);
						}
					}
				}
			}

			// Checked outside the checkUser test, so a download request always runs, even
			// alongside another command.
			if (downloadApps) {
				downloadApp(intent);
			}
		}
		// 1 is START_STICKY: after the system kills the service, it recreates it with a null
		// intent, which the check above allows for.
		return 1;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	final void showAutoUpdateDialog() {
		if (updateInfo != null) {
			// The force dialog is dismissed and forgotten, so the auto-update dialog replaces it.
			if (forceUpdateDialog != null && forceUpdateDialog.isShowing()) {
				forceUpdateDialog.dismiss();
				forceUpdateDialog = null;
			}

			if (autoUpdateDialog != null && autoUpdateDialog.isShowing()) {
				autoUpdateDialog.dismiss();
			}
			autoUpdateDialog = new Dialog(context,
					R.style.dialog_bg_dim_disabled);
			autoUpdateDialog.setCanceledOnTouchOutside(false);
			Window window = autoUpdateDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams wl = window.getAttributes();
			// The window is first made full size and dimmed, then reduced to wrap its content once
			// the layout is set below.
			wl.dimAmount = 0.5f;
			wl.height = LinearLayout.LayoutParams.MATCH_PARENT;// MATCH_PARENT
			wl.width = LinearLayout.LayoutParams.MATCH_PARENT;
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setAttributes(wl);
			window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

			autoUpdateDialog.show();
			View v = View.inflate(context, R.layout.dc_auto_update, null);
			autoUpdateDialog.setContentView(v, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			wl = window.getAttributes();
			wl.height = LayoutParams.WRAP_CONTENT;
			wl.width = LayoutParams.MATCH_PARENT;
			window.setAttributes(wl);

			TextView titleTextView = (TextView) window
					.findViewById(R.id.update_dialog_title_text);
			TextView contentTextView = (TextView) window
					.findViewById(R.id.update_dialog_content_text);
			Button cancleBt = (Button) window
					.findViewById(R.id.update_dialog_updateno);
			Button updateBt = (Button) window
					.findViewById(R.id.update_dialog_updateyes);

			// During a forced update, an open updateDialog is closed and this dialog cannot be
			// cancelled.
			if (forceUpdate) {
				if (updateDialog != null && updateDialog.isShowing()) {
					updateDialog.dismiss();
				}
				autoUpdateDialog.setCancelable(false);
				cancleBt.setText(R.string.si_update_force_exit);
			}

			// The server's title is used when present. Otherwise a forced or a normal default
			// title is chosen.
			if (!StringUtils.isEmpty(updateInfo.appName)) {
				titleTextView.setText(updateInfo.appName);
			} else {
				if (forceUpdate) {
					titleTextView.setText(R.string.si_update_force_text);
				} else {
					titleTextView.setText(R.string.si_update_title_text);
				}
			}
			contentTextView.setText(updateInfo.updateNotice);

			updateBt.setText(getResources().getString(
					R.string.si_update_dialog_yes));
			// Both buttons get listeners holding this service, so the choice is handled outside
			// the dialog.
			updateBt.setOnClickListener(new DownloadClickListener(this));
			cancleBt.setOnClickListener(new CancelClickListener(this));
		}
	}

	public static String getCacheSize() {
		return cacheSize;
	}

	// the user asked and there is no newer version: the check ends here
	final void markUpdateCancelled() {
		userCheckNewVer = false;
		checkingVersion = false;
	}

	// the update dialog is up: the check is over
	final void resetDownloadState() {
		checkingVersion = false;
	}

	// clears the new-version and download notifications before a new download
	final void resetNotification() {
		cancelNewVersionNotification();
		notificationManager.cancel(1);
	}

	/**
	 * Only forgets the reference. It does not dismiss the dialog.
	 */
	static void clearForceUpdateDialog() {
		forceUpdateDialog = null;
	}

	final void finishClearCache() {
		cacheClearing = false;
	}
	public void downloadApp(Intent intent) {
		if (intent != null) {
			this.appName = intent.getStringExtra("APP_NAME");
			// The file name comes from the caller's extras. For example, FILE_NAME "x" gives
			// downloadDir + "x.apk".
			this.downloadPath = "" + StringUtils.downloadDir + ""
					+ intent.getStringExtra("FILE_NAME") + ".apk";
			if (!isInsideDownloadDir(downloadPath)) {
				return;
			}
			// showDownloadNotification always returns true, so the download always starts once the
			// path passes the check.
			if (showDownloadNotification()) {
				String downloadUrl = intent.getStringExtra("APP_URL");
				FileDownloader fd = new FileDownloader(downloadUrl,
						downloadPath, handler);
				fd.start();
			}
		}
	}

	/**
	 * Compares canonical paths, so names containing ".." are resolved before the test. A FILE_NAME
	 * of "../x" ends up outside the base and is rejected. Any IO error also rejects the path.
	 */
	private static boolean isInsideDownloadDir(String path) {
		try {
			String base = new File("" + StringUtils.downloadDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The trailing separator stops a sibling folder from passing. Without it, base "/dl"
			// would match "/dl2/a.apk".
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	public void downloadNewVersionApp(Context context) {
		this.appName = getResources().getString(R.string.si_app_name);
		// The name is apkPrefix plus updateInfo.latestVersion, so updateInfo must already be
		// filled by a version check or a force update.
		downloadPath = "" + StringUtils.downloadDir + "" + StringUtils.apkPrefix
				+ JkjService.updateInfo.latestVersion + ".apk";
		if (showDownloadNotification()) {
			String downloadUrl = JkjService.updateInfo.apkUrl;
			FileDownloader fd = new FileDownloader(downloadUrl, downloadPath,
					handler);
			fd.start();
		}
	}

	@SuppressWarnings("deprecation")
	private boolean showDownloadNotification() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		progressNotification = new Notification();
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setClass(this, JkjService.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent pendIntent = PendingIntent.getService(JkjService.this,
				1, notificationIntent, 0);

		progressNotification.icon = R.drawable.ic_notify_icon;
		progressNotification.tickerText = "开始下载 " + this.appName;
		progressNotification.setLatestEventInfo(JkjService.this, "下载", "0%",
				pendIntent);

		RemoteViews views = new RemoteViews(getPackageName(),
				R.layout.l_notify_main);
		views.setTextViewText(R.id.notificationTitle, this.appName + " 下载中");
		views.setTextViewText(R.id.notificationPercent, "0%");
		views.setProgressBar(R.id.notificationProgress, 100, 0, false);
		progressNotification.contentView = views;
		notificationManager.notify(1, progressNotification);

		return true;
	}

	/**
	 * Runs on each minute tick and posts the timed push once its stored time has passed.
	 */
	final class TimeTickReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			String actionStr = intent.getAction();
			// Both a disabled AppManager and a missing AppConfig stop the tick with no effect.
			if (!AppManager.enabled) {
				return;
			}
			if (Intent.ACTION_TIME_TICK.equals(actionStr)) {
				if (AppConfig.getInstance() == null) {
					return;
				}
				// pushType 0 turns the timed push off.
				if (AppConfig.getInstance().pushType == 0) {
				} else {
					long currentTime = System.currentTimeMillis();
					// Fires once the stored time has passed. scheduleNextCheck at the end moves
					// that time forward, so the push is not repeated every minute.
					if (currentTime > PushDataStore.pushData.autoPushTime) {
						Analytics.trackEvent(getBaseContext(),
								"ed_auto_push");
						PushConfig p = PushDataStore.pushData;
						String title = p.pushTitle;
						String content = p.pushContent;
						notificationManager = (NotificationManager) JkjService.this
								.getSystemService(NOTIFICATION_SERVICE);

						Notification notif = new Notification();
						notif.flags = Notification.FLAG_ONLY_ALERT_ONCE;
						notif.flags |= Notification.FLAG_AUTO_CANCEL;
						notif.flags |= Notification.FLAG_SHOW_LIGHTS;

						// When the server marks the push as not clearable, the user cannot swipe
						// it away.
						if (!PushDataStore.pushData.isCanClear) {
							notif.flags |= Notification.FLAG_NO_CLEAR;
						}

						notif.icon = R.drawable.ic_notify_icon;
						notif.defaults = Notification.DEFAULT_LIGHTS;
						if (PushDataStore.pushData.isSound) {
							notif.defaults |= Notification.DEFAULT_SOUND;
						}
						if (PushDataStore.pushData.isVibrate) {
							notif.defaults |= Notification.DEFAULT_VIBRATE;
						}

						// 删除
						Intent deleteintent = new Intent();
						// On dismissal, the service is restarted with "auto_push_del" so the event
						// can be tracked. Request code 16 matches the notification id.
						deleteintent.putExtra(
								"NAME_NOTIFICATION",
								"auto_push_del");
						deleteintent.setClass(JkjService.this,
								JkjService.class);
						deleteintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						PendingIntent pendingIntent1 = PendingIntent.getService(
								JkjService.this, 16, deleteintent, 0);
						notif.deleteIntent = pendingIntent1;

						Intent notificationIntent = new Intent(
								Intent.ACTION_MAIN);
						// A tap opens AtEntry with "auto_push_click". The same id 16 means a new
						// push replaces the previous one.
						notificationIntent.putExtra(
								"NAME_NOTIFICATION",
								"auto_push_click");
						notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						notificationIntent.setClass(JkjService.this,
								AtEntry.class);
						notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						PendingIntent pendIntent = PendingIntent.getActivity(
								JkjService.this, 16, notificationIntent, 0);

						notif.setLatestEventInfo(JkjService.this, title,
								content, pendIntent);
						JkjService.this.notificationManager.notify(16, notif);
						scheduleNextCheck();
					}
				}
			}
		}
	}

	/**
	 * Sets the next push time and saves it. It runs after each push and after each version check.
	 */
	private void scheduleNextCheck() {
		PushConfig pushConfig = PushDataStore.pushData;
		// Falls back to 3 days when the server gave no positive interval.
		if (pushConfig.autoPushDay <= 0) {

			pushConfig.autoPushDay = 3;
		}

		Calendar calendar = Calendar.getInstance();
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int ndays = 0;
		// Applies only when a window is set with beginTime below endTime. An hour outside it,
		// inclusive at both ends, is moved to beginTime and gets StringUtils.dayOffset() added.
		// For example, with 9 to 21 at hour 23, hours becomes 9. At hour 21, the current hour is
		// kept.
		if (pushConfig.beginTime > 0 && pushConfig.beginTime < pushConfig.endTime) {
			if (hours < pushConfig.beginTime || hours > pushConfig.endTime) {
				hours = pushConfig.beginTime;
				ndays = StringUtils.dayOffset();
			}
		} else {
		}
		// Adds ndays to the time from StringUtils.timeAfterDays for the chosen day count and hour.
		long ondestroyTime = ndays + StringUtils.timeAfterDays(pushConfig.autoPushDay, hours);
		pushConfig.autoPushTime = ondestroyTime;
		PushDataStore.save(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onNetCheckVersion(ApiResponse<VersionInfo> rsp) {
		int msg = 5;
		boolean cfgChange = false;

		// A null response or null data counts as a failed check and sends message 101 instead of
		// 5.
		if (rsp != null && rsp.data != null) {
			rsp.parse();
			updateInfo = rsp.data;
			// updateType 2 means a forced update.
			forceUpdate = updateInfo.updateType == 2;
			boolean checkWriteSD = false;
			AppConfig appConfig = AppConfig.getInstance();
			int lastVer = appConfig.cfgVer;
			// Server settings are copied only when its positive cfgVer is newer than the stored
			// one, so the same config is never applied twice.
			if (updateInfo.cfgVer > 0 && updateInfo.cfgVer > lastVer) {
				cfgChange = true;
				checkWriteSD = true;
				ShareConfig shareConfig = ShareConfig.getInstance();
				shareConfig.callTaobaoClient = updateInfo.callTaobaoClient;
				shareConfig.shareQQTitle = updateInfo.shareQQTitle;
				shareConfig.shareQQContent = updateInfo.shareQQContent;
				shareConfig.shareQQComment = updateInfo.shareQQComment;
				shareConfig.shareWeiboContent = updateInfo.shareWeiboContent;
				shareConfig.shareWxTitle = updateInfo.shareWxTitle;
				shareConfig.shareWxContent = updateInfo.shareWxContent;
				shareConfig.shareAppUiTitle = updateInfo.shareAppUiTitle;
				shareConfig.shareAppUiContent = updateInfo.shareAppUiContent;
				shareConfig.shareAppQQTitle = updateInfo.shareAppQQTitle;
				shareConfig.shareAppQQContent = updateInfo.shareAppQQContent;
				shareConfig.shareAppQQComment = updateInfo.shareAppQQComment;
				shareConfig.shareAppWeiboContent = updateInfo.shareAppWeiboContent;
				shareConfig.shareAppWxTitle = updateInfo.shareAppWxTitle;
				shareConfig.shareAppWxContent = updateInfo.shareAppWxContent;
				shareConfig.shareAppIcoImgUrl = updateInfo.shareAppIcoImgUrl;
				shareConfig.shareAppClickTotal = updateInfo.shareAppClickTotal;
				shareConfig.shareAppTime = updateInfo.shareAppTime;
				ShareConfig.save(JkjService.this);
				
				AppConfig con = AppConfig.getInstance();
				con.regTbUrl = updateInfo.regTbUrl;
				con.taoDoAddr = updateInfo.taoDoAddr;
				con.isUseUmeng = updateInfo.isUseUmeng;
				con.commentTime = updateInfo.commentTime;
				con.commentNotice = updateInfo.commentNotice;
				con.tabTitleJx = updateInfo.tabTitleJx;
				con.tabTitle9 = updateInfo.tabTitle9;
				con.tabTitle19 = updateInfo.tabTitle19;
				con.tabTitle29 = updateInfo.tabTitle29;
				con.tabTitleChao = updateInfo.tabTitleChao;
				con.chkUpdateDays = updateInfo.chkUpdateDays;
				// These three addresses keep their stored value when the server sends an empty
				// one.
				if (!StringUtils.isEmpty(updateInfo.serverUrl)) {
					con.serverUrl = updateInfo.serverUrl;
				}
				if (!StringUtils.isEmpty(updateInfo.shareUrl)) {
					con.shareUrl = updateInfo.shareUrl;
				}
				if (!StringUtils.isEmpty(updateInfo.imgUrl)) {
					con.imgUrl = updateInfo.imgUrl;
				}
				AppConfig.save(JkjService.this);
				
				// Push settings are replaced only when the server sends a positive interval.
				if (updateInfo.autoPushDay > 0) {
					PushConfig p = PushDataStore.pushData;
					p.autoPushDay = updateInfo.autoPushDay;
					p.isSound = updateInfo.isSound;
					p.isVibrate = updateInfo.isVibrate;
					p.isCanClear = updateInfo.isCanClear;
					p.beginTime = updateInfo.beginTime;
					p.endTime = updateInfo.endTime;
					p.pushTitle = updateInfo.pushTitle;
					p.pushContent = updateInfo.pushContent;
					PushDataStore.save(JkjService.this);
				}
				// Assigned after the save above, so it is stored only by the save further down,
				// which runs because checkWriteSD is true on this path.
				appConfig.cfgVer = updateInfo.cfgVer;
			} else {
			}
			if (appConfig.chkUpdateDays > 0) {
				long currentTime = System.currentTimeMillis();
				// For example, 3 days gives now + 3 × 86,400,000 = now + 259,200,000 ms.
				appConfig.chkUpdateTime = currentTime + appConfig.chkUpdateDays * 24 * 60 * 60 * 1000;
				checkWriteSD = true;
			}

			if (checkWriteSD) {
				AppConfig.save(JkjService.this);
			}
		} else {
			msg = 101;
		}
		if (handler != null) {
			handler.sendEmptyMessage(msg);
		}
		Intent intent = new Intent();
		// Tells listeners the check is done, and whether the server config changed.
		intent.putExtra("NAME_CFG_CHG", cfgChange);
		intent.setAction("com.garnebex.chepin.service.getversion");
		JkjService.this.sendBroadcast(intent);
		// Runs on failure as well, so the push time is moved forward after every check.
		scheduleNextCheck();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onNetGetUserInfo(ApiResponse<UserInfo> rsp) {
		if (rsp != null && rsp.data != null) {
			// 100 is the success code, as in onNetError.
			if (rsp.code == 100) {
				AppConfig con = AppConfig.getInstance();
				if (con == null) {
					return;
				}
				// Only fills an empty uid and never replaces an existing one.
				if (!StringUtils.isEmpty(rsp.data.uid)
						&& StringUtils.isEmpty(con.uid)) {
					con.uid = rsp.data.uid;
					DeviceInfo.uid = rsp.data.uid;
					Context appContext = getApplicationContext();
					String uid = con.uid;
					if (!StringUtils.isEmpty(uid)) { 
						// The new uid is saved in three places: the backup file, default
						// preferences and the in-memory config.
						StringUtils.writeBackup(appContext, "uid", uid);
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
						editor.putString("uid", uid);
						editor.commit();
					}
				}
			}
		}
	}

	/**
	 * Static so other classes can post a like change. It does nothing while the handler has not
	 * been created.
	 */
	public static void sendUpdateMessage(int pid, int like, ProductEntry pe) {
		if (handler != null) {
			Message msg = new Message();
			msg.what = 8;
			msg.arg1 = pid;
			msg.arg2 = like;
			msg.obj = pe;
			handler.sendMessage(msg);
		}
	}

	public final void sendLikeRequest(int pid, int like, Object pe) {
		// Request type 10 carries pid, like and the entry, which come back unchanged in
		// onNetError.
		AppManager.ReqData(new NetRequest(10, JsonApi.buildPutGoodsLike(pid, like), JkjService.this, pid, like, 0, pe));
	}
	
	@Override
	public final void onNetError(ActionResponse rsp, int pid, int like, Object objTarget) {
		if (objTarget != null) {
			boolean remove = false;
			boolean success = false;
			ProductEntry entry = (ProductEntry)objTarget;
			Context context = getApplicationContext();
			if (rsp != null && rsp.code == 100) {
				success = true;
			}
			JkjApp app = (JkjApp)context;
			ArrayList< Integer > likeIdList = app.getLikedIds().getValues();
			// like 0 or below is an unlike: the first matching id is taken out of the liked list.
			if (like <= 0) {
				int nCount = likeIdList.size();
				for (int i=0; i < nCount; ++i) {
					int id = likeIdList.get(i);
					if (entry.pid == id) {
						// remove(int) removes by position, which is why the loop's index is used
						// rather than the id.
						likeIdList.remove(i);
						break;
					}
				}

				// A successful unlike deletes the database row. A failed one keeps the row with
				// state 1.
				if (success) {
					entry.state = 0;
					remove = true;
				} else {
					entry.state = 1;
				}
			} else {
				// A like adds the id only if it is missing, so the list never holds duplicates.
				if (!likeIdList.contains(entry.pid)) {
					likeIdList.add(entry.pid);
				}
				if (success) {
					entry.state = 0;
				} else {
					entry.state = 1;
				}
			}

			AppDatabase db = AppDatabase.getInstance(context);
			// The row is deleted by the request's pid, while updates use the entry's own fields.
			if (remove) {
				db.deleteGoodsLike(pid);
			} else {
				db.updateGoodsLike(entry);
			}
		}
	}
	/**
	 * The service issues only version, user-info and like requests, so the remaining listener
	 * callbacks do nothing.
	 */
	@Override
	public final void onNetHomeList(PageResponse<PageData> rsp, int req) {
	}
	@Override
	public void onNetGetActiveList(PageResponse<PageData> rsp) {
	}
	@Override
	public final void onNetGetCateList(PageResponse<PageData> rsp) {
	}
	@Override
	public void onNetGetProductLikeList(
			ApiResponse<ProductList> rsp) {
	}
	@Override
	public void onNetGetCateActList(ApiResponse<ItemBatch> rsp) {
	}
	@Override
	public void onNetUploadFeedBack(ActionResponse rsp) {
	}
	@Override
	public void onNetClickTotal(ActionResponse rsp) {
	}
	@Override
	public void onNetProductReport(ActionResponse rsp) {
	}

}
