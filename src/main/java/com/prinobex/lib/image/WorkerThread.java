/*
 * Runs a background thread with its own Looper. Callers post work through its handler, and plain
 * messages go to onReceiveMessage on that thread. startWorker must run before getHandler or
 * sendMessage, because both wait for the handler to exist.
 */
package com.prinobex.lib.image;

import android.os.Handler;
import android.os.Looper;

public class WorkerThread
{

	private LooperThread thread = new LooperThread();
	
	/**
	 * Waits, once the worker is started, until the looper thread has created its handler.
	 */
	public final Handler getHandler()
	{
        return thread.getHandler();
    }
	
    public final void startWorker() {
        thread.start();
    }

    public final void sendMessage(int what) {
        thread.getHandler().sendEmptyMessage(what);
    }

    public void onReceiveMessage ( int what )
    {
    }
    
	final class LooperThread extends Thread
	{

	    final WorkerThread outer = WorkerThread.this;

	    private Handler handler;

	    @Override
	    public final void run()
		{
	        Looper.prepare();
	        // The handler is created and announced under the same monitor that getHandler waits
	        // on, so a waiting caller wakes as soon as the handler exists.
	        synchronized (this) {
	            handler = new MessageHandler(this);
	            notifyAll();
	        }
	        Looper.loop();
	    }

	    final synchronized Handler getHandler()
		{
	        while (handler == null) {
	            try {
	                wait();
	            } catch (InterruptedException e) {
	                return null;
	            }
	        }
	        return handler;
	    }
	}
}
