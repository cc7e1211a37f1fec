/*
 * Base tab fragment: ready starts false, only markReady sets it and nothing here clears it, and
 * onSelected does nothing unless a subclass overrides it.
 */
package com.garnebex.chepin;

import android.support.v4.app.Fragment;

/**
 * Base of the entry screen's tab fragments. AtEntry tells a fragment when its tab is shown, and
 * marks every fragment once the screen releases its handler; a marked fragment drops its messages.
 */
public class FragBase extends Fragment {
	private boolean ready = false;

	/**
	 * Called by AtEntry when the tab is shown (true) or hidden (false).
	 */
	public void onSelected(boolean selected) {
	}

	public final void markReady() {
		ready = true;
	}

	public final boolean isReady() {
		return ready;
	}
}
