/*
 * Keeps decoded bitmaps in one process-wide LRU memory cache keyed by URL plus requested size, and
 * treats a recycled bitmap as a miss.
 */
package com.prinobex.lib.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public final class BitmapCache {
	private static int maxSize = 20 * 1024 * 1024;
	private LruCache<String, Bitmap> cache = null;
	public BitmapCache() {
		// Sets the budget to one fifth of the heap limit, counted in bitmap bytes by
		// BitmapLruCache; a 64 MB limit gives about 12.8 MB.
		maxSize = (int) Runtime.getRuntime().maxMemory() / 5;
		cache = new BitmapLruCache(this, maxSize);
	}

	private static BitmapCache instance = null;
	public static BitmapCache getInstance() {
		if ( instance == null ) {
			instance = new BitmapCache();
		}
		return instance;
	}

	public final void clear () {
		if (cache != null && cache.size() > 0){
			cache.evictAll();
		}
	}
	
	public final void put(Bitmap bitmap, String url, int w, int h) {
		if (bitmap == null || url == null || bitmap.isRecycled()) return;
		synchronized (cache) {
			cache.put(key(url, w, h), bitmap);
		}
	}
	
	private void remove(String url, int w, int h) {
		synchronized (cache) {
			cache.remove(key(url, w, h));
		}
	}
	
	/**
	 * Only the entry that was stored without a size is removed.
	 */
	public final void removeBitmap(String key) {
		remove(key, 0, 0);
	}
	
	public final Bitmap get(String url, int w, int h) {
		Bitmap value = cache.get(key(url, w, h));
		if (value != null && value.isRecycled()) {
			remove(url, w, h);
			value = null;
		}
		return value;
	}
	
	private static String key(String url, int w, int h) {
		// Size 100x50 for "a.png" gives "a.png_100x50"; with both sizes zero or negative, the URL
		// alone is the key.
		if (w > 0 || h > 0) {
			return url + "_" + Integer.toString(w) + "x" + Integer.toString(h);
		}
		else {
			return url;
		}
	}	
}
