/*
 * List adapter that shows ProductEntry rows with a rank number, title, order count, price,
 * struck-through original price and a square image loaded through LazyImageAdapter.loadImage.
 * setSrcData installs the list and refreshes; getView fills a row and points that row's click
 * listener at the current position, which sends message 2 with the position to the handler.
 * release lets the base class detach from the list and cancel loading, then drops the items.
 */
package com.garnebex.chepin;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.chepin.model.ProductEntry;
import com.garnebex.chepin.util.StringUtils;
import com.garnebex.chepin.view.ProdImgView;

import java.util.ArrayList;

public final class EntryListAdapter extends LazyImageAdapter {
	/** Read as the focus of every marquee text view, so their marquees always run. */
	public static boolean TV_ISFOCUSED = true;
	/**
	 * Null until setSrcData runs; getCount reads null as zero rows.
	 */
	private ArrayList<ProductEntry> items = null;
	public int itemSize = 0;
	/**
	 * One holder is shared by every row rather than kept per view, so getView looks up each child
	 * view again on every call.
	 */
	private ViewHolder holder = null;

	@Override
	public final Object getItem(int position) {
		return getProduct(position);
	}

	public EntryListAdapter(Context ctx, Handler hd, ListView lv) {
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
		final ProductEntry item = items.get(position);
		if (holder == null) {
			holder = new ViewHolder();
		}
		final ViewHolder holder = this.holder;
		// Inflates a new row when nothing is recycled or the recycled view lacks the title view,
		// so it came from some other layout; the strike-through flag is set only here because the
		// paint stays with the view.
		if (convertView == null || convertView.findViewById(R.id.textview_title) == null) {
			view = inflater.inflate(R.layout.il_entry_list_small, null);
			holder.originalPriceView = (TextView) view
					.findViewById(R.id.text_original_price);
			holder.originalPriceView.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
		}
		holder.titleView = (TextView) view.findViewById(R.id.textview_title);
		holder.countView = (TextView) view.findViewById(R.id.text_count);
		holder.imageView = (ProdImgView) view.findViewById(R.id.imageview_goods_pic);
		holder.orderCountView = (TextView) view.findViewById(R.id.text_order_count);
		holder.priceView = (TextView) view.findViewById(R.id.text_price);
		holder.originalPriceView = (TextView) view
				.findViewById(R.id.text_original_price);
		holder.rootLayout = (RelativeLayout) view
				.findViewById(R.id.layout_root_content);

		if (!StringUtils.isEmpty(item.name)) {
			holder.titleView.setText(Html.fromHtml(item.name));
		} else {
			holder.titleView.setText("");
		}
		holder.orderCountView.setText(context.getString(R.string.si_person_buy, item.orderCount));
		holder.priceView.setText(item.price);
		holder.originalPriceView.setText(context.getString(R.string.si_original_price_mark, item.originalPrice));

		// Each row's listener is made once and kept as the root layout's tag; on reuse it is only
		// moved to the new position, so a click reports the row now shown.
		if (holder.rootLayout.getTag() == null) {
			ItemClickListener clickListener = new ItemClickListener(position);
			holder.rootLayout.setTag(clickListener);
			holder.rootLayout.setOnClickListener(clickListener);
		} else {
			((ItemClickListener) holder.rootLayout.getTag()).setPos(position);
		}

		// The icon url doubles as the tag by which ImageLoadCallback finds this view when a
		// delayed load ends; position serves as the visible level that setLevelRange filters on.
		loadImage(holder.imageView, item.iconUrl,
				position, item.iconUrl);
		// The shown rank is one-based: position 0 shows 1.
		holder.countView.setText(String.valueOf(position + 1));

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
	 * Both branches end with items equal to content, and the notify runs even for the same list,
	 * so changes made in place are still redrawn.
	 */
	public final void setSrcData(ArrayList<ProductEntry> content) {
		if (content == null || items != content) {
			items = content;
		}
		notifyDataSetChanged();
	}

	@Override
	public final void release() {
		super.release();
		items = null;
	}

	/**
	 * Sends message 2 with the stored position in arg1, and nothing once release has set the
	 * handler to null.
	 */
	final class ItemClickListener implements View.OnClickListener{
		int position = -1;

		public ItemClickListener(int cpos) {
			position = cpos;
		}

		public final void setPos(int cpos) {
			position = cpos;
		}

		@Override
		public final void onClick(View v) {
			if (handler != null) {
				Message msg = new Message();
				msg.arg1 = position;
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}

	};

	public final class ViewHolder {
		public TextView titleView = null;
		public TextView countView = null;
		public ProdImgView imageView = null;
		public TextView orderCountView = null;
		public TextView priceView = null;
		public TextView originalPriceView = null;
		public RelativeLayout rootLayout = null;
		public FrameLayout frameLayout = null;
		public TextView tagView = null;
		public CheckBox checkBox = null;
	};

}
