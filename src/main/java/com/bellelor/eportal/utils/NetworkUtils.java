/*
 * Reports the active network's ConnectivityManager type constant, or -1 when nothing is connected.
 */
package com.bellelor.eportal.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/**
	 * The ConnectivityManager type (TYPE_WIFI, TYPE_MOBILE, ...) of the active network, or -1
	 * when no network is connected.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated like no active network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}
}
