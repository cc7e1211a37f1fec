/*
 * Feeds a ViewPager with banner images that scroll endlessly. Once a list is set, getCount reports
 * Integer.MAX_VALUE, and each pager position is wrapped by modulo onto both the record list and a
 * fixed pool of five ImageViews. instantiateItem takes a pooled view and shows a BitmapCache
 * bitmap at the size taken from the first record. If none is cached, it starts a TaskQueue load
 * when the network type is nonzero. Taps post message 4 with the raw position to the click
 * handler, and recycle drops the context, handler, list, pager and view pool.
 */
package com.garnebex.chepin;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prinobex.lib.image.BitmapCache;
import com.prinobex.lib.image.BitmapCallback;
import com.prinobex.lib.image.ImageConfig;
import com.prinobex.lib.image.TaskQueue;
import com.garnebex.chepin.model.ItemRecord;
import com.garnebex.chepin.util.StringUtils;

import java.util.ArrayList;

public class AdpActivityPager extends PagerAdapter {
	private final int viewCount = 5;
	private ArrayList<ImageView> placeholderViews = null;
	private Context context;
	private ArrayList<? extends ItemRecord> items = null;
	private ViewPager viewPager = null;
	private Handler clickHandler = null;
	/**
	 * Width and height are set from the first record in setSrcData and are used for every cache
	 * lookup and load.
	 */
	protected ImageConfig imageParams = new ImageConfig();
	private BitmapCallback imageCallback;
	private TaskQueue imageLoader = null;

	public AdpActivityPager(Context context, Handler clickHandler) {
		this.context = context;
		this.clickHandler = clickHandler;

		if (imageParams == null) {
			imageParams = new ImageConfig();
			imageParams.png = true;
		}

		if (imageCallback == null) {
			imageCallback = new BitmapLoadCallback(this);
		}
	}

	@Override
	public int getCount() {
		// No list gives zero pages. Any list, even an empty one, gives an effectively endless
		// count so the pager can keep scrolling forward.
		return items != null ? Integer.MAX_VALUE : 0;
	}

	public final ItemRecord getItem(int position) {
		ItemRecord item = null;
		if (items != null && position >= 0) {
			int size = items.size();
			if (size > 0) {
				// Wraps the pager position onto the list: position 7 with 3 records gives record
				// 1. A negative position or an empty list gives null.
				item = items.get(position % size);
			}
		}
		return item;
	}

	public final ImageView getPlaceholder(int position) {
		if (placeholderViews == null) {
			placeholderViews = new ArrayList<>();
			for (int i = 0; i < viewCount; i++) {
				ImageView iv = new ImageView(context);
				iv.setImageResource(R.drawable.ic_logo_small);
				placeholderViews.add(iv);
			}
		}
		return placeholderViews.get(position % viewCount);
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the pager re-create its pages after
		// notifyDataSetChanged, so new records replace the old images.
		return POSITION_NONE;
	}

	public final void recycle() {
		context = null;
		clickHandler = null;
		items = null;
		viewPager = null;
		if (placeholderViews != null) {
			placeholderViews.clear();
			placeholderViews = null;
		}
	}
 
	public void setSrcData(ArrayList<? extends ItemRecord> newItems) {
		if (items != newItems) {
			items = newItems;
		}

		if (newItems != null && newItems.size() > 0) {
			ItemRecord item = items.get(0);
			imageParams.width = item.width;
			imageParams.height = item.height;
		}
		this.notifyDataSetChanged();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = null;
		viewPager = (ViewPager) container;
		if (position < getCount()) {
			view = getPlaceholder(position);
			view.setOnClickListener(new PageClickListener(position));

			ItemRecord item = this.getItem(position);
			if (view != null && item != null) {
				Bitmap bmp = BitmapCache.getInstance().get(item.imageUrl, imageParams.width, imageParams.height);
				if (bmp != null) {
					String log = "checkViewBitmap,position=" + position + "old =" + bmp;
					StringUtils.logDebug();
					view.setImageBitmap(bmp);
					view.setTag(null);
				} else {
					// The tag keeps the position while a load is pending and is set to null once a
					// cached bitmap is shown.
					view.setTag(position);
					StringUtils.networkType = StringUtils.getNetworkType(context);
					if(StringUtils.networkType != 0){
						if (imageLoader == null) {
							imageLoader = new TaskQueue();
						}
						imageLoader.startLoad(imageParams, item.imageUrl, imageCallback, position);
					}
				}
				// Positions five apart share one pooled view that may already be attached, and
				// adding a view that has a parent throws, so it is added only when absent.
				if (viewPager.indexOfChild(view) < 0) {
					viewPager.addView(view, null);
				}
			} else {
				// 没有数据时不返回视图
				view = null;
			}
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ViewPager pager = (ViewPager) container;
		pager.removeView((View) object);
	}

	final class PageClickListener implements View.OnClickListener {
		int position = 0;

		public PageClickListener(int position) {
			this.position = position;
		}

		@Override
		public final void onClick(View v) {
			if (clickHandler != null) {
				Message msg = new Message();
				msg.what = 4;
				msg.arg1 = position;
				clickHandler.sendMessage(msg);
			}
		}
	}

}
