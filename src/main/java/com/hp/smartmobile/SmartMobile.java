/*
 * A process-wide singleton holds what init hands it and starts the service load on the first
 * listener registration. mLoading and mReady, guarded by the instance lock, make the load run
 * once. Listeners that arrive during the load queue in mListeners, and those that arrive after it
 * get onReady straight away. The instance is itself the locator's listener and fans each callback
 * out to a copy of the queue, posting every call to the UI thread. destroy tears down the services
 * and the database helper and resets the flags, so init can start over.
 */
package com.hp.smartmobile;

import com.hp.smartmobile.config.SmartMobileSettings;
import com.hp.smartmobile.domain.Status;
import com.hp.smartmobile.persistance.SMSQLiteOpenHelper;
import com.hp.smartmobile.service.SmartMobileService;
import com.hp.smartmobile.service.SmartMobileService.OnStatusChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The framework's entry point: the context, settings and service locator given to init, the app
 * database, and the loading of the services, which happens once; every listener registered hears
 * the load's status, ready and fail calls on the UI thread.
 */
public class SmartMobile implements OnStatusChangeListener {

	private static final String TAG = "SmartMobile";
	private static final String DB_NAME = "smartmobile.db";
	private static final int DB_VERSION = 1;

	private static SmartMobile sInstance;

	private IContextable mContext;
	private SmartMobileSettings mSettings;
	private IServiceLocator mServiceLocator;
	private SMSQLiteOpenHelper mDbHelper;
	private TextViewOutput mStandardOutput;
	/**
	 * Listeners waiting for the current load. The list is emptied when the load reports ready, and
	 * also by init and destroy.
	 */
	private List<OnStatusChangeListener> mListeners = new ArrayList<OnStatusChangeListener>();
	/**
	 * True from the registration that starts the load until onReady, and read and written under
	 * the instance lock.
	 */
	private boolean mLoading;
	private boolean mReady;

	public static synchronized SmartMobile singleton() {
		if (sInstance == null) {
			sInstance = new SmartMobile();
		}
		return sInstance;
	}

	private static Logger getLogger() {
		return Logger.getLogger(TAG);
	}

	public synchronized void init(IContextable context, SmartMobileSettings settings, IServiceLocator locator) {
		mContext = context;
		mSettings = settings;
		mServiceLocator = locator;
		// Clears the load state, so the next registration after a second init loads the services
		// again.
		mDbHelper = null;
		mLoading = false;
		mReady = false;
		mListeners.clear();
	}

	public IServiceLocator getServiceLocator() {
		return mServiceLocator;
	}

	public SmartMobileSettings getSmartMobileSettings() {
		return mSettings;
	}

	/**
	 * Created on the first call with the context given to init, so init must come first. The same
	 * helper is returned until destroy.
	 */
	public synchronized SMSQLiteOpenHelper getSMSQLiteOpenHelper() {
		if (mDbHelper == null) {
			mDbHelper = new SMSQLiteOpenHelper(mContext, DB_NAME, DB_VERSION);
		}
		return mDbHelper;
	}

	/**
	 * The first call loads the services; later calls join the load, or hear onReady at once when
	 * it is over.
	 */
	public void registerInitializationListener(final OnStatusChangeListener listener) {
		// The choice is made under the lock, but loadServices is called outside it. A callback
		// delivered from another thread during loadServices is therefore not held up by this
		// method.
		boolean load = false;
		synchronized (this) {
			// Late registrations receive onReady with null, not the service the load reported.
			if (mReady) {
				mContext.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						listener.onReady(null);
					}
				});
				return;
			}
			mListeners.add(listener);
			// Only the caller that sets mLoading starts the load. A caller that arrives during the
			// load only joins the queue.
			if (!mLoading) {
				mLoading = true;
				load = true;
			}
		}
		if (load) {
			mServiceLocator.loadServices(this);
		}
	}

	/**
	 * Copies under the lock, so the callbacks walk a fixed list while registrations may still add
	 * to the original.
	 */
	private synchronized List<OnStatusChangeListener> listeners() {
		return new ArrayList<OnStatusChangeListener>(mListeners);
	}

	@Override
	public void onStatusChange(final Status status) {
		for (final OnStatusChangeListener listener : listeners()) {
			mContext.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					listener.onStatusChange(status);
				}
			});
		}
	}

	@Override
	public void onReady(final SmartMobileService service) {
		List<OnStatusChangeListener> listeners;
		synchronized (this) {
			mReady = true;
			mLoading = false;
			// The queue is emptied in the same locked step that sets mReady. A listener cannot be
			// added after the copy and then miss onReady, because later callers take the mReady
			// branch.
			listeners = new ArrayList<OnStatusChangeListener>(mListeners);
			mListeners.clear();
		}
		for (final OnStatusChangeListener listener : listeners) {
			mContext.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					listener.onReady(service);
				}
			});
		}
	}

	@Override
	public void onFail(final Exception exception) {
		// Unlike onReady, this leaves the listeners queued and the flags unchanged.
		for (final OnStatusChangeListener listener : listeners()) {
			mContext.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					listener.onFail(exception);
				}
			});
		}
	}

	public void setStandardOutput(TextViewOutput output) {
		mStandardOutput = output;
	}

	/**
	 * Prints a line on the standard output, on the UI thread; without one the line is logged.
	 */
	public void println(final String line) {
		// Reads the field once, so a later setStandardOutput(null) cannot change which output the
		// posted task uses.
		final TextViewOutput output = mStandardOutput;
		if (output == null || mContext == null) {
			getLogger().info(line);
			return;
		}
		mContext.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				output.println(line);
			}
		});
	}

	/**
	 * Also resets the load flags, so a later registration after a new init starts a fresh load.
	 */
	public synchronized void destroy() {
		if (mServiceLocator != null) {
			mServiceLocator.destroyServices();
		}
		if (mDbHelper != null) {
			mDbHelper.close();
			mDbHelper = null;
		}
		mStandardOutput = null;
		mListeners.clear();
		mLoading = false;
		mReady = false;
	}
}
