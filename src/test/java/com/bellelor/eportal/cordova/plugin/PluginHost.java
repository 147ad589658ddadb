/*
 * Starts MainActivity under Robolectric and takes the PluginManager of its web view, so tests can
 * run a plugin action by name and wait for its answer.
 */
package com.bellelor.eportal.cordova.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bellelor.eportal.MainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/** Test helper: runs plugins by their config.xml name through the started MainActivity's PluginManager. */
class PluginHost {
	final CordovaActivity activity;
	final PluginManager plugins;

	PluginHost() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Field f = CordovaActivity.class.getDeclaredField("appView");
		f.setAccessible(true);
		plugins = ((CordovaWebView) f.get(activity)).getPluginManager();
	}

	/** Calls service.action with the JSON args and waits (up to 5 s) for the first result. */
	PluginResult call(String service, String action, String args) throws Exception {
		final PluginResult[] got = new PluginResult[1];
		// Only the first result is kept, under a lock, because a plugin may answer from another
		// thread; any later results are ignored.
		CallbackContext cb = new CallbackContext("cb", null) {
			@Override
			public void sendPluginResult(PluginResult r) {
				synchronized (got) {
					if (got[0] == null) got[0] = r;
				}
			}
		};
		plugins.getPlugin(service).execute(action, new JSONArray(args), cb);
		// 500 passes of 10 ms give about 5 s. A null return means no answer came, and callers that
		// read it then fail.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (got) {
				if (got[0] != null) return got[0];
			}
			Thread.sleep(10);
		}
		return null;
	}
}
