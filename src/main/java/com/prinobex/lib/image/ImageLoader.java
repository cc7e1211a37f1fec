/*
 * Shows an image in a view: a memory-cache hit is set at once, and a miss starts a background load
 * with corner radius 0 whose result reaches the view through ViewCallback.
 */
package com.prinobex.lib.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.prinobex.lib.util.BitmapRecycler;

public final class ImageLoader
{

	public static void load(
		ImageView view,
		String url,
		int width,
		int height)
	{
		Bitmap bmp = BitmapCache.getInstance().get(url, width, height);
		if ( bmp != null ) {
			view.setImageBitmap(bmp);
		}
		else {
			ImageConfig config = new ImageConfig();
			config.width = width;
			config.height = height;
			config.radius = 0;
			config.color = BitmapRecycler.defaultColor;
			BitmapLoadTask task = new BitmapLoadTask(url, new ViewCallback ( view ), url);
			task.setIconConfig(config);
			task.execute();
		}
	}
}
