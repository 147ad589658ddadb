/*
 * Adapts Android to IContextable: it hands out the application Context and runs Runnables on the
 * main thread through a Handler.
 */
package com.hp.smartmobile.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hp.smartmobile.IContextable;

public class AndroidContext implements IContextable {

	private Context mApplication;
	private Handler mHandler;	
	
	public AndroidContext(Context application){
		// Keeping the application context instead of the one passed in avoids holding an Activity
		// for the object's lifetime.
		mApplication = application.getApplicationContext();
		mHandler = new Handler(Looper.getMainLooper());
	}
	
	@Override
	public Object getRawContext() {
		return mApplication;
	}

	@Override
	public void runOnUIThread(Runnable runnable) {
		// Posting queues the runnable even when called on the main thread, so it runs later, never
		// inline.
		mHandler.post(runnable);
	}

	@Override
	public void runOnUIThreadDelayed(Runnable runnable, int delayMillis) {
		mHandler.postDelayed(runnable, delayMillis);
	}
}
