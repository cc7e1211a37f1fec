/*
 * Holds the process-wide start-up state and the network request path. InitAppManage runs once
 * until release. It copies persisted preferences into the AppConfig singleton, settles the user
 * and push-group ids, loads share and push data and starts AppInitThread. ReqData queues
 * NetRequest work on a lazily built pool. RequestTask reports back through onResponse or
 * onResponseAsync, which parse by command code, call the listener and cache selected successful
 * replies to files.
 */
package com.garnebex.chepin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.prinobex.lib.image.BitmapCache;
import com.garnebex.chepin.api.ApiCallback;
import com.garnebex.chepin.api.JsonApi;
import com.garnebex.chepin.api.NetListener;
import com.garnebex.chepin.api.NetRequest;
import com.garnebex.chepin.api.RequestTask;
import com.garnebex.chepin.storage.AppConfig;
import com.garnebex.chepin.storage.AppDatabase;
import com.garnebex.chepin.storage.PushDataStore;
import com.garnebex.chepin.response.ActionResponse;
import com.garnebex.chepin.response.ApiResponse;
import com.garnebex.chepin.model.DeviceInfo;
import com.garnebex.chepin.response.PageResponse;
import com.garnebex.chepin.thirds.QqShareManager;
import com.garnebex.chepin.thirds.ShareConfig;
import com.garnebex.chepin.util.CacheFileHelper;
import com.garnebex.chepin.util.FileUtils;
import com.garnebex.chepin.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AppManager implements ApiCallback {
	/**
	 * Set by InitAppManage and read by AppInitThread, loadAppList and fillReportParams; it is cast
	 * to JkjApp, so it must be the application object.
	 */
	public static Context appContext = null;
	public static boolean initialized = false;
	public static boolean activityInitialized = false;
	public static boolean enabled = true;
	public static boolean shutdownFlag = false;
	/**
	 * Built on the first ReqData call and dropped by release, so the next request builds a fresh
	 * pool.
	 */
	private static ThreadPoolExecutor threadPool = null;

	private static AppManager instance = null;

	static boolean running = false;

	/**
	 * Stay 0 unless assigned elsewhere; the values go to the bitmap cache config and into
	 * DeviceInfo.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	private Thread initThread = null;

	// Reads version code, package name and version name of the installed app
	static void getAppVersion(Context context) {
		// If the package lookup fails, the StringUtils version fields keep their previous values.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			StringUtils.versionCode = info.versionCode;
			StringUtils.packageName = info.packageName;
			StringUtils.versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	// Fills the app list from the local database when it is still empty
	static void loadAppList() {
		// DB_VERSION is set on every call, before the empty check, and relies on getAppVersion
		// having already read versionCode.
		AppDatabase.DB_VERSION = StringUtils.versionCode;
		if (AppManager.appContext != null) {
			Context context = AppManager.appContext;
			JkjApp app = (JkjApp) context;
			// Liked ids load in the same branch, so they are read only together with a still-empty
			// catalog.
			if (app.getAppCatalog().getItems().size() <= 0) {
				AppDatabase db = AppDatabase.getInstance(context);
				db.getAppList(app.getAppCatalog());
				db.getPidList(app.getLikedIds());
			}
		}
	}

	private static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public static void InitAppManage(Context context) {
		AppManager appMgr = getInstance();
		// Repeat calls do nothing until release clears initialized; the flag is set before any
		// work, so a null context still counts as initialised.
		if (initialized == false) {
			initialized = true;
			shutdownFlag = false;
			AppManager.appContext = context;
			// With a null context the preferences are skipped, and the started AppInitThread
			// returns at once because appContext is null.
			if (context != null) {
				AppConfig appState = AppConfig.getInstance();
				long currentTime = System.currentTimeMillis();

				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
				appState.isFirst = settings.getBoolean("isFirst", true);
				appState.codeVer = settings.getInt("codeVer", 0);
				appState.cfgVer = settings.getInt("cfgVer", 0);
				appState.rfreshTimeJx = settings.getLong("rfreshTimeJx", currentTime);
				appState.rfreshTime9 = settings.getLong("rfreshTime9", currentTime);
				appState.rfreshTime19 = settings.getLong("rfreshTime19", currentTime);
				appState.rfreshTime29 = settings.getLong("rfreshTime29", currentTime);
				appState.rfreshTimeQj = settings.getLong("rfreshTimeQj", currentTime);
				appState.runTime = settings.getLong("runTime", 0);
				appState.regTbUrl = settings.getString("regTbUrl", "http://u.m.taobao.com/reg/newUser.htm");
				appState.taoDoAddr = settings.getString("taoDoAddr", "http://m.taobao.com/channel/act/sale/tbdl1.html");
				appState.pushTags = settings.getString("push_tags", "");
				appState.isUseUmeng = settings.getBoolean("isUseUmeng", true);
				appState.isShowGoTaobaoDlg = settings.getBoolean("isShowGoTaobaoDlg", true);
				appState.commentTime = settings.getInt("commentTime", 2);
				appState.commentNotice = settings
						.getString("commentNotice", "恳请亲赐一个好评吧 小编会更用心地推荐宝贝哦~");
				appState.tabTitleJx = settings.getString("tabTitleJx", "每日精选");
				appState.tabTitle9 = settings.getString("tabTitle9", "9块9");
				appState.tabTitle19 = settings.getString("tabTitle19", "分类");
				appState.tabTitle29 = settings.getString("tabTitle29", "个人中心");
				appState.tabTitleChao = settings.getString("tabTitleChao", "聚宝盆");
				appState.chkUpdateDays = settings.getInt("chkUpdateDays", 0);
				appState.chkUpdateTime = settings.getLong("chkUpdateTime", 0);
				appState.goodsIsShowNotice = settings.getBoolean("goodsIsShowNotice", true);
				appState.pushType = settings.getInt("pushType", appState.pushType);
				appState.serverUrl = settings.getString("serverUrl", "");
				appState.shareUrl = settings.getString("shareUrl", "");
				appState.imgUrl = settings.getString("imgUrl", "");
				appState.appListVer = settings.getInt("appListVer", 1);
				appState.isShowAppAd = settings.getBoolean("isShowAppAd", false);

				appState.uid = settings.getString("uid", "");
				appState.uniqid = settings.getString("uniqid", "");
				// An empty stored uid falls back to the backup copy, which is not written back to
				// preferences.
				if(StringUtils.isEmpty(appState.uid)){
					appState.uid = StringUtils.readBackup(context, "uid");
				}
				// An empty uniqid is resolved from the backup copy, then the device id, then a
				// generated id. Only a newly built id is prefixed with the package name and saved
				// to backup and preferences; if every source is empty, uniqid stays empty.
				if(StringUtils.isEmpty(appState.uniqid)){
					String id = StringUtils.readBackup(context, "uniqid");
					if(StringUtils.isEmpty(id)){
						id = StringUtils.getDeviceId(context);
						if(StringUtils.isEmpty(id)){
							id = StringUtils.generateId();
						}
						if(StringUtils.isEmpty(id) == false){
							id = context.getPackageName()+id;
							StringUtils.writeBackup(context, "uniqid", id);
							SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
							editor.putString("uniqid", id);
							editor.commit();
						}
					}
					appState.uniqid = id;
				}
				
				appState.tag = settings.getString("push_group_id", "");
				if(StringUtils.isEmpty(appState.tag)){
					String group = StringUtils.readBackup(context, "push_group_id");
					if(StringUtils.isEmpty(group)){
						// The minute of the hour modulo 20 gives group_0 to group_19; at minute 47
						// the group is group_7.
						group = "group_"+Calendar.getInstance().get(Calendar.MINUTE)%20;
						StringUtils.writeBackup(context, "push_group_id", group);
					}
					appState.tag = group;
					// Preferences are rewritten whenever they lacked the group, even when it came
					// from the backup.
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("push_group_id", appState.tag);
					editor.commit();
				}
			}

			ShareConfig.load(context);
			PushDataStore.loadPushData(context);

			// While an earlier init thread still has running set, no new thread is started.
			if (!running) {
				appMgr.initThread = new AppInitThread(appMgr);
				appMgr.initThread.start();
			}
		}
	}

	public static void InitActivity(Context context) {
		activityInitialized = true;
		InitAppManage(context);
	}

	/**
	 * Tears down in order: stops the pool, disables pending requests, clears the bitmap cache, app
	 * state and share authorisation, interrupts the init thread, then resets the flags so
	 * InitAppManage can run again.
	 */
	public static void release() {
		AppManager appMgr = getInstance();
		if (threadPool != null) {
			// shutdown lets already-submitted tasks finish and accepts no new ones; it is skipped
			// when the pool is already stopping or stopped.
			if (threadPool.isShutdown() == false && threadPool.isTerminated() == false
					&& threadPool.isTerminating() == false) {
				threadPool.shutdown();
			}
			threadPool = null;
			Vector<NetRequest> pendingTasks = RequestTask.getPendingTasks();
			if (pendingTasks != null && pendingTasks.size() > 0) {
				for (int i = pendingTasks.size() - 1; i >= 0; i--) {
					pendingTasks.get(i).enabled = false;
				}
			}
			pendingTasks.clear();
		}
		BitmapCache.getInstance().clear();
		if (appContext != null) {
			((JkjApp) appContext).clearState();
		}
		QqShareManager.clearAuth();

		if (appMgr.initThread != null) {
			appMgr.initThread.interrupt();
			appMgr.initThread = null;
		}

		instance = null;
		initialized = false;
		activityInitialized = false;
		shutdownFlag = true;
		System.gc();
	}

	public static void ReqData(NetRequest task) {
		AppManager appMgr = getInstance();
		// The pool keeps 3 core threads, grows to 4 and queues 3; extra threads idle out after 2
		// seconds. With 4 busy and 3 waiting, the next request evicts the oldest queued one.
		if (threadPool == null) {
			RequestTask.enableKeepAlive();
			threadPool = new ThreadPoolExecutor(3, 4, 2, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(3),
					new ThreadPoolExecutor.DiscardOldestPolicy());
		}
		// Requests that RequestTask.isUnique rejects are not queued.
		if (RequestTask.isUnique(task)) {
			threadPool.execute(new RequestTask(appMgr, task));
		}
	}

	/**
	 * Copies ids, device details, screen size and channel into DeviceInfo; later changes reach
	 * DeviceInfo only when this runs again.
	 */
	public static void fillReportParams() {
		if (AppManager.appContext != null) {
			Context context = AppManager.appContext;
			AppConfig appState = AppConfig.getInstance();

			DeviceInfo.uid = appState.uid;
			DeviceInfo.uniqid = appState.uniqid;
			
			DeviceInfo.osVersion = StringUtils.getOsVersion();
			DeviceInfo.phoneModel = StringUtils.getPhoneModel();
			DeviceInfo.screenWidth = AppManager.screenWidth;
			DeviceInfo.screenHeight = AppManager.screenHeight;

			DeviceInfo.netType = StringUtils.getNetType(context);
			DeviceInfo.operator = StringUtils.getOperator(context);
			DeviceInfo.channel = StringUtils.channel;
		}
	}

	@Override
	public final void onResponse(int cmd, NetListener response, int type, int category, int page, Object cache) {
		if (response != null) {
			onResponseAsync(null, cmd, response, type, category, page, cache);
		}
	}

	@Override
	public final boolean onResponseAsync(String result, int cmd, NetListener response, int type, int category,
			int page, Object cache) {
		boolean isOk = false;
		if (response != null) {
			ActionResponse res = null;
			PageResponse listRes;
			ApiResponse dataRes;
			switch (cmd) {
			case 1:
				dataRes = JsonApi.parseUpdateInfo(result);
				res = dataRes;
				response.onNetCheckVersion(dataRes);
				break;
			case 2:
				listRes = JsonApi.parseHomeData(result);
				res = listRes;
				response.onNetHomeList(listRes, category);
				if (res != null && listRes.code == 100) {
					result = cacheResponse(result, type, category, page);
				}
				break;
			case 3:
				response.onNetUploadFeedBack(JsonApi.parseStatus(result));
				break;
			case 4:
				response.onNetClickTotal(JsonApi.parseStatus(result));
				break;
			case 5:
				response.onNetProductReport(JsonApi.parseStatus(result));
				break;
			case 6:
				listRes = JsonApi.parseHomeDataSimple(result);
				res = listRes;
				response.onNetGetActiveList(listRes);
				break;
			case 7:
				listRes = JsonApi.parseCateData(result);
				res = listRes;
				response.onNetGetCateList(listRes);
				if (res != null && listRes.code == 100) {
					result = cacheResponse(result, type, category, page);
				}
				break;
			case 8:
				dataRes = JsonApi.parseActivityList(result);
				res = dataRes;
				response.onNetGetCateActList(dataRes);
				if (res != null && dataRes.data != null && dataRes.code == 100) {
					result = cacheResponse(result, type, category, page);
				}
				break;
			case 9:
				dataRes = JsonApi.parseUid(result);
				res = dataRes;
				response.onNetGetUserInfo(dataRes);
				break;
			case 10:
				response.onNetError(JsonApi.parseStatus(result), type, category, cache);
				break;
			case 11:
				dataRes = JsonApi.parseGoodsLikeList(result);
				res = dataRes;
				response.onNetGetProductLikeList(dataRes);
				break;
			default:
				break;
			}

			// Only responses assigned to res are released; the status results of the other
			// commands are not.
			if (res != null && res.needRelease()) {
				res.release();
			}
			if (result != null) {
				isOk = true;
			}
		}
		return isOk;
	}

	@SuppressWarnings("resource")
	private static String cacheResponse(String json, int taskId, int cataId, int actId) {
		// without json the cached copy is read, otherwise json replaces the cached copy
		new CacheFileHelper();
		if (json == null) {
			json = CacheFileHelper.readCache(taskId, cataId, "cache_data_" + actId);
		} else {
			String filename = "cache_data_" + actId;
			String foldername = StringUtils.dataCachePath + "t_";
			foldername = foldername + taskId + File.separator;
			foldername = foldername + "c_";
			foldername = foldername + cataId + File.separator;
			String filepath = foldername + filename;
			FileUtils.ensureDir(foldername);

			// The old file is deleted first so createNewFile makes a fresh empty file.
			File olddir = new File(filepath);
			if (olddir.exists()) {
				olddir.delete();
			}

			// keep the file readable and writable by the app only
			File file = new File(filepath);
			try {
				file.createNewFile();
				// Permissions change only without an SD card: access is first revoked for
				// everyone, then granted to the owner alone.
				if (StringUtils.hasSdcard() == false) {
					file.setReadable(false, false);
					file.setWritable(false, false);
					file.setReadable(true, true);
					file.setWritable(true, true);
				}
			} catch (IOException e) {
			}
			// If creation failed nothing is written, yet json is still returned and the caller
			// counts it as success.
			if (file.exists()) {
				byte[] jsonData = json.getBytes();
				FileOutputStream os = null;
				try {
					os = new FileOutputStream(file, false);
					os.write(jsonData);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return json;
	}

}
