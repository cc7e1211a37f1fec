/*
 * Deletes the image and data cache folders off the main thread, then broadcasts that clearing
 * finished and notifies the service.
 */
package com.garnebex.chepin;

import android.content.Intent;

import com.garnebex.chepin.util.FileUtils;
import com.garnebex.chepin.util.StringUtils;

final class ClearCacheThread extends Thread {

	final JkjService service;

	ClearCacheThread(JkjService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		FileUtils.DeleteFolderFile(StringUtils.imageCachePath);
		FileUtils.DeleteFolderFile(StringUtils.dataCachePath);
		Intent finishAction = new Intent();
		finishAction.setAction("com.garnebex.chepin.service.clear.cache.finish");
		// The broadcast goes out before finishClearCache runs.
		service.sendBroadcast(finishAction);

		service.finishClearCache();
	}
}
