/*
 * Hands downloads started from a web view to another app by opening the URL with an ACTION_VIEW
 * intent.
 */
package com.garnebex.chepin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.widget.Toast;

import com.garnebex.chepin.util.StringUtils;

public final class WebDownloadListener implements DownloadListener {
	private Context context = null;

	public WebDownloadListener(Context context) {
		this.context = context;
	}

	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		if (context != null || StringUtils.isEmpty(url) == false) {
			// Any exception while parsing or launching, such as no activity handling the URL,
			// becomes a short failure toast.
			try {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(context, R.string.si_action_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
