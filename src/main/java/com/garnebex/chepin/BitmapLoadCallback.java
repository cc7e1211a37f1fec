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
		boolean ret = true;
		Integer idx = (Integer) bindData;
		ImageView egv = pager.getPlaceholder(idx);
		if (egv != null) {
			ret = false;
			egv.setImageBitmap(bitmap);
			egv.setTag(null);
		}
		return ret;
	}
}
