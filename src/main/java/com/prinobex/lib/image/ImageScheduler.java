/*
 * Queues loads on one worker thread started in the constructor and posts results to the thread
 * that built the scheduler, which needs a Looper for its Handler. While paused, the worker blocks
 * before each task until resume(). Pausing also turns the level-range check on, so tasks outside
 * the range are skipped until the range is ignored again.
 */
package com.prinobex.lib.image;

import android.os.Handler;

import java.util.Vector;

public final class ImageScheduler
{

	Object lock = new Object();
	
	boolean resumed = true;
	
	private Vector<LoadTask> tasks = null;
	WorkerThread thread;
	
	boolean rangeIgnored = true;
	
	int minLevel = 0;
	
	int maxLevel = 0;
	
	BitmapCallback listener = null;
	
	final Handler handler = new Handler();
	
	public ImageScheduler ( )
	{
		tasks = new Vector<LoadTask> ( );
		thread = new WorkerThread();
		thread.startWorker();
	}
	
	public final void setLevelRange(int min, int max) {
		if (min <= max) {
			minLevel = min;
			maxLevel = max;
		}
	}
	
	public final void setListener(BitmapCallback listener) {
		this.listener = listener;
	}
	
	public final void pause() {
		resumed = false;
		rangeIgnored = false;
	}
	
	public final void resume()
	{
		resumed = true;
		
		synchronized ( lock )
		{
			lock.notifyAll();
		}
	}
	
	public final void schedule (ImageConfig config, String key, int level, Object tag) {
		boolean add = false;
		
		LoadTask find = null;
		// The scan runs backward so finished tasks can be removed during it; an active task with
		// an equal tag means the request is already queued, and nothing is added.
		int i = tasks.size() - 1;
		for ( ; i >= 0 ; i-- )
		{
			LoadTask task = tasks.get(i);
			if ( task.active == false )
			{
				tasks.remove(task);
			}
			else if ( task.matchesTag ( tag ) )
			{
				find = task;
				break;
			}
		}
		if ( tasks.size() <= 0 )
			tasks.clear();
		
		if ( find == null )
		{
			find = new ScheduledLoadTask ( this, config, tag, key, level );
			add = true;
		}
		
		if ( add )
		{
			tasks.add(find);
			
			thread.getHandler().post(find);
		}	
	}
	
	public final void cancelAll()
	{
		Handler handler = thread.getHandler();
		if (tasks != null)
		{
			for (Runnable task : tasks)
			{
				// Only pending posts are removed; a task already running on the worker still
				// finishes and delivers its result.
				handler.removeCallbacks(task);
			}
			
 			tasks.clear();
		}
		rangeIgnored = true;
	}
	
	public final void ignoreRange()
	{
		rangeIgnored = true;
	}
}
