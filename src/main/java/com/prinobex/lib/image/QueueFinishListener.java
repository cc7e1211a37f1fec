/*
 * Removes a finished task from its queue by key, so that key can be loaded again. It stops at the
 * first match, which also avoids continuing to iterate over a modified list.
 */
package com.prinobex.lib.image;

import java.util.ArrayList;

final class QueueFinishListener implements BitmapLoadTask.FinishListener
{

	final TaskQueue queue;

	QueueFinishListener ( TaskQueue queue )
	{
		this.queue = queue;
	}

	@Override
	public final void onFinish(String key) {
		ArrayList<BitmapLoadTask> tasks = queue.getTasks();
		for (BitmapLoadTask task : tasks) {
			if (task.key != null && task.key.equals(key)) {
				tasks.remove(task);
				break;
			}
		}
	}
}
