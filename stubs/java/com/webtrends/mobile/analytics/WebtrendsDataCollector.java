// Plain stand-in for the Webtrends analytics SDK (no registry serves it): the data collector logs
// each event with android.util.Log (tag "Webtrends") instead of sending it.
package com.webtrends.mobile.analytics;

import android.util.Log;

import java.util.Map;

public class WebtrendsDataCollector {

	private static final WebtrendsDataCollector instance = new WebtrendsDataCollector();

	private String source = "";

	public static WebtrendsDataCollector getInstance() {
		return instance;
	}

	void setSource(String source) {
		this.source = source;
	}

	public void onButtonClick(String eventPath, String eventDesc, String eventType,
			Map<String, String> customData) throws IllegalWebtrendsParameterValueException {
		log("buttonClick", eventPath, eventDesc, eventType, customData);
	}

	public void onCustomEvent(String eventPath, String eventDesc, Map<String, String> customData)
			throws IllegalWebtrendsParameterValueException {
		log("customEvent", eventPath, eventDesc, "", customData);
	}

	private void log(String kind, String eventPath, String eventDesc, String eventType,
			Map<String, String> customData) throws IllegalWebtrendsParameterValueException {
		if (eventPath == null || eventDesc == null || eventType == null || customData == null) {
			throw new IllegalWebtrendsParameterValueException(kind + ": null parameter value");
		}
		Log.i("Webtrends", source + " " + kind + " path=" + eventPath + " desc=" + eventDesc
				+ " type=" + eventType + " data=" + customData);
	}
}
