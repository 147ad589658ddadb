/*
 * Holds the context and the initialization listener that every service shares. A subclass that
 * overrides onCreate for start-up work must call onReady or onFail on the listener itself, because
 * only the default onCreate reports readiness. onDestroy and onExternalActivityResult do nothing
 * unless overridden.
 */
package com.hp.smartmobile.service;

import android.content.Intent;

import com.hp.smartmobile.IContextable;
import com.hp.smartmobile.domain.Status;

/**
 * Base of every service the locator holds. The locator sets the initialization listener and
 * calls onCreate, on a background thread; a service reports to that listener when it is ready,
 * which the default onCreate does at once.
 */
public abstract class SmartMobileService {

	/**
	 * Kept for the service's whole lifetime; subclasses reach it through getContext, for example
	 * to get the raw Android context.
	 */
	private IContextable mContext;
	private OnStatusChangeListener mInitializationListener;

	public SmartMobileService(IContextable context) {
		mContext = context;
	}

	public IContextable getContext() {
		return mContext;
	}

	public void setInitializationListener(OnStatusChangeListener listener) {
		mInitializationListener = listener;
	}

	/**
	 * A subclass that overrides onCreate uses this to report onReady or onFail once its work is
	 * done.
	 */
	protected OnStatusChangeListener getInitializtionListener() {
		return mInitializationListener;
	}

	protected void onCreate() {
		OnStatusChangeListener listener = getInitializtionListener();
		// The listener may not be set, for example when a service is created outside the locator,
		// so onCreate then reports nothing.
		if (listener != null) {
			listener.onReady(this);
		}
	}

	protected void onDestroy() {
	}

	/**
	 * Receives the result of an activity ServiceAgentAct started for this service.
	 */
	protected void onExternalActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public interface OnStatusChangeListener {

		public void onStatusChange(Status status);

		/**
		 * A service is ready; the load as a whole ends with onReady(null).
		 */
		public void onReady(SmartMobileService service);

		public void onFail(Exception exception);
	}
}
