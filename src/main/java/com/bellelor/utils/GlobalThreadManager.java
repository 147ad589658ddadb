/*
 * runInThreadPool hands work to one cached pool shared by the whole process. The two runInUiThread
 * methods post to a Handler on the main looper, which init creates.
 */
package com.bellelor.utils;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared background thread pool and its hand-off to the UI thread. init runs once,
 * from the Application.
 */
public class GlobalThreadManager {
	/**
	 * A cached pool reuses idle threads and adds a thread for each task that finds none free, so
	 * the number of concurrent tasks has no cap.
	 */
	private static final ExecutorService sThreadPool = Executors.newCachedThreadPool();
	/**
	 * Null until init runs, so the UI methods need init to come first.
	 */
	private static Handler sUiHandler;

	public static void init(Context context) {
		sUiHandler = new Handler(context.getMainLooper());
	}

	public static void runInThreadPool(Runnable runnable) {
		sThreadPool.execute(runnable);
	}

	public static void runInUiThread(Runnable runnable) {
		sUiHandler.post(runnable);
	}

	public static void runInUiThreadDelayed(Runnable runnable, long delayMillis) {
		sUiHandler.postDelayed(runnable, delayMillis);
	}
}
