package com.garnebex.chepin;

import android.os.Handler;
import android.os.Message;

import com.garnebex.chepin.model.Resettable;

final class FragCateHandler extends Handler {
	final FragCate fragCate;

	FragCateHandler(FragCate fragCate) {
		super();
		this.fragCate = fragCate;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		if (fragCate.isDestroyed()) {
			if (message.obj != null && message.obj instanceof Resettable) {
				((Resettable) message.obj).reset();
			}
		} else {
			switch (message.what) {
				case 100:
					FragCate.access$1100(fragCate);
				break;
				case 101:
					FragCate.access$1200(fragCate, message.arg1);
				break;
			}
		}
	}
}
