/*
 * Built only through generateClientResult, which looks up the message by resource name.
 * toJSONObject turns it into the JSON object a plugin sends back, as SMFileTransfer does.
 */
package com.hp.smartmobile.domain;

import android.content.Context;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer a plugin gives the page: {result, message, content}. The message is the string
 * resource smart_mobile_plugin_result_<code> (a minus sign written as a trailing "_").
 */
public class ClientResult {

	private int result;
	private String message;
	private Object content;

	public static ClientResult generateClientResult(Context context, int code, Object content) {
		ClientResult cr = new ClientResult();
		cr.result = code;
		cr.content = content;
		// Example: code 0 looks up smart_mobile_plugin_result_0, and code -1 looks up
		// smart_mobile_plugin_result_1_.
		String name = "smart_mobile_plugin_result_" + (code < 0 ? -code + "_" : String.valueOf(code));
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		// getIdentifier returns 0 when no such resource exists, and the message is then empty.
		cr.message = id != 0 ? context.getString(id) : "";
		return cr;
	}

	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("result", result);
			json.put("message", message);
			Object value = content;
			// Maps and collections are wrapped as a JSON object or array so they nest as JSON. A
			// null content becomes JSON null, so the key is still present.
			if (value instanceof Map) {
				value = new JSONObject((Map<?, ?>) value);
			} else if (value instanceof Collection) {
				value = new JSONArray((Collection<?>) value);
			}
			json.put("content", value == null ? JSONObject.NULL : value);
		} catch (JSONException e) {
			// only thrown for non-finite numbers, which no caller passes
		}
		return json;
	}
}
