package com.garnebex.chepin;

import android.view.View;

final class DownloadClickListener implements View.OnClickListener {
	final JkjService service;

	DownloadClickListener(JkjService service) {
		this.service = service;
	}

	@Override
	public final void onClick(View v) {
		// The notification is reset and the dialog closed before the download starts. A forced
		// update stays forced and shows its progress dialog.
		service.resetNotification();

		if (service.autoUpdateDialog != null && service.autoUpdateDialog.isShowing()) {
			service.autoUpdateDialog.dismiss();
		}
		if (service.forceUpdate) {
			service.showForceUpdatingDialog();
		}
		service.downloadNewVersionApp(service.context);
	}

}
