/*
 * Performs start-up work off the main thread after AppManager has stored the application context.
 * It reads the channel and version, seeds refresh times on first launch, persists config when the
 * version code rises, prepares cache directories, the bitmap cache, the app list and report
 * parameters, and finally broadcasts that local data is loaded. AppManager.running stays true
 * throughout run, so InitAppManage will not start a second thread in the meantime.
 */
package com.garnebex.chepin;

import android.content.Context;
import android.content.Intent;

import com.prinobex.lib.image.BitmapFetcher;
import com.garnebex.chepin.api.ApiUrls;
import com.garnebex.chepin.storage.AppConfig;
import com.garnebex.chepin.storage.PushDataStore;
import com.garnebex.chepin.thirds.ShareConfig;
import com.garnebex.chepin.util.StringUtils;

final class AppInitThread extends Thread {

	final AppManager manager;

	AppInitThread(AppManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public final void run() {
		// Without a stored context nothing runs and running is left untouched.
		if (AppManager.appContext != null) {
			AppManager.running = true;
			Context context = AppManager.appContext;
			AppConfig appState = AppConfig.getInstance();
			StringUtils.channel = StringUtils.getMetaData(context, "UMENG_CHANNEL");
			AppManager.getAppVersion(context);

			boolean isInit = false;
			if (appState.isFirst) {
				appState.isFirst = false;
				// 600 * 1000 + 60000 ms is 11 minutes, so all four refresh times start 11 minutes
				// before now.
				long beginRfTime = System.currentTimeMillis() - 600 * 1000 - 60000;
				appState.rfreshTime9 = beginRfTime;
				appState.rfreshTime19 = beginRfTime;
				appState.rfreshTime29 = beginRfTime;
				appState.rfreshTimeQj = beginRfTime;
				isInit = true;
				StringUtils.lastVersionCode = 0;
			} else {
				if (appState.codeVer > 0) {
					StringUtils.lastVersionCode = appState.codeVer;
				} else {
					StringUtils.lastVersionCode = 1;
				}
			}
			// A higher version code resets cfgVer to 0 and saves all three stores; run saves
			// nothing otherwise.
			if (StringUtils.versionCode > appState.codeVer) {
				appState.codeVer = StringUtils.versionCode;
				appState.cfgVer = 0;
				AppConfig.save(context);
				ShareConfig.save(context);
				PushDataStore.save(context);
			}
			((JkjApp) context).clearState();

			ApiUrls.setVersionQuery(StringUtils.versionCode, StringUtils.channel);

			StringUtils.initDirs(context);
			BitmapFetcher.setCacheConfig(StringUtils.imageCachePath, AppManager.screenWidth, AppManager.screenHeight);

			AppManager.loadAppList();
			AppManager.fillReportParams();

			if (isInit && !StringUtils.hasShortcut(context)) {
				StringUtils.addSoleShortCutIcon(context);
			}
			Intent finishAction = new Intent();
			finishAction.setAction("com.garnebex.chepin.loadlocaldata.finish");
			context.sendBroadcast(finishAction);
			AppManager.running = false;
		}
	}
}
