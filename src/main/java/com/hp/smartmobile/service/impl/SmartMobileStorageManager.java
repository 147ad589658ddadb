/*
 * Stores string properties by key in a private SharedPreferences file named PREFS_NAME, which is
 * fetched from the raw Android context on every call.
 */
package com.hp.smartmobile.service.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.hp.smartmobile.IContextable;
import com.hp.smartmobile.service.IStorageManager;
import com.hp.smartmobile.service.SmartMobileService;

/**
 * Keeps the properties in the app's shared preferences, so they survive a restart.
 */
public class SmartMobileStorageManager extends SmartMobileService implements IStorageManager {

	private static final String PREFS_NAME = "smartmobile_storage";

	public SmartMobileStorageManager(IContextable context) {
		super(context);
	}

	private SharedPreferences getPreferences() {
		Context context = (Context) getContext().getRawContext();
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public String getProperty(String key) {
		// Returns null for a key that was never set.
		return getPreferences().getString(key, null);
	}

	@Override
	public void setProperty(String key, String value) {
		// commit writes synchronously before it returns, so a following getProperty sees the
		// value; the write runs on the caller's thread.
		getPreferences().edit().putString(key, value).commit();
	}
}
