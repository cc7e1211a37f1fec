/*
 * Shows the about screen: sets the title, fills in the version from StringUtils.versionName and
 * the contact text, and binds the check-update row to AboutInfoClickListener.
 */
package com.garnebex.chepin;

import android.os.Bundle;

import com.garnebex.chepin.util.StringUtils;

public class AtAboutInfo extends AtBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_about_info);

		setTitleRes(R.string.si_about_us);
		setTextById(R.id.text_about_version,getString(R.string.si_cur_version,StringUtils.versionName));
		setTextById(R.id.text_kefu,getString(R.string.si_connect_us,"123456789"));
		bindClick(R.id.text_check_update, new AboutInfoClickListener(this));
	}
}
