// Plain stand-in for the Webtrends analytics SDK (no registry serves it): the Application base
// class the portal's application extends. It only logs its start.
package com.webtrends.mobile.android;

import android.app.Application;
import android.util.Log;

public class WebtrendsApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("Webtrends", "application created: " + getPackageName());
	}
}
