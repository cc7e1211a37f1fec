/*
 * Receives a loaded bitmap together with the tag its request carried.
 */
package com.prinobex.lib.image;

import android.graphics.Bitmap;

public interface BitmapCallback {
	boolean onLoaded(Bitmap bitmap, Object tag);
}
