/*
 * A ViewPager with a touch mode in which touches go to child views: setViewTouchMode starts or
 * ends a fake drag and sets the flag that onInterceptTouchEvent and arrowScroll read, so while it
 * is on the pager never intercepts and ignores arrow keys.
 */
package com.garnebex.chepin.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerCompat extends ViewPager {

	private boolean viewTouchMode;
	
	public ViewPagerCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewTouchMode = false;
	}
	
	public void setViewTouchMode(boolean touchMode) {
		
		// A fake drag is begun only when none is active, so calling this twice with true starts no
		// second drag.
		if(touchMode) {
			if (!isFakeDragging()) {
				beginFakeDrag();
			}
		}
		else {
			if (isFakeDragging()) {
				endFakeDrag();
			}
		}

		viewTouchMode = touchMode;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if(viewTouchMode)
			return false;
		
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;

		// Exceptions from the base handler are swallowed and the event is then reported as not
		// handled.
		try {
			handled = super.onTouchEvent(event);
		}
		catch (Exception e) {
		}

		return handled;
	}

	@Override
	public boolean arrowScroll(int direction) {
		// only left/right arrow scrolling, and only outside touch mode
		if(!viewTouchMode && (direction == FOCUS_LEFT || direction == FOCUS_RIGHT))
			return super.arrowScroll(direction);
		
		return false;
	}
	
}
