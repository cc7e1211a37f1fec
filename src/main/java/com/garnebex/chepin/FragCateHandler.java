/*
 * Passes messages to a FragCate on the thread whose looper the handler was created on: 100
 * rebuilds the act tiles and 101 calls showTileImage with arg1. Once the fragment is destroyed,
 * messages are dropped and a Resettable payload is reset instead.
 */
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
					fragCate.buildActTiles();
				break;
				case 101:
					fragCate.showTileImage(message.arg1);
				break;
			}
		}
	}
}
