/*
 * Registry of named services that also creates them on a background thread and reports progress to
 * one load listener. The locator registers itself as each service's initialization listener, so
 * status, ready and fail calls from the services come back here and are passed on. Once ready
 * calls match the number of registered services, the load listener gets a single onReady(null) and
 * is then dropped.
 */
package com.hp.smartmobile.service;

import com.hp.smartmobile.IServiceLocator;
import com.hp.smartmobile.domain.Status;
import com.hp.smartmobile.service.SmartMobileService.OnStatusChangeListener;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class DefaultServiceLocator implements IServiceLocator, OnStatusChangeListener{

	/**
	 * A LinkedHashMap keeps registration order, so services are created and destroyed in that
	 * order.
	 */
	private LinkedHashMap<String, SmartMobileService> mServices = new LinkedHashMap<String, SmartMobileService>();
	private OnStatusChangeListener mLoadServicesListener;
	/**
	 * Counts onReady calls in the current load; it is reset by loadServices.
	 */
	private int mReadyServiceCount;
	
	@Override
	public synchronized SmartMobileService lookupService(String name) {
		return mServices.get(name);
	}

	@Override
	public synchronized void registerService(String name, SmartMobileService service) {
		mServices.put(name, service);
	}

	@Override
	public synchronized void unRegisterService(String name) {
		mServices.remove(name);
	}

	@Override
	public synchronized void loadServices(OnStatusChangeListener listener) {
		mLoadServicesListener = listener;
		mReadyServiceCount = 0;
		// With no services no onReady arrives, so the load is over at once.
		if (mServices.isEmpty()) {
			mLoadServicesListener = null;
			listener.onReady(null);
			return;
		}
		
		// Creation runs off the calling thread, so loadServices returns before any service's
		// onCreate has run.
		new Thread(new Runnable(){
			@Override
			public void run() {				
				Set<String> serviceSet = mServices.keySet();
				for (Iterator<String> it = serviceSet.iterator(); it.hasNext();) {
					String key = it.next();
					SmartMobileService service = mServices.get(key);					
					// Each service is wired to this locator before onCreate, so a service that
					// becomes ready during onCreate still reports here.
					service.setInitializationListener(DefaultServiceLocator.this);
					Status status = new Status();
					status.setMessage("Create " + key + " service.");
					onStatusChange(status);
					service.onCreate();
				}
			}
		}).start();
	}

	@Override
	public synchronized void destroyServices() {
		// Services stay registered after onDestroy; the map is not cleared.
		for (Iterator<SmartMobileService> it = mServices.values().iterator(); it.hasNext();) {
			SmartMobileService service = it.next();
			service.onDestroy();
		}
	}

	@Override
	public synchronized void onStatusChange(Status status) {
		// Status messages are dropped when no load is in progress or after the load has finished.
		if (mLoadServicesListener != null)
			mLoadServicesListener.onStatusChange(status);
	}

	@Override
	public synchronized void onReady(SmartMobileService service) {
		// The service is matched by identity to find its name for the status message; an unknown
		// service sends no message but still counts.
		Set<String> serviceSet = mServices.keySet();
		for (Iterator<String> it = serviceSet.iterator(); it.hasNext();) {
			String key = it.next();
			SmartMobileService svr = mServices.get(key);
			if (svr == service) {				
				Status status = new Status();
				status.setMessage(key + " is ready.");
				onStatusChange(status);
				break;
			}
		}
		
		// Every call counts, so one service reporting twice counts twice. Example: with three
		// services, the third call makes the count 3, equal to the size, and the listener fires.
		mReadyServiceCount++;
		if (mReadyServiceCount == mServices.size() && mLoadServicesListener != null) {
			OnStatusChangeListener lis = mLoadServicesListener;
			// Clearing the field before the call keeps later onReady calls from notifying the
			// listener again.
			mLoadServicesListener = null;
			lis.onReady(null);
		}
	}

	@Override
	public synchronized void onFail(Exception exception) {
		// A failure is passed on but does not end the load; the listener stays set.
		if (mLoadServicesListener != null) {
			mLoadServicesListener.onFail(exception);
		}
	}
}
