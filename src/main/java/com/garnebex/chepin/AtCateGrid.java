/*
 * Builds a category screen from two sources: four fixed rows of category tiles taken from
 * categoryTitles, followed by a grid of activity tiles from a server list. onCreate lays out the
 * fixed rows with a loading view below them and requests the list. onNetGetCateActList stores the
 * list in actList and posts message 100, which replaces the loading view with two-tile rows and
 * starts CateGridLoadThread. Message 102 carries an item index; that item's bitmap is read from
 * BitmapCache and set on the icon tagged with its image url. Category taps open AtCateContent, and
 * activity taps open a web page or AtActivity depending on the record level.
 */
package com.garnebex.chepin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.prinobex.lib.image.BitmapCache;
import com.garnebex.chepin.api.JsonApi;
import com.garnebex.chepin.api.NetRequest;
import com.garnebex.chepin.response.ApiResponse;
import com.garnebex.chepin.util.StringUtils;
import com.garnebex.chepin.model.ItemBatch;
import com.garnebex.chepin.model.ItemRecord;
import com.garnebex.chepin.thirds.Analytics;
import com.garnebex.chepin.thirds.EventIds;

import java.util.ArrayList;

public class AtCateGrid extends AtBase 
		implements View.OnClickListener, CategoryConstants, EventIds {
			
	/**
	 * Server list of activity tiles, null until a response with code 100 arrives. onDestroy and
	 * onInitialize coordinate its release through isBusy and isCancelled.
	 */
	ItemBatch actList = null;
	
	private LayoutInflater inflater = null;
	
	/**
	 * Decode size for tile images: half of AppManager.screenWidth wide and half that high. For
	 * example, 1080 gives 540 x 270.
	 */
	int imageWidth = 0;
	int imageHeight = 0;
	
	/**
	 * Started by message 100 and interrupted in onDestroy.
	 */
	private Thread loaderThread = null;
	
	private View loadingView = null;
	private LinearLayout gridHolder = null;
	
	@Override
	protected final void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch (msg.what) {
		case 100:
			if (actList == null)
				break;
			
			// 1 px fill added after each activity row; unlike the dividers in onCreate, it has no
			// background.
			LayoutParams fillParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
			LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			rowParams.topMargin = 50;
			
			LayoutParams footerRowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			LinearLayout gridList = (LinearLayout) findViewById(R.id.llay_cate_grid_holder);
			// Message 102 looks icons up under gridHolder, so it must be set here before the
			// loader starts.
			gridHolder = gridList;
			gridList.removeView(loadingView);
			
			int count = actList.getItems().size();
			LinearLayout row = null;
			// Steps by two because each row holds items index and index + 1. Example: 5 items give
			// rows at 0, 2 and 4, and the last row has one white blank tile.
			for (int index = 0; index < count; index += 2) {
				row = buildCateRow(index);		
				
				// Only the first activity row gets the 50 px top margin.
				if (index <= 0)
					gridList.addView(row, rowParams);
				else
					gridList.addView(row, footerRowParams);
				
				LinearLayout fill = new LinearLayout(this);
				fill.setOrientation(LinearLayout.HORIZONTAL);
				gridList.addView(fill, fillParams);				
			}
			
			loaderThread = new CateGridLoadThread(this);
			
			loaderThread.start();
			
			break;
		case 102:
			// arg1 indexes the actList items; a null actList or an out-of-range index is ignored.
			int index = msg.arg1;
			if (actList == null)
				break;
			
			ArrayList<ItemRecord> records = actList.getItems();
			if (index >= records.size())
				break;
			
			ItemRecord record = records.get(index);
			BitmapCache bitmapCache = BitmapCache.getInstance();
			Bitmap image = bitmapCache.get(record.imageUrl, imageWidth, imageHeight);
			
			// Finds the icon by the url tag set in buildCateRow; a null bitmap or a missing icon
			// leaves the view unchanged.
			ImageView iconView = (ImageView) gridHolder.findViewWithTag(record.imageUrl);
			if (image != null && iconView != null) {
				iconView.setImageBitmap(image);
			}
			break;
		}		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_cate_grid);
		
		setTitleRes(R.string.si_cate);
		
		inflater = LayoutInflater.from(this);
		
		LayoutParams fillParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout gridList = (LinearLayout) findViewById(R.id.llay_cate_grid_holder);
		
		LinearLayout row = null;
		
		// Four rows of two give eight category slots; slots beyond categoryTitles stay blank.
		for (int index = 0; index < 4; ++index) {
			
			row = buildActRow(index);			
			gridList.addView(row, rowParams);
			
			LinearLayout fill = new LinearLayout(this);
			fill.setOrientation(LinearLayout.HORIZONTAL);
			fill.setBackgroundResource(R.color.gray3);
			gridList.addView(fill, fillParams);
		}
		
		// The loading view sits below the fixed rows until message 100 removes it.
		loadingView = inflater.inflate(R.layout.dn_loading, null);
		LayoutParams footerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		footerParams.topMargin = 50;
		
		gridList = (LinearLayout) findViewById(R.id.llay_cate_grid_holder);
		gridList.addView(loadingView, footerParams);
		
		// The result returns through onNetGetCateActList.
		AppManager.ReqData(new NetRequest(8, 
				JsonApi.buildCheckCateAct(),
				this,
				121, 0, 0, Integer.valueOf(0)));
		
		imageWidth = AppManager.screenWidth / 2;
		imageHeight = imageWidth / 2;
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (loaderThread != null) {
			loaderThread.interrupt();
			loaderThread = null;
		}
		
		if (actList != null) {
			// A busy list is only cancelled; onInitialize resets it later, once it is cancelled
			// and no longer busy.
			if (!actList.isBusy()) {
				actList.reset();
				actList = null;
			} else {
				actList.cancel();
			}
			
		}
		
		loadingView = null;
	}
	
	@Override
	protected final void onInitialize() {
		super.onInitialize();
		
		if (actList != null && actList.isCancelled() 
				&& !actList.isBusy()) {
			actList.reset();
			actList = null;
		}
	}

	/**
	 * Two tiles, each screenWidth / 3 high, with one 1 px gray divider after the first.
	 */
	private LinearLayout buildActRow(int index) {
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		
		LayoutParams hParams = new LayoutParams(LayoutParams.MATCH_PARENT, 
				AppManager.screenWidth / 3);
		hParams.weight = 1;
		
		LayoutParams vParams = new LayoutParams(1, LayoutParams.MATCH_PARENT);
		for (int i = 0; i < 2; ++i) {
			// Example: row 2, second tile, gives slot 5, whose NAME_CATE becomes 6.
			int indexVal = index * 2 + i;
			View itemView = inflater.inflate(R.layout.ig_cate_list, null);
			
			row.addView(itemView, hParams);
			
			// categoryTitles[n][0] is the icon resource and [n][1] is the title string that
			// CateClickListener passes on.
			if (indexVal < categoryTitles.length) {
				ImageView icon = (ImageView) itemView.findViewById(R.id.image_icon);
				icon.setImageResource(categoryTitles[indexVal][0]);
									
				setClickListener(itemView, new CateClickListener(indexVal));
			} else {
				itemView.setBackgroundColor(0xFFFFFFFF);
			}
			
			// Only the first tile is followed by a divider.
			if (i > 0)
				continue;
			
			LinearLayout fillH = new LinearLayout(this);
			fillH.setOrientation(LinearLayout.VERTICAL);
			fillH.setBackgroundResource(R.color.gray3);
			row.addView(fillH, vParams);
		}
		
		return row;
	}
	
	/**
	 * Builds one activity row for items index and index + 1, with 1 px dividers before, between
	 * and after the tiles, and needs actList to be set. Missing items become white blanks with no
	 * tag or listener.
	 */
	private LinearLayout buildCateRow(int index) {
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		
		LayoutParams hParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		hParams.weight = 1;
		
		LayoutParams vParams = new LayoutParams(1, LayoutParams.MATCH_PARENT);
		
		LinearLayout fillH = new LinearLayout(this);
		fillH.setOrientation(LinearLayout.VERTICAL);
		row.addView(fillH, vParams);
		
		ArrayList<ItemRecord> records = actList.getItems();
		int size = records.size();
		for (int i = 0; i < 2; ++i) {
			final int indexVal = index + i;
			View itemView = inflater.inflate(R.layout.ig_cate_act, null);
			
			row.addView(itemView, hParams);			
			if (indexVal < size) {
				ItemRecord record = records.get(indexVal);
				
				ImageView iconView = (ImageView) itemView.findViewById(R.id.image_icon);
				// The url tag lets message 102 find this icon once its bitmap is ready.
				iconView.setTag(record.imageUrl);
				
				TextView textView = (TextView) itemView.findViewById(R.id.text_platform);
								
				setTextSafe(textView, record.title);
				
				setClickListener(itemView, new CateActClickListener(indexVal));
			} else {
				itemView.setBackgroundColor(0xFFFFFFFF);
			}
			
			fillH = new LinearLayout(this);
			fillH.setOrientation(LinearLayout.VERTICAL);
			row.addView(fillH, vParams);
		}
		
		return row;
	}
	
	/**
	 * Opens AtCateContent for one fixed slot; slots past categoryEvents or categoryTitles do
	 * nothing.
	 */
	final class CateClickListener implements View.OnClickListener {
		
		int position = 0;
		
		public CateClickListener(int position) {
			this.position = position;
		}
		
		@Override
		public final void onClick(View v) {			
			if (position >= categoryEvents.length) 
				return;
			
			if (position >= categoryTitles.length)
				return;
				
			Analytics.trackEvent(getBaseContext(), categoryEvents[position]);
			
			Intent intent = new Intent(AtCateGrid.this, AtCateContent.class);
			intent.putExtra("NAME_TITLE", 
					getString(categoryTitles[position][1]));
			// NAME_CATE is 1-based: slot 0 sends category 1.
			intent.putExtra("NAME_CATE", position + 1);
			startActivity(intent);
		}
	}
	
	final class CateActClickListener implements View.OnClickListener {
		
		int position = 0;
		
		public CateActClickListener(int position) {
			this.position = position;
		}
		
		@Override
		public final void onClick(View v) {			
			ItemRecord record = null;
			// Looks the record up at click time, so a list that was reset or replaced is handled
			// without a crash.
			if (actList != null) {
				ArrayList<ItemRecord> records = actList.getItems();
				
				if (position < records.size())
					record = records.get(position);
			}
			if (record == null)
				return;
				
			// Level 0 opens link in a web page and is skipped if it is empty. Any other level
			// opens AtActivity with id as NAME_ID.
			if (record.level == 0) {
				if (StringUtils.isEmpty(record.link))
					return;
				
				Intent intent = new Intent(AtCateGrid.this, AtWeb.class);
				intent.putExtra("NAME_WEBURL", record.link);
				intent.putExtra("NAME_TITLE", record.title);
				startActivity(intent);
			} else {
				Intent intent = new Intent(AtCateGrid.this, AtActivity.class);
				intent.putExtra("NAME_ID", record.id);
				intent.putExtra("NAME_TITLE", record.title);
				startActivity(intent);
			}
			
		}
	}
	
	@Override
	public void onNetGetCateActList(ApiResponse<ItemBatch> resp) {
		// Ignores null, empty or non-100 responses, which leaves the loading view on screen.
		if (resp == null || resp.data == null)
			return;
		
		if (resp.code != 100)
			return;
		
		actList = resp.data;
		
		// markHandled is called only when the message was queued.
		if (postEmptyMessage(100)) 
			resp.markHandled();
	}
	
	@Override
	public void onClick(View v) {
	}
}
