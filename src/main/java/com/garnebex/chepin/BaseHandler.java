/*
 * Main-thread handler that forwards each message to its AtBase screen; once that screen is
 * finishing, it instead resets any Resettable payload and forwards nothing.
 */
package com.garnebex.chepin;

import android.os.Handler;
import android.os.Message;

import com.garnebex.chepin.model.Resettable;

final class BaseHandler extends Handler {
	final AtBase base;
	BaseHandler(AtBase b) {
		super();
		base = b;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (base.isFinishing()) {
			if(msg.obj != null && msg.obj instanceof Resettable) {
				((Resettable)msg.obj).reset();
			}
		} else {
			base.handleMessage(msg);
		}
	}
}
