/*
 * Turns a ViewPager into a self-advancing carousel: a Handler tick, message 0, moves one page and
 * queues the next tick once startAutoScroll has been called. A touch removes the queued tick and
 * release queues a fresh one, and detaching from the window drops it. At construction the pager's
 * private scroller is swapped by reflection for one whose duration can be scaled. While a finger
 * moves mostly sideways, the parent is asked not to intercept the gesture.
 */
package com.garnebex.chepin.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

public class AutoViewPager extends ViewPager {

	/**
	 * Delay in milliseconds between ticks after the first one; a change affects only ticks queued
	 * afterwards.
	 */
	private long interval = 1500;

	/**
	 * 0 steps backward; any other value steps forward.
	 */
	private int direction = 1;

	/**
	 * When false, scrolling stops at either end instead of wrapping.
	 */
	private boolean cycle = true;

	private boolean stopScrollWhenTouch = true;

	private int slideBorderMode = 0;

	private boolean borderAnimation = true;

	private Handler handler;
	private boolean autoScrolling = false;
	/**
	 * Set only when a touch paused an active auto scroll, so releasing resumes only what the touch
	 * stopped.
	 */
	private boolean pausedByTouch = false;
	/**
	 * Position of the last ACTION_DOWN, compared against each later move.
	 */
	private float startX, startY;

	private float lastOffsetX = 0, lastOffsetY = 0;
	private FixedDurationScroller scroller = null;

	private boolean touching = false;

	public AutoViewPager(Context paramContext) {
		super(paramContext);
		initScroller();
	}

	public AutoViewPager(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		initScroller();
	}

	private void initScroller() {
		handler = new AutoScrollHandler();
		try {
			// Replaces ViewPager's private mScroller with a FixedDurationScroller built from
			// ViewPager's own static interpolator; if either field cannot be read or set, the
			// exception is printed and the default scroller stays.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);

			Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);

			this.scroller = new FixedDurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
			field.set(this, scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The argument delays only the first tick; later ticks use the interval field, so
	 * startAutoScroll(3000) with the default interval gives a 3000 ms wait, then 1500 ms steps.
	 */
	public void startAutoScroll(int interval) {
		this.autoScrolling = true;
		scheduleScroll(interval);
	}

	/**
	 * Leaving the window removes the queued tick; coming back queues it again while auto-scrolling
	 * is on.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (this.autoScrolling) {
			scheduleScroll(this.interval);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		this.handler.removeMessages(0);
		super.onDetachedFromWindow();
	}

	/**
	 * Forwards to the scroller installed by initScroller; the field stays null if that reflection
	 * failed.
	 */
	public void setScrollDurationFactor(double scrollFactor) {
		this.scroller.setScrollDurationFactor(scrollFactor);
	}

	private void scheduleScroll(long paramLong) {
		// Removing first keeps at most one tick queued, so repeated calls restart the wait instead
		// of stacking ticks.
		this.handler.removeMessages(0);
		this.handler.sendEmptyMessageDelayed(0, paramLong);
	}

	public final void scrollToNext() {
		PagerAdapter adapter = getAdapter();
		int currentItem = getCurrentItem();

		if (adapter == null) {
			return;
		}

		int numPages = adapter.getCount();
		if (numPages <= 1) {
			return;
		}

		// Example: with 4 pages, forward from item 3 gives 4, equal to the page count, so the
		// pager wraps to 0 when cycle is set and stays put otherwise.
		int nextItem = this.direction == 0 ? currentItem - 1 : currentItem + 1;
		if (nextItem < 0) {
			if (this.cycle) {
				this.setCurrentItem(numPages -1, borderAnimation);				
			}
		} else if (nextItem == numPages) {
			if (this.cycle) {
				this.setCurrentItem(0, this.borderAnimation);
			}
		} else {
			this.setCurrentItem(nextItem, true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {

		switch (paramMotionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			this.touching = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			this.touching = false;
			break;
		default:
			break;
		}

		// A down or move while running pauses the ticks; up or cancel after such a pause resumes
		// them after a full interval.
		if (this.stopScrollWhenTouch) {
			if (this.touching) {
				if (this.autoScrolling) {
					this.pausedByTouch = true;
					this.autoScrolling = false;
					this.handler.removeMessages(0);
				}
			} else if (this.pausedByTouch) {
				this.pausedByTouch = false;
				this.autoScrolling = true;
				this.scheduleScroll(this.interval);
			}
		}

		return super.onTouchEvent(paramMotionEvent);
	}

	public void setInterval(long paramLong) {
		this.interval = paramLong;
	}

	public void setDirection(int paramInt) {
		this.direction = paramInt;
	}

	public void setCycle(boolean linearInterpolator) {
		this.cycle = linearInterpolator;
	}

	public void setStopScrollWhenTouch(boolean paramBoolean) {
		this.stopScrollWhenTouch = paramBoolean;
	}

	public void setSlideBorderMode(int paramInt) {
		this.slideBorderMode = paramInt;
	}

	public void setBorderAnimation(boolean paramBoolean) {
		this.borderAnimation = paramBoolean;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
		switch (paramMotionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.startX = paramMotionEvent.getX();
			this.startY = paramMotionEvent.getY();
			// Claims the gesture for the pager from the start; the move case below can hand it
			// back.
			this.getParent().requestDisallowInterceptTouchEvent(true); 
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			this.getParent().requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_MOVE:// 在屏幕上滑动
			float endX = Math.abs(paramMotionEvent.getX() - startX);
			float endY = Math.abs(paramMotionEvent.getY() - startY);
			// Horizontal travel larger than vertical keeps the parent from intercepting; otherwise
			// the parent may take the gesture, for example to scroll vertically.
			if (endX > endY) { // 横向
				this.getParent().requestDisallowInterceptTouchEvent(true); 
			} else {
				this.getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(paramMotionEvent);
	}

	/**
	 * 处理滚动消息。
	 */
	private final class AutoScrollHandler extends Handler {
		/**
		 * 构造。
		 */
		private AutoScrollHandler() {
			super();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public final void handleMessage(final Message paramMessage) {
			super.handleMessage(paramMessage);

			switch (paramMessage.what) {
			case 0:
				// Reschedules after every tick, even when no page changed. The touch pause and
				// leaving the window remove the queued tick.
				scrollToNext();
				scheduleScroll(interval);
				break;
			default:
				break;
			}
		}
	};
}
