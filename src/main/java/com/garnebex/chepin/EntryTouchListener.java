/*
 * Touch listener for AtEntry checkboxes: on finger up or cancel it checks the box and reports its
 * view id as selected; it consumes the event only when the box is checked.
 */
package com.garnebex.chepin;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

final class EntryTouchListener implements View.OnTouchListener {
	final AtEntry entry;
	EntryTouchListener(AtEntry et) {
		entry = et;
	}
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		CheckBox cb = (CheckBox) v;
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			cb.setChecked(true);
			int id = v.getId();
			entry.onCheckboxSelected(id, true);
		}
		return cb.isChecked();
	}
}
