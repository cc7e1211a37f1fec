package com.prinobex.lib.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;


final class BitmapLruCache extends LruCache<String, Bitmap>
{

	BitmapLruCache(BitmapCache c, int maxSize) {
		super(maxSize);
		owner = c;
	}

	final BitmapCache owner;

	@Override
	protected final void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
		String message = "entryRemoved,evicted=" + evicted + ",newValue=" + newValue + "oldValue=" + oldValue;
		super.entryRemoved(evicted, key, oldValue, newValue);

		// The old bitmap is not recycled here: a view may still show it, and it is freed once
		// nothing holds it.
	}

	@Override
	protected final int sizeOf(String key, Bitmap value)
	{
		// Counted in bytes, to match the byte limit set by BitmapCache.
		return value == null ? 0 : value.getRowBytes() * value.getHeight();
	}
}
