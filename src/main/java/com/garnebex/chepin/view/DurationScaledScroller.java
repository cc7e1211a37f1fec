package com.garnebex.chepin.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller subclass that scales the duration passed to startScroll.
 */
public final class DurationScaledScroller extends Scroller {
    /**
     * 1.0 leaves the requested duration unchanged.
     */
    private double durationFactor = 1.0;
    
    public DurationScaledScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }
    
    public DurationScaledScroller(Context context) {
        super(context);
    }
    
    @Override
	public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The cast truncates toward zero: 250 ms with factor 2.0 gives 500 ms, and 100 ms with
		// factor 0.333 gives 33 ms.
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
