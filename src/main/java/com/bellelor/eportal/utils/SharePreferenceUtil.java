/*
 * Opens the app-private SharedPreferences file of the given name.
 */
package com.bellelor.eportal.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {

	/**
	 * The app's private preferences file of that name.
	 */
	public static SharedPreferences getSharedPreferences(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
