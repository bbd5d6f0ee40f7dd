package com.alvolor.sharedlibs.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

//	Use this to run Handlers with a looper. Note: Make sure to quit the thread if using a repeating delay
//	handler to avoid leaks
public class KaHandlerThread extends HandlerThread implements Handler.Callback {

	Handler handler;

	public KaHandlerThread(String name) {
		super(name);
		// Starting in the constructor means getLooper has a running looper by the time doRunnable
		// needs it.
		this.start();
	}

	public void doRunnable(Runnable runnable) {
		if(handler == null) {
			handler = new Handler(this.getLooper(), this);
		}
		Message m = handler.obtainMessage(0, runnable);
		handler.sendMessage(m);
	}

	/**
	 * Every message's obj is cast to Runnable, so only messages from doRunnable belong on this
	 * handler. They run on this thread in the order they were sent.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		Runnable r = (Runnable)msg.obj;
		r.run();
		return true;
	}
}
