/*
 * Click listener that asks the held AtAboutInfo to check for a new version, passing true.
 */
package com.garnebex.chepin;

import android.view.View;

final class AboutInfoClickListener implements View.OnClickListener {
	final AtAboutInfo info;
	
	AboutInfoClickListener(AtAboutInfo i) {
		info = i;
	}

	@Override
	public final void onClick(View v) {
		info.checkNewVersion(true);
	}
}
