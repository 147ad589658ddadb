/*
 * Converts pixels to dip by the display density, rounding to the nearest value: 75 px at density
 * 1.5 gives 50.
 */
package com.hp.smartmobile.utils;

import android.content.Context;

public class DeviceUtil {

	/**
	 * Pixels to density-independent pixels, rounded.
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
