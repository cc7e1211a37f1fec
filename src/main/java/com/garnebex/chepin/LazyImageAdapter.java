/*
 * Base adapter that loads list images lazily. loadImage shows a placeholder and tags the image
 * view, then either schedules a fetch through ImageScheduler or, when BitmapFetcher reports the
 * image cached, loads it through a TaskQueue; both report to ImageLoadCallback, which finds the
 * view by that tag. The constructor installs ScrollHandler on the list, which toggles iconEnable
 * and pauses or resumes the scheduler, and loadVisibleImages narrows scheduling to the visible
 * rows. Subclasses supply the row data and views.
 */
package com.garnebex.chepin;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prinobex.lib.image.BitmapCache;
import com.prinobex.lib.image.BitmapCallback;
import com.prinobex.lib.image.BitmapFetcher;
import com.prinobex.lib.image.ImageConfig;
import com.prinobex.lib.image.ImageScheduler;
import com.prinobex.lib.image.TaskQueue;
import com.garnebex.chepin.util.StringUtils;

public class LazyImageAdapter extends BaseAdapter {
	/**
	 * Static, so turning icons off during a scroll affects every adapter instance at once.
	 */
	public static boolean iconEnable = true;
	protected Context context = null;
	protected LayoutInflater inflater = null;
	protected Handler handler = null;
	public AbsListView listView = null;
	/**
	 * Both are written by ScrollHandler.onScroll; lastVisible decides when reaching the end sends
	 * message 18.
	 */
	int lastVisible = 0, maxVisible = 0;
	protected ImageConfig imageSize = new ImageConfig();
	/**
	 * ScrollHandler takes the list's only scroll listener slot, so it forwards each event to this
	 * optional listener.
	 */
	AbsListView.OnScrollListener scrollListener = null;

	private ImageScheduler imageLoader = null;
	private TaskQueue imageDownloader = null;
	private BitmapCallback loadCallback = null;

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	public LazyImageAdapter(Context ctx, Handler hd, AbsListView ls) {
		context = ctx;
		inflater = LayoutInflater.from(context);
		handler = hd;
		listView = ls;
		listView.setOnScrollListener(new ScrollHandler(this));
		// Must be set before getImageLoader below, or the scheduler would be given a null
		// listener.
		loadCallback = new ImageLoadCallback(this);
		imageSize = new ImageConfig();
		getImageLoader();
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		scrollListener = listener;
	}

	/**
	 * Creates the scheduler on first use, so this never returns null, even from release.
	 */
	protected final ImageScheduler getImageLoader() {
		if (imageLoader == null) {
			imageLoader = new ImageScheduler();
			imageLoader.setListener(loadCallback);
		}
		return imageLoader;
	}

	protected final void sendRefreshMessage() {
		if (handler != null) {
			handler.sendEmptyMessage(18);
		}
	}

	protected final void loadImage(ImageView imageView, String url,
			int visibleLevel, Object tag) {
		final int width = imageSize.width;
		final int height = imageSize.height;
		// The size goes onto the layout params only when both sides are positive.
		if (width > 0 && height > 0) {
			final ViewGroup.LayoutParams lp = imageView.getLayoutParams();
			lp.width = width;
			lp.height = height;
		}
		// while icons are disabled (scrolling) or there is no url, show the placeholder
		if (!iconEnable || StringUtils.isEmpty(url)) {
			imageView.setImageResource(R.drawable.ic_logo_small);
			imageView.setTag(tag);
			return;
		}

		final BitmapCache bitmapCache = BitmapCache.getInstance();
		Bitmap fcBitmap = bitmapCache.get(url, width, height);
		// A cache hit clears the tag so a late callback for this url cannot find the view and
		// overwrite it.
		if (fcBitmap != null) {
			imageView.setImageBitmap(fcBitmap);
			imageView.setTag(null);
		} else {
			imageView.setImageResource(R.drawable.ic_logo_small);
			imageView.setTag(tag);
			// When BitmapFetcher does not report the image cached, the scheduler fetches it under
			// visibleLevel; otherwise a TaskQueue, made on first need, loads the cached copy.
			if (!BitmapFetcher.isCached(url, width, height)) {
				getImageLoader().schedule(imageSize, url, visibleLevel, tag);
			} else {
				if (imageDownloader == null) {
					imageDownloader = new TaskQueue();
				}
				imageDownloader.startLoad(imageSize, url, loadCallback, tag);
			}

		}
	}

	public void setGetIconEnable(boolean b) {
		iconEnable = b;
	}

	/**
	 * Nulls the handler so click listeners stop sending and cancels all scheduled loads; getView
	 * cannot run afterward because inflater is null.
	 */
	public void release() {
		handler = null;
		context = null;
		inflater = null;
		if (listView != null) {
			listView.setOnScrollListener(null);
			listView = null;
		}
		getImageLoader().cancelAll();
	}

	public final void pauseLoading() {
		getImageLoader().ignoreRange();
	}

	/**
	 * Widens the range two rows above the first visible one and clamps the end to the last row:
	 * first 5, last 12, count 10 gives 3 to 9. A last position below zero means no rows are laid
	 * out and uses getCount().
	 */
	public final void loadVisibleImages() {
		int start = listView.getFirstVisiblePosition();
		int end = listView.getLastVisiblePosition();
		if (start > 0) {
			start -= 2;
		}
		if (end < 0) {
			end = getCount();
		} else {
			if (end >= getCount()) {
				end = getCount() - 1;
			}
		}

		getImageLoader().setLevelRange(start, end);
		getImageLoader().resume();
	}
}
