// Plain stand-in for the Webtrends analytics SDK (no registry serves it): configures the data
// collector for a context; the collector then logs its events under that package name.
package com.webtrends.mobile.analytics;

import android.content.Context;
import android.util.Log;

public class WebtrendsConfigurator {

	public static void ConfigureDC(Context context) {
		WebtrendsDataCollector.getInstance().setSource(context.getPackageName());
		Log.i("Webtrends", "data collector configured for " + context.getPackageName());
	}
}
