package com.prinobex.lib.image;

import android.graphics.Bitmap;

final class ScheduledLoadTask extends LoadTask {

	final ImageScheduler scheduler;
	ScheduledLoadTask(ImageScheduler scheduler, ImageConfig config, Object tag, String key, int level) {
		super(config, tag, key, level);

		this.scheduler = scheduler;
	}

	@Override
	public final void run() {
		// While paused, the worker thread blocks here, so every queued task waits for resume().
		// The flag is read under the lock that resume() notifies with, so no wakeup is missed.
		synchronized (scheduler.lock)
		{
			if (!scheduler.resumed)
			{
				try
				{
					scheduler.lock.wait();
				}
				catch (InterruptedException e)
				{
				}
			}
		}

		if (scheduler.rangeIgnored
				|| (level <= scheduler.maxLevel && level >= scheduler.minLevel))
		{
			Bitmap bitmap = new BitmapFetcher(key, config).load();
			BitmapCache.getInstance().put(bitmap, key, config.width, config.height);
			scheduler.handler.post(new DeliverResultTask(scheduler, bitmap, tag, key));
		}

		// Set even when the level range skipped the load, so schedule() prunes the task and the
		// tag can be requested again.
		active = false;
	}
}
