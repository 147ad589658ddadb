/*
 * Lets framework code such as SmartMobile post work to the UI thread, with the platform context
 * handed out only as a plain Object.
 */
package com.hp.smartmobile;

/**
 * The platform context the framework runs in: the raw context object and the UI thread.
 */
public interface IContextable {

	public Object getRawContext();

	public void runOnUIThread(Runnable runnable);

	public void runOnUIThreadDelayed(Runnable runnable, int delayMillis);
}
