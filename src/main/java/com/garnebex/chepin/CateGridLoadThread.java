package com.garnebex.chepin;

import android.graphics.Bitmap;
import android.os.Message;

import com.prinobex.lib.image.BitmapCache;
import com.prinobex.lib.image.BitmapFetcher;
import com.garnebex.chepin.model.ItemRecord;

import java.util.ArrayList;

final class CateGridLoadThread extends Thread {
	final AtCateGrid grid;
	CateGridLoadThread(AtCateGrid gd) {
		super();
		grid = gd;
	}

	/**
	 * Runs off the main thread and preloads each entry's bitmap into the cache, posting what 102
	 * with the index after each. It stops early when the screen is finishing or the thread is
	 * interrupted. decrement and onInitialize still run, and nothing runs if actList is null.
	 */
	@Override
	public final void run() {
		if (grid.actList != null) {
			grid.actList.increment();
			ArrayList<ItemRecord> recs = grid.actList.getItems();
			for (int i = 0; i < recs.size() && !grid.isFinishing()
					&& !Thread.interrupted(); i++) {
				ItemRecord record = recs.get(i);
				Bitmap bitmap = BitmapCache.getInstance().get(record.imageUrl,
						grid.imageWidth, grid.imageHeight);
				if (bitmap == null) {
					BitmapFetcher.loadAndCache(
							record.imageUrl, grid.imageWidth,
							grid.imageHeight, false);
				}
				if (grid.handler != null) {
					Message msg = new Message();
					msg.what = 102;
					msg.arg1 = i;
					grid.postMessage(msg);
				}
			}
			grid.actList.decrement();
			grid.onInitialize();
		}
	}
}
