/*
 * Closes the shared static forced-update dialog if it is showing, and for a forced update also
 * calls popAllActivityExceptOne with null on the activity stack.
 */
package com.garnebex.chepin;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
	final JkjService service;
	
	DismissClickListener(JkjService service) {
		this.service=service;
	}

	@Override
	public final void onClick(View v) {
		if (JkjService.forceUpdateDialog != null && JkjService.forceUpdateDialog.isShowing()) {
			JkjService.forceUpdateDialog.dismiss();
		}
		if (service.forceUpdate) {
			ActivityStack.getInstance().popAllActivityExceptOne(null);
		}
	}
	
}
