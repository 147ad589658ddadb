// Plain stand-in for the JPush push SDK (no registry serves it): no push service, it only logs
// the calls the app makes.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

	private static final String TAG = "JPush";

	public static void init(Context context) {
		Log.i(TAG, "init " + context.getPackageName());
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getSimpleName());
	}
}
