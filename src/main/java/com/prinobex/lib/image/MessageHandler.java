/*
 * Forwards each message's what code, on the looper thread, to the owning WorkerThread's
 * onReceiveMessage, which does nothing unless overridden.
 */
package com.prinobex.lib.image;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler
{

	final WorkerThread.LooperThread	owner;
	MessageHandler ( WorkerThread.LooperThread thread )
	{
		owner = thread;
	}
	
	@Override
	public final void handleMessage(Message message)
	{
		owner.outer.onReceiveMessage ( message.what );
	}
}
