/*
 * Starts at most one background load per key at a time. Running tasks stay in a list that the
 * shared finish listener shrinks as each one completes.
 */
package com.prinobex.lib.image;

import java.util.ArrayList;

public final class TaskQueue
{
	private ArrayList<BitmapLoadTask> tasks = null;
	final ArrayList<BitmapLoadTask> getTasks() {
		if (null == tasks) {
			tasks = new ArrayList<BitmapLoadTask>();
		}
		return tasks;
	}

	BitmapLoadTask.FinishListener finishListener = new QueueFinishListener(this);
	public final void startLoad(ImageConfig config, String key, BitmapCallback callback, Object tag) {
		ArrayList<BitmapLoadTask> tasks = getTasks();
		boolean needfetch = true;
		// While a task for the key is pending, a duplicate request is dropped along with its
		// callback and tag.
		for (BitmapLoadTask task : tasks) {
			if (task.key.equals(key)) {
				needfetch = false;
				break;
			}
		}

		if (needfetch) {
			BitmapLoadTask task = new BitmapLoadTask(key, callback, tag);
			task.setIconConfig(config);
			task.setOnFinishListener(finishListener);
			task.execute();

			tasks.add(task);
		}
	}
}
