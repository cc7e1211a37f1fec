/*
 * Shows a row of dot images, one per page, and marks the dot for the current page. It reacts only
 * through onPageSelected, so it must be added as the pager's page-change listener, and
 * setViewPager is read only on attach to pick the starting dot. The inflater exists only while
 * attached, and setCount alone redraws nothing, so count must be set before the next attach or
 * page change.
 */
package com.garnebex.chepin.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnebex.chepin.R;

public class CustomPIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

	public int count = 0;

	private ViewPager viewPager = null;

	private LayoutInflater inflater = null;

	private ImageView selectedDot = null;

	public CustomPIndicator(Context context) {
		super(context);
	}

	public CustomPIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int index) {
		updateIndicator(index);
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setViewPager(ViewPager viewpager) {
		this.viewPager = viewpager;
	}

	@SuppressWarnings("static-access")
	private void updateIndicator(int index) {
		// While detached the inflater is null, and with fewer than 2 pages the row is hidden,
		// though the selection step below still runs on any existing dots.
		if (this.inflater == null || this.count < 2) {
			this.setVisibility(this.GONE);
		} else {
			this.setVisibility(this.VISIBLE);
			while (this.getChildCount() < this.count) {
				ImageView imgView = (ImageView) this.inflater.inflate(R.layout.l_viewpager_num, null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);

				// Every dot except the first gets a 15-pixel left margin as spacing.
				if (this.getChildCount() > 0) {
					lp.leftMargin = 15;
				}
				this.addView(imgView, lp);
				imgView.setImageResource(R.drawable.dr_page_unselected);
			}

			while (this.getChildCount() > this.count) {
				this.removeViewAt(0);
			}
		}

		int jLen = this.getChildCount();
		if (jLen > 0) {
			if (this.selectedDot != null) {
				selectedDot.setImageResource(R.drawable.dr_page_unselected);
			}
			// The modulo keeps the index in range; for example, page 5 with 3 dots selects dot 2.
			selectedDot = (ImageView) this.getChildAt(index % jLen);
			selectedDot.setImageResource(R.drawable.dr_page_selected);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (this.inflater == null) {
			this.inflater = LayoutInflater.from(this.getContext());
		}
		int index = this.viewPager != null ? this.viewPager.getCurrentItem() : 0;
		updateIndicator(index);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Clears each dot's image and removes the views, so the next attach rebuilds the row from
		// count.
		for (int i = this.getChildCount() - 1; i >= 0; i--) {
			this.selectedDot = (ImageView) this.getChildAt(i);
			this.selectedDot.setImageBitmap(null);
		}

		if (this.selectedDot != null) {
			this.selectedDot = null;
		}

		this.removeAllViews();

		this.inflater = null;
	}

}
