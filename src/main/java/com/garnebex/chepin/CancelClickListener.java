/*
 * Closes the automatic update dialog if it is showing; for a forced update it also calls
 * popAllActivityExceptOne with null on the activity stack.
 */
package com.garnebex.chepin;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	final JkjService service;

	CancelClickListener(JkjService service) {
		this.service = service;
	}

	@Override
	public final void onClick(View v) {
		if (service.autoUpdateDialog != null && service.autoUpdateDialog.isShowing()) {
			service.autoUpdateDialog.dismiss();
		}
		if (service.forceUpdate) {
			ActivityStack.getInstance().popAllActivityExceptOne(null);
		}
	}
}
