/*
 * Auto-advancing ViewPager: a Handler tick, message 0, moves one page and queues the next, so once
 * startAutoScroll is called pages advance each interval until stopAutoScroll or detachment removes
 * the queued tick. A touch stops the cycle through stopAutoScroll, and release restarts it through
 * startAutoScroll, with pausedByTouch making sure only a touch-paused run resumes. The
 * constructors install a DurationScaledScroller in place of the pager's private scroller via
 * reflection, and dispatchTouchEvent keeps a parent from taking mainly sideways drags.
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

public class CustomViewPager extends ViewPager {

    /**
     * Milliseconds between ticks; read each time a tick is queued, so a change applies from the
     * next one.
     */
    private long interval = 1500;

    /**
     * 0 moves toward lower indexes; any other value toward higher ones.
     */
    private int direction = 1;

    /**
     * Controls wrapping at the first and last page; false leaves the pager at the end.
     */
    private boolean cycle = true;

    private boolean stopScrollWhenTouch = true;

    private int slideBorderMode = 0;

    /**
     * Animation flag passed to setCurrentItem only for the wrap-around jump.
     */
    private boolean borderAnimation = true;

    private Handler handler;
    /**
     * Set by startAutoScroll and cleared by stopAutoScroll.
     */
    private boolean autoScrolling = false;
    private boolean pausedByTouch = false;
    /**
     * Where the current gesture went down, for comparing later move distances.
     */
    private float startX, startY;

    private float lastOffsetX = 0, lastOffsetY = 0;
    private DurationScaledScroller scroller = null;

    private boolean touching = false;

    public CustomViewPager(Context paramContext) {
        super(paramContext);
        this.initScroller();
    }

    public CustomViewPager(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        this.initScroller();
    }

    private void initScroller() {
        this.handler = new CustomScrollHandler();
        try {
            // Swaps in the scroller through private ViewPager fields; if a field cannot be found
            // or set, the trace is printed and the pager keeps its default scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);

            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            this.scroller = new DurationScaledScroller(
                    this.getContext(),
                    (Interpolator) interpolatorField.get(null));
            field.set(this, this.scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits a full interval before the first move, since scheduleScroll only queues a delayed
     * tick.
     */
    public final void startAutoScroll() {
        this.autoScrolling = true;
        this.scheduleScroll(this.interval);
    }

    /**
     * Only the first tick uses this delay; the handler reschedules with the interval field.
     */
    public void startAutoScroll(int interval) {
        this.autoScrolling = true;
        this.scheduleScroll(interval);
    }

    public final void stopAutoScroll() {
        this.autoScrolling = false;
        this.handler.removeMessages(0);
    }

    /**
     * Leaving the window removes the queued tick; coming back queues it again while auto-scrolling
     * is on.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.autoScrolling) {
            this.scheduleScroll(this.interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        this.handler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    /**
     * Works only through the scroller set in initScroller, which stays null if that reflection
     * failed.
     */
    public void setScrollDurationFactor(double scrollFactor) {
        this.scroller.setScrollDurationFactor(scrollFactor);
    }

    private void scheduleScroll(long paramLong) {
        // Clearing first means every call restarts the wait and never leaves two ticks pending.
        this.handler.removeMessages(0);
        this.handler.sendEmptyMessageDelayed(0, paramLong);
    }

    public final void scrollToNext() {
        PagerAdapter adapter = this.getAdapter();
        int currentItem = this.getCurrentItem();

        if (adapter == null) {
            return;
        }

        int numPages = adapter.getCount();
        if (numPages <= 1) {
            return;
        }

        // Example: direction 0 at item 0 gives -1, so with cycle on and 5 pages the pager jumps to
        // item 4 using borderAnimation; without cycle nothing changes.
        int nextItem = this.direction == 0 ? currentItem - 1 : currentItem + 1;

        if (nextItem < 0) {
            if (this.cycle) {
                this.setCurrentItem(numPages - 1, this.borderAnimation);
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
    public boolean onTouchEvent(final MotionEvent paramMotionEvent) {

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

        // A down or move while running pauses via stopAutoScroll; up or cancel after such a pause
        // restarts via startAutoScroll, which waits a full interval.
        if (this.stopScrollWhenTouch) {
            if (this.touching) {
                if (this.autoScrolling) {
                    this.pausedByTouch = true;
                    this.stopAutoScroll();
                }
            } else if (this.pausedByTouch) {
                this.pausedByTouch = false;
                this.startAutoScroll();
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
    public boolean dispatchTouchEvent(final MotionEvent paramMotionEvent) {
        switch (paramMotionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.startX = paramMotionEvent.getX();
                this.startY = paramMotionEvent.getY();
                // Takes the gesture from the parent at once; the move branch may release it.
                this.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:// 在屏幕上滑动
                float endX = Math.abs(paramMotionEvent.getX() - startX);
                float endY = Math.abs(paramMotionEvent.getY() - startY);
                // Horizontal distance larger than vertical keeps the drag for the pager; otherwise
                // the parent may intercept it, for example to scroll vertically.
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
    private final class CustomScrollHandler extends Handler {
        /**
         * 构造。
         */
        private CustomScrollHandler() {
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
                    // Reschedules after every tick, even when scrollToNext returned without
                    // moving, so the loop continues until the queued tick is removed.
                    scrollToNext();
                    scheduleScroll(interval);
                    break;
                default:
                    break;
            }
        }
    }
}
