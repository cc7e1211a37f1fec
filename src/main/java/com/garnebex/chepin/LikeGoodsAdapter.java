/*
 * List adapter for liked products: each row shows a rank, title, price, struck-through original
 * price, a share view and a square image loaded through LazyImageAdapter.loadImage. setSrcData
 * installs the list and refreshes, clearData drops it silently, and release detaches the base
 * class and drops it. Each row's listener sends the handler message 2 for a tap on the row, 3 for
 * the share view and 12 for a long press, with the item index in arg1.
 */
package com.garnebex.chepin;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.chepin.model.ProductEntry;
import com.garnebex.chepin.util.StringUtils;
import com.garnebex.chepin.view.ProdImgView;

import java.util.ArrayList;

public final class LikeGoodsAdapter extends LazyImageAdapter {
	/**
	 * The item index is position * spanCount + offset; with 1 and 0 it equals position, so
	 * position 4 reads item 4.
	 */
	private final int spanCount = 1;
	private final int offset = 0;
	private ArrayList<ProductEntry> items = null;
	public int itemSize = 0;
	/**
	 * One holder is shared by every row, so getView looks up each child view again on every call.
	 */
	private ViewHolder holder = null;

	@Override
	public final Object getItem(int position) {
		return getProduct(position);
	}

	public LikeGoodsAdapter(Context ctx, Handler hd, ListView lv) {
		super(ctx, hd, lv);
		// The image is square at 42% of AppManager.screenWidth; for example, 720 gives 302.
		itemSize = (int) (AppManager.screenWidth * 0.42);
		imageSize.width = itemSize;
		imageSize.height = itemSize;
	}

	@Override
	public final int getCount() {
		return (items != null ? items.size() : 0);
	}

	public final ProductEntry getProduct(int position) {
		ProductEntry subcatalog = null;
		// Returns null when there are no items or position is at or past the end.
		if (items != null && position < getCount()) {
			subcatalog = items.get(position);
		}
		return subcatalog;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final int cpos = position * spanCount + offset;
		final ProductEntry item = items.get(cpos);
		if (holder == null) {
			holder = new ViewHolder();
		}
		final ViewHolder holder = this.holder;
		// Inflates only when nothing is recycled; the strike-through is set on both the price mark
		// and the original price view here because the paint stays with the view.
		if (null == convertView) {
			view = inflater.inflate(R.layout.il_goods_like_list, null);
			holder.originalPriceView = (TextView) view
					.findViewById(R.id.text_original_price_mark);
			holder.originalPriceView.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			holder.originalPriceView = (TextView) view
					.findViewById(R.id.text_original_price);
			holder.originalPriceView.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
		}
		holder.titleView = (TextView) view.findViewById(R.id.textview_title);
		holder.countView = (TextView) view.findViewById(R.id.text_count);
		holder.imageView = (ProdImgView) view
				.findViewById(R.id.imageview_goods_pic);
		holder.priceView = (TextView) view.findViewById(R.id.text_price);
		holder.originalPriceView = (TextView) view
				.findViewById(R.id.text_original_price);
		holder.rootLayout = (RelativeLayout) view
				.findViewById(R.id.layout_root_content);
		holder.shareView = (TextView) view.findViewById(R.id.text_share);

		if (cpos < items.size()) {
			if (!StringUtils.isEmpty(item.name)) {
				holder.titleView.setText(Html.fromHtml(item.name));
			} else {
				holder.titleView.setText("");
			}
			holder.priceView.setText(item.price);
			holder.originalPriceView.setText(item.originalPrice);

			// Each row's listener is made once, stored as the root layout's tag and wired to the
			// root's click and long press and to the share view's click; on reuse only its
			// position changes.
			if (holder.rootLayout.getTag() == null) {
				ItemClickListener clickListener = new ItemClickListener(cpos);
				holder.rootLayout.setTag(clickListener);
				holder.rootLayout.setOnClickListener(clickListener);
				holder.shareView.setOnClickListener(clickListener);
				holder.rootLayout.setOnLongClickListener(clickListener);
			} else {
				((ItemClickListener) holder.rootLayout.getTag()).setPos(cpos);
			}
		}

		// The icon url doubles as the tag by which ImageLoadCallback finds this view; cpos serves
		// as the visible level.
		loadImage(holder.imageView, item.iconUrl,
				cpos, item.iconUrl);
		// The shown rank is one-based: index 0 shows 1.
		holder.countView.setText(String.valueOf(cpos + 1));

		return view;
	}

	/**
	 * Stores nothing; it only refreshes when cnt lies in 0 to getCount() - 1.
	 */
	public final void setFocusPos(int cnt) {
		if (cnt < getCount() && cnt >= 0) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Both branches end with items equal to content, and the notify runs even for the same list so
	 * changes made in place are redrawn.
	 */
	public final void setSrcData(ArrayList<ProductEntry> content) {
		if (content == null || items != content) {
			items = content;
		}
		notifyDataSetChanged();
	}

	/**
	 * Unlike setSrcData it does not notify, so the list keeps its rows until the next refresh.
	 */
	public final void clearData() {
		items = null;
	}

	@Override
	public final void release() {
		super.release();
		items = null;
	}

	final class ItemClickListener implements View.OnClickListener,
			View.OnLongClickListener {
		int position = -1;

		public ItemClickListener(int cpos) {
			position = cpos;
		}

		public final void setPos(int cpos) {
			position = cpos;
		}

		// the root layout selects the item, the share view asks to share it
		@Override
		public final void onClick(View v) {
			if (handler != null) {
				int vid = v.getId();
				Message msg = new Message();
				msg.arg1 = position;
				// Message 2 comes only from the root layout; every other view wired here, the
				// share view, gives 3.
				if (vid == R.id.layout_root_content) {
					msg.what = 2;
				} else {
					msg.what = 3;
				}
				handler.sendMessage(msg);
			}
		}

		/**
		 * Sends message 12 and returns true to consume the long press, so no click follows it.
		 */
		@Override
		public final boolean onLongClick(View v) {
			if (handler != null) {
				Message msg = new Message();
				msg.arg1 = position;
				msg.what = 12;
				handler.sendMessage(msg);
			}
			return true;
		}

	};

	public final class ViewHolder {
		public TextView titleView = null;
		public TextView countView = null;
		public ProdImgView imageView = null;
		public TextView priceView = null;
		public TextView originalPriceView = null;
		public RelativeLayout rootLayout = null;
		public FrameLayout frameLayout = null;
		public TextView shareView = null;
	};

}
