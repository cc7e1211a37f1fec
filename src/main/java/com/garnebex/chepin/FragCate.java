/*
 * Builds the category tab in two steps: onCreateView lays out eight category tiles in four rows
 * and asks the server for the activity tiles (action 8), whose reply onNetGetCateActList hands on
 * as message 100 so buildActTiles swaps them in for the loading view on the handler's thread.
 * buildActTiles then starts one thread that loads each tile image into BitmapCache and posts
 * message 101 per image, and showTileImage puts it on the view tagged with its URL. isDestroyed
 * stops both the reply and the thread.
 */
package com.garnebex.chepin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.prinobex.lib.image.BitmapCache;
import com.prinobex.lib.image.BitmapFetcher;
import com.garnebex.chepin.api.JsonApi;
import com.garnebex.chepin.api.NetRequest;
import com.garnebex.chepin.model.ItemBatch;
import com.garnebex.chepin.model.ItemRecord;
import com.garnebex.chepin.response.ApiResponse;
import com.garnebex.chepin.thirds.Analytics;
import com.garnebex.chepin.thirds.EventIds;

import java.util.ArrayList;

/**
 * The category tab: the grid of AtCateGrid as a fragment. Category tiles open AtCateContent;
 * activity tiles (action 8) open AtWeb or AtActivity. FragCateHandler runs its messages.
 */
