/*
 * A TextView that answers isFocused from the shared static flag EntryListAdapter.TV_ISFOCUSED
 * rather than its own focus, so every instance reports the same value whichever view actually
 * holds focus.
 */
package com.garnebex.chepin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garnebex.chepin.EntryListAdapter;

public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return EntryListAdapter.TV_ISFOCUSED;
	}

}
