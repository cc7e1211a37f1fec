/*
 * Handles download and update messages for JkjService on the looper it was created on. Progress
 * updates the notification and the forced-update dialog, and completion launches the installer.
 * Failure and version-check results decide which dialog or toast appears.
 */
package com.garnebex.chepin;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;

final class DownloadHandler extends Handler {
	
	final JkjService service;

	DownloadHandler(JkjService service) {
		super();
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:// Complete
			// Completion turns notification 1 into a tap-to-install entry and opens the package
			// installer directly. It then closes the forced-update dialog and, for a forced
			// update, pops all activities.
			Uri uri = Uri.fromFile(new File(service.downloadPath));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			PendingIntent contentIntent = PendingIntent.getActivity(service, 1, intent, 0);
			service.progressNotification.contentView.setTextViewText(R.id.notificationTitle, service.appName
					+ "下载完成,点击安装。");
			service.progressNotification.icon = R.drawable.ic_notify_icon;
			service.progressNotification.setLatestEventInfo(service, service.appName, "下载完成,点击安装。", contentIntent);
			// Assigning flags replaces any earlier flags; FLAG_AUTO_CANCEL then removes the entry
			// once it is tapped.
			service.progressNotification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
			service.progressNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			service.notificationManager.notify(1, service.progressNotification);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.startActivity(intent);

			if (JkjService.forceUpdateDialog != null && JkjService.forceUpdateDialog.isShowing()) {
				JkjService.forceUpdateDialog.dismiss();
				JkjService.clearForceUpdateDialog();
			}

			if (service.forceUpdate) {
				ActivityStack.getInstance().popAllActivityExceptOne(null);
			}

			break;
		case 2:
			// download failed
			Toast.makeText(service.getBaseContext(), R.string.si_net_error, Toast.LENGTH_LONG).show();	
			service.progressNotification.contentView.setTextViewText(R.id.notificationTitle,
					service.appName + "下载失败！");
			service.progressNotification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
			service.progressNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			service.notificationManager.notify(1, service.progressNotification);
			
			Toast.makeText(service.getBaseContext(), R.string.si_net_error, Toast.LENGTH_SHORT).show();

			// A failed forced update shows the update dialog again.
			if(service.forceUpdate){
				service.showAutoUpdateDialog();
			}

			break;
		case 3:
			// downloading
			int i = msg.arg1;
			service.progressNotification.contentView.setTextViewText(R.id.notificationPercent, i + "%");
			service.progressNotification.contentView.setProgressBar(R.id.notificationProgress, 100, i, false);

			if (JkjService.forceUpdateDialog != null && JkjService.forceUpdateDialog.isShowing()) {
				ProgressBar progressBar = (ProgressBar) JkjService.forceUpdateDialog.findViewById(R.id.update_dialog_content_progressbar);
				progressBar.setProgress(i);
			}

			service.notificationManager.notify(1, service.progressNotification);

			if (i == 100) {
				this.sendEmptyMessage(1);
			}
			break;
		case 5:
			// When updateFlag is not 1 and nothing is forced, only a user-started check reacts,
			// marking the update cancelled and toasting that the version is current. In every
			// other case the update dialog is shown and download state reset.
			if (JkjService.updateInfo.updateFlag != 1 && !service.forceUpdate ) {
				if (service.userCheckNewVer) {
					service.markUpdateCancelled();
					Toast.makeText(service.getBaseContext(), R.string.si_in_lastest_version, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				service.showAutoUpdateDialog();

				service.resetDownloadState();
			}
			break;
		case 8:
			// arg1, arg2 and obj are passed straight through to sendLikeRequest.
			service.sendLikeRequest(msg.arg1, msg.arg2, msg.obj);
			break;
		case 101:
			Toast.makeText(service.getBaseContext(), R.string.si_net_error, Toast.LENGTH_LONG).show();	
			break;

		default:
			break;
		}
	}
}
