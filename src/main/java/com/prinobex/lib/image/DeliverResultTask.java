/*
 * Carries one load result to the thread that built the scheduler. It passes bitmap and tag,
 * possibly a null bitmap, to whatever listener the scheduler holds when it runs.
 */
package com.prinobex.lib.image;

import android.graphics.Bitmap;

final class DeliverResultTask implements Runnable
{

	final ImageScheduler scheduler;
	DeliverResultTask(ImageScheduler scheduler, Bitmap bitmap, Object tag, String key) {
		super();

		this.scheduler = scheduler;
		this.bitmap = bitmap;
		this.tag = tag;
		this.key = key;
	}

	final Bitmap bitmap;
	final Object tag;
	final String key;
	
	@Override
	public void run()
	{
		if (scheduler.listener != null)
			scheduler.listener.onLoaded(bitmap, tag);
	}
};
