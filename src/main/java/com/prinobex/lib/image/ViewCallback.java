/*
 * Sets a loaded bitmap on its view only while the view's window is visible, returning false when
 * the bitmap is applied and true when it is skipped.
 */
package com.prinobex.lib.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

final class ViewCallback implements BitmapCallback
{

	final ImageView view;
	
	ViewCallback ( ImageView view )
	{
		this.view = view;
	}

	@Override
	public final boolean onLoaded(Bitmap b, Object tag) {
		if ( b != null && view != null && view.getWindowVisibility() == View.VISIBLE ) {
			view.setImageBitmap(b);
			return false;
		}
		else {
			return true;
		}
	}
}