public class FragCate extends FragNetwork implements CategoryConstants, EventIds {
	/**
	 * Set from the action 8 reply and read by both message handlers; null until a successful reply
	 * arrives.
	 */
	private ItemBatch actList = null;
	private final FragCateHandler handler = new FragCateHandler(this);
	private LayoutInflater inflater = null;
	private LinearLayout gridHolder = null;
	private View loadingView = null;
	private Thread loaderThread = null;
	private boolean destroyed = false;
	/**
	 * Tile image size, half the screen width by a quarter: a 720 px screen gives 360 x 180; the
	 * loader and showTileImage pass the same pair.
	 */
	int imageWidth = 0;
	int imageHeight = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View root = inflater.inflate(R.layout.at_cate_grid, null);
		root.findViewById(R.id.rlay_title).setVisibility(View.GONE);
		gridHolder = (LinearLayout) root.findViewById(R.id.llay_cate_grid_holder);
		LayoutParams fillParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Four rows of two slots give eight positions, one per row of categoryTitles, and each row
		// is followed by a 1 px gray divider.
		for (int index = 0; index < 4; ++index) {
			gridHolder.addView(buildCateRow(index), rowParams);
			LinearLayout fill = new LinearLayout(getActivity());
			fill.setBackgroundResource(R.color.gray3);
			gridHolder.addView(fill, fillParams);
		}
		loadingView = inflater.inflate(R.layout.dn_loading, null);
		LayoutParams footerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		footerParams.topMargin = 50;
		gridHolder.addView(loadingView, footerParams);
		imageWidth = AppManager.screenWidth / 2;
		imageHeight = imageWidth / 2;
		AppManager.ReqData(new NetRequest(8, JsonApi.buildCheckCateAct(), this, 121, 0, 0, Integer.valueOf(0)));
		return root;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// destroyed is set before the interrupt, so the loader loop stops at its next check even
		// if the interrupt does not end a download.
		destroyed = true;
		if (loaderThread != null) {
			loaderThread.interrupt();
			loaderThread = null;
		}
	}

	final boolean isDestroyed() {
		// True after onDestroy or once AtEntry has marked the fragment through markReady, so
		// replies and image loads stop in either case.
		return destroyed || isReady();
	}

	@Override
	public void onNetGetCateActList(ApiResponse<ItemBatch> resp) {
		// Anything but a code 100 reply with data is ignored and leaves the loading view in place.
		if (resp == null || resp.data == null || resp.code != 100 || isDestroyed()) {
			return;
		}
		actList = resp.data;
		handler.sendEmptyMessage(100);
		resp.markHandled();
	}

	/** Message 100: the activity tiles, two a row, in place of the loading view. */
	final void buildActTiles() {
		if (gridHolder == null || actList == null) {
			return;
		}
		gridHolder.removeView(loadingView);
		LayoutParams fillParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rowParams.topMargin = 50;
		final ArrayList<ItemRecord> records = actList.getItems();
		// index steps by two and the inner loop always adds two weighted slots, so with 3 records
		// the rows are (0, 1) and (2, empty) and a lone tile keeps half the width.
		for (int index = 0; index < records.size(); index += 2) {
			LinearLayout row = new LinearLayout(getActivity());
			for (int i = index; i < index + 2; i++) {
				View itemView = inflater.inflate(R.layout.ig_cate_act, null);
				LayoutParams hParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				hParams.weight = 1;
				row.addView(itemView, hParams);
				if (i < records.size()) {
					ItemRecord record = records.get(i);
					itemView.findViewById(R.id.image_icon).setTag(record.imageUrl);
					((TextView) itemView.findViewById(R.id.text_platform)).setText(record.title);
					setClickAction(itemView, new ActClickListener(record));
				}
			}
			// Only the first row gets the 50 px top margin; later rows get fresh params of the
			// same size, whose margins are 0.
			gridHolder.addView(row, index == 0 ? rowParams : new LayoutParams(rowParams.width, rowParams.height));
			gridHolder.addView(new LinearLayout(getActivity()), fillParams);
		}
		loaderThread = new Thread() {
			@Override
			public void run() {
				// Loads images one at a time in list order, skipping the download when the cache
				// already holds that URL at this size, and posts message 101 for every index,
				// loaded or not.
				for (int i = 0; i < records.size() && !isInterrupted() && !isDestroyed(); i++) {
					String url = records.get(i).imageUrl;
					if (BitmapCache.getInstance().get(url, imageWidth, imageHeight) == null) {
						BitmapFetcher.loadAndCache(url, imageWidth, imageHeight, false);
					}
					Message msg = new Message();
					msg.what = 101;
					msg.arg1 = i;
					handler.sendMessage(msg);
				}
			}
		};
		loaderThread.start();
	}

	/** Message 101: a tile image is in the cache. */
	final void showTileImage(int index) {
		if (actList == null || gridHolder == null || index >= actList.getItems().size()) {
			return;
		}
		ItemRecord record = actList.getItems().get(index);
		Bitmap image = BitmapCache.getInstance().get(record.imageUrl, imageWidth, imageHeight);
		ImageView iconView = (ImageView) gridHolder.findViewWithTag(record.imageUrl);
		// A failed download leaves the cache empty, so image is null and the tile stays without a
		// picture.
		if (image != null && iconView != null) {
			iconView.setImageBitmap(image);
		}
	}

	private LinearLayout buildCateRow(int index) {
		LinearLayout row = new LinearLayout(getActivity());
		LayoutParams hParams = new LayoutParams(LayoutParams.MATCH_PARENT, AppManager.screenWidth / 3);
		hParams.weight = 1;
		for (int i = 0; i < 2; ++i) {
			// Row r holds positions 2r and 2r + 1, e.g. row 2 holds 4 and 5; a position past the
			// titles gets an empty slot with no click action.
			final int position = index * 2 + i;
			View itemView = inflater.inflate(R.layout.ig_cate_list, null);
			row.addView(itemView, hParams);
			if (position < categoryTitles.length) {
				((ImageView) itemView.findViewById(R.id.image_icon)).setImageResource(categoryTitles[position][0]);
				setClickAction(itemView, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (position >= categoryEvents.length) {
							return;
						}
						Analytics.trackEvent(getActivity(), categoryEvents[position]);
						Intent intent = new Intent(getActivity(), AtCateContent.class);
						intent.putExtra("NAME_TITLE", getString(categoryTitles[position][1]));
						// The screen gets position + 1, from 1 to 8, not the 100 to 107 of column
						// 0.
						intent.putExtra("NAME_CATE", position + 1);
						startActivity(intent);
					}
				});
			}
		}
		return row;
	}

	private final class ActClickListener implements View.OnClickListener {
		final ItemRecord record;

		ActClickListener(ItemRecord record) {
			this.record = record;
		}

		@Override
		public void onClick(View v) {
			Intent intent;
			// level 0 opens the record's link in AtWeb and does nothing for an empty link; any
			// other level, including the default 1 when the reply omits it, opens AtActivity with
			// the record id.
			if (record.level == 0) {
				if (record.link == null || record.link.length() == 0) {
					return;
				}
				intent = new Intent(getActivity(), AtWeb.class);
				intent.putExtra("NAME_WEBURL", record.link);
			} else {
				intent = new Intent(getActivity(), AtActivity.class);
				intent.putExtra("NAME_ID", record.id);
			}
			intent.putExtra("NAME_TITLE", record.title);
			startActivity(intent);
		}
	}
}
