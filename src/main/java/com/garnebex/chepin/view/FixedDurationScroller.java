package com.garnebex.chepin.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller subclass that scales the duration passed to startScroll.
 */
public final class FixedDurationScroller extends Scroller {

	/**
	 * The default of 1.0 keeps every scroll at its requested duration.
	 */
	private double durationFactor = 1.0;
	
	public FixedDurationScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}
	
	public FixedDurationScroller(Context context) {
		super(context);
	}
	
	@Override
	public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The scaled value is truncated: 200 ms × 1.5 gives 300 ms, and 10 ms × 0.25 gives 2 ms.
		super.startScroll(startX, startY, dx, dy,
				(int)(duration * durationFactor));
	}

	/**
	 * Sets a factor to adjust the duration (e.g. 2.0 means 2x longer)
	 * @param scrollDurationFactor value to modify the scrolling duration
	 */
	public final void setScrollDurationFactor(double scrollDurationFactor) {
		durationFactor = scrollDurationFactor;
	}

}
