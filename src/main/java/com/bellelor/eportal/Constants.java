/*
 * Device model and OS release string, read once when the class loads.
 */
package com.bellelor.eportal;

import android.os.Build;

public class Constants {
	public static final String DEVICE_MODEL = Build.MODEL;
	public static final String DEVICE_OS_VERSION = Build.VERSION.RELEASE;
}
