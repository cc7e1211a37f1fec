/*
 * Puts a loaded bitmap into the pager slot whose index was bound to the request.
 */
package com.garnebex.chepin;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.prinobex.lib.image.BitmapCallback;

final class BitmapLoadCallback implements BitmapCallback {
	
	final AdpActivityPager pager;

	BitmapLoadCallback(AdpActivityPager pager) {
		this.pager=pager;
	}
	
	@Override
	public final boolean onLoaded(Bitmap bitmap, Object bindData) {
		// Returns false after placing the image, true when the index has no slot.
		boolean ret = true;
		Integer idx = (Integer) bindData;
		ImageView placeholder = pager.getPlaceholder(idx);
		if (placeholder != null) {
			ret = false;
			placeholder.setImageBitmap(bitmap);
			placeholder.setTag(null);
		}
		return ret;
	}
}
