/*
 * A TextView whose isFocused answer comes from the static flag EntryListAdapter.TV_ISFOCUSED
 * instead of its real focus, so every instance reports the same focus state at once.
 */
package com.garnebex.chepin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garnebex.chepin.EntryListAdapter;

public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		super(context);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return EntryListAdapter.TV_ISFOCUSED;
	}

}
