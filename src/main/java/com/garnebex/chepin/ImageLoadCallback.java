/*
 * Callback for LazyImageAdapter's loaders: finds the list's image view tagged with the load's tag,
 * shows the bitmap and clears the tag. Returns true when nothing was shown.
 */
package com.garnebex.chepin;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.prinobex.lib.image.BitmapCallback;

final class ImageLoadCallback implements BitmapCallback {
	final LazyImageAdapter adapter;
	ImageLoadCallback(LazyImageAdapter a) {
		adapter = a;
	}

	@Override
	public final boolean onLoaded(Bitmap b, Object obj) {
		boolean notShown = true;
		// A null context means release has run, so the result is dropped.
		if (b != null && adapter.context != null) {
			ImageView iv = (ImageView) adapter.listView
					.findViewWithTag(obj);
			if (iv != null) {
				iv.setImageBitmap(b);
				iv.setTag(null);
				notShown = false;
			}
		}
		return notShown;
	}
}
