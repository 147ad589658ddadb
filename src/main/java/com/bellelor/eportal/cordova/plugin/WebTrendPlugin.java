/*
 * Forwards analytics events from JavaScript to WebtrendsDataCollector through a single pushEvent
 * action. doPushEvent reads a path, description, type, a flat customData object and a method
 * selector from the first argument. It then records a button click (method 1, the default) or a
 * custom event (method 2). JSON errors and rejected parameter values reach the callback as an
 * error string.
 */
package com.bellelor.eportal.cordova.plugin;

import com.hp.smartmobile.domain.ClientResult;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebTrends统计插件
 * 
 */
public class WebTrendPlugin extends CordovaPlugin {

	/**
	 * Logger name used by getLogger.
	 */
	private static final String TAG = "WebTrendPlugin";
	// 服务API调用Action
	private static final String ACTION_PUSH_EVENT = "pushEvent";
	// 事件入参Key
	private static final String KEY_EVENT_PATH = "eventPath";
	private static final String KEY_EVENT_DESC = "eventDesc";
	private static final String KEY_EVENT_TYPE = "eventType";
	// 自定义参数Key
	private static final String KEY_EVENT_CUSTOM_DATA = "customData";
	// 方法参数
	private static final String KEY_METHOD = "method";
	// 方法参数值
	private static final int METHOD_BUTTON_CLICK = 1;
	private static final int METHOD_CUSTOM_EVENT = 2;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if (ACTION_PUSH_EVENT.equalsIgnoreCase(action)) {
			return doPushEvent(args, callbackContext);
		} else {
			return super.execute(action, args, callbackContext);
		}
	}

	/**
	 * 调用pushEvent接口
	 * 
	 * @param args
	 *            调用参数
	 * @param callback
	 *            回调函数
	 * @return 始终返回true
	 */
	private boolean doPushEvent(JSONArray args, CallbackContext callback) {
		
		try {
			// 初始化数据
			JSONObject jsonObject = args.getJSONObject(0);
			if (null != jsonObject) {
				// Absent string fields default to empty strings rather than null.
				String eventPath = "";
				if (jsonObject.has(KEY_EVENT_PATH)) {
					eventPath = jsonObject.getString(KEY_EVENT_PATH);
				}
				String eventDesc = "";
				if (jsonObject.has(KEY_EVENT_DESC)) {
					eventDesc = jsonObject.getString(KEY_EVENT_DESC);
				}
				String eventType = "";
				if (jsonObject.has(KEY_EVENT_TYPE)) {
					eventType = jsonObject.getString(KEY_EVENT_TYPE);
				}
				Map<String, String> customData = null;
				if (jsonObject.has(KEY_EVENT_CUSTOM_DATA)) {
					JSONObject customDataObj = jsonObject
							.getJSONObject(KEY_EVENT_CUSTOM_DATA);
					// Only a non-empty customData produces a map; if it is absent or empty,
					// customData stays null and neither event branch records or replies.
					if (null != customDataObj && customDataObj.length() > 0) {
						customData = new HashMap<String, String>();
						Iterator<String> keys = customDataObj.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							// getString turns non-string values into text, so a number 5 is stored
							// as "5".
							String value = customDataObj.getString(key);
							customData.put(key, value);
						}
					}
				}
				// Without a method key the event is a button click; getInt throws if the value
				// cannot be read as a number.
				int method = METHOD_BUTTON_CLICK;
				if (jsonObject.has(KEY_METHOD)) {
					method = jsonObject.getInt(KEY_METHOD);
				}
				// 打印日志
				getLogger().debug(
						"doPushEvent:eventPath = " + eventPath
								+ ", eventDesc = " + eventDesc
								+ ", eventType = " + eventType
								+ ", customData = " + customData
								+ ", method = " + method);

				// 调用WebtrendsDataCollector接口
				if (METHOD_BUTTON_CLICK == method) {
					if (null != customData) {
						// A button click passes eventType, which the custom-event call below does
						// not take.
						WebtrendsDataCollector.getInstance().onButtonClick(
								eventPath, eventDesc, eventType, customData);
						// Both branches reply OK with a code-0 ClientResult only after the
						// collector accepts the event.
						ClientResult result = ClientResult.generateClientResult(
								cordova.getActivity(), 0, null);
						callback.sendPluginResult(new PluginResult(
								PluginResult.Status.OK, result.toJSONObject()));
					}
				} else if (METHOD_CUSTOM_EVENT == method) {
					if (null != customData) {
						WebtrendsDataCollector.getInstance().onCustomEvent(
								eventPath, eventDesc, customData);
						ClientResult result = ClientResult.generateClientResult(
								cordova.getActivity(), 0, null);
						callback.sendPluginResult(new PluginResult(
								PluginResult.Status.OK, result.toJSONObject()));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callback.error(e.toString());
		} catch (IllegalWebtrendsParameterValueException e) {
			e.printStackTrace();
			callback.error(e.toString());
		}
		
		
		return true;
	}

	/**
	 * 获取Logger
	 * 
	 * @return 本插件的Logger
	 */
	private static Logger getLogger() {
		return Logger.getLogger(TAG);
	}

}
