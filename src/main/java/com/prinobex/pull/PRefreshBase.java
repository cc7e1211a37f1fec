/*
 * Stacks a header above a subclass's scrolling view and turns a downward drag into a refresh.
 * onInterceptTouchEvent takes the gesture away from the child once a drag that began with the
 * child at its top passes the touch slop. onTouchEvent then moves the header label between pull,
 * release and refreshing states. Lifting past the threshold sets refreshing and calls the
 * listener. New pulls stay blocked until onRefreshComplete resets the state and hides the header.
 */
package com.prinobex.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.chepin.R;

/**
 * A vertical container: a loading header above the refreshable view. Pulling down while the view
 * is at its top, past the header's height, and letting go calls the refresh listener; the header
 * stays until onRefreshComplete.
 */
public abstract class PRefreshBase<T extends View> extends LinearLayout {

    /**
     * Called on the UI thread once per release past the threshold. The container stays in the
     * refreshing state until onRefreshComplete is called.
     */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PRefreshBase<V> refreshView);
    }

    /** The header: a state label and a last-updated label. */
    public static class LoadingLayout extends LinearLayout {
        final TextView label;
        final TextView subLabel;

        public LoadingLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            // 12 dp converted to pixels: at a density of 2.0 this is 24 px of padding above and
            // below.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            setPadding(0, pad, 0, pad);
            label = new TextView(context);
            label.setText(R.string.lib_pull_to_refresh_pull_label);
            subLabel = new TextView(context);
            subLabel.setVisibility(GONE);
            addView(label);
            addView(subLabel);
        }

        public void setLastUpdatedLabel(CharSequence text) {
            subLabel.setText(text);
            // An empty or null text hides the line, so the header shrinks to the state label
            // alone.
            subLabel.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
        }
    }

    private final T refreshableView;
    private final LoadingLayout header;
    private OnRefreshListener<T> listener;
    private final int touchSlop;
    /**
     * Y of the latest ACTION_DOWN; every pull distance is measured from it.
     */
    private float downY;
    /**
     * Set once a downward drag that began at the top passes the slop; while true, this view owns
     * the gesture.
     */
    private boolean pulling = false;
    /**
     * True from a qualifying release until onRefreshComplete; it blocks new pulls.
     */
    private boolean refreshing = false;

    public PRefreshBase(Context context) {
        this(context, null);
    }

    public PRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new LoadingLayout(context);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // This runs from the base constructor, before any subclass fields are initialized, so
        // createRefreshableView must not rely on them.
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its first row at the very top. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final LoadingLayout getLoadingLayout() {
        return header;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public final void onRefreshComplete() {
        refreshing = false;
        pulling = false;
        header.label.setText(R.string.lib_pull_to_refresh_pull_label);
        header.setVisibility(GONE);
    }

    private int pullThreshold() {
        // With a touch slop of 16 px the threshold is 64 px; with 8 px the floor of 60 px applies.
        return Math.max(touchSlop * 4, 60);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            // Each new gesture starts unclaimed.
            pulling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // A positive difference means a downward drag; upward drags and drags that begin
            // mid-list stay with the child.
            if (!refreshing && isReadyForPull() && ev.getY() - downY > touchSlop) {
                pulling = true;
            }
            break;
        default:
            break;
        }
        // Returning true takes the rest of the gesture away from the child, which receives
        // ACTION_CANCEL, and later events come to onTouchEvent.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Computed before ACTION_DOWN moves downY, but the DOWN branch does not use it.
        float distance = ev.getY() - downY;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            // Claiming DOWN when a pull is possible keeps MOVE events coming when no child took
            // the touch, for example on an empty list.
            return !refreshing && isReadyForPull();
        }
        // Covers gestures this view receives directly, without passing through the intercept.
        if (!pulling && ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing && isReadyForPull()
                && distance > touchSlop) {
            pulling = true;
        }
        if (!pulling) {
            // Until a pull starts, events are left unhandled so they reach other handlers.
            return false;
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            header.setVisibility(VISIBLE);
            // The label shows whether letting go now would refresh.
            header.label.setText(distance > pullThreshold() ? R.string.lib_pull_to_refresh_release_label
                    : R.string.lib_pull_to_refresh_pull_label);
            return true;
        case MotionEvent.ACTION_UP:
            pulling = false;
            // For example, with a 64 px threshold, lifting 80 px below downY refreshes and lifting
            // 40 px below it just hides the header.
            if (distance > pullThreshold()) {
                refreshing = true;
                header.setVisibility(VISIBLE);
                header.label.setText(R.string.lib_pull_to_refresh_refreshing_label);
                if (listener != null) {
                    // The header already reads refreshing when the listener runs, and a null
                    // listener leaves it stuck until onRefreshComplete.
                    listener.onRefresh(this);
                }
            } else {
                header.setVisibility(GONE);
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            pulling = false;
            // A cancelled gesture never refreshes.
            header.setVisibility(GONE);
            return true;
        default:
            return true;
        }
    }
}
