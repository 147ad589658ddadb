/*
 * Wraps a code, a message and a content in one JSONObject. A null content is stored as
 * JSONObject.NULL, so the content key is still present, whereas put with a null message removes
 * the message key.
 */
package com.hp.smartmobile.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a plugin answer with its own message: {result, message, content}, the shape of
 * ClientResult.
 */
public class SocialJsonUtil {

	public static JSONObject toJSONObject(Context context, int code, String message, Object content) {
		JSONObject json = new JSONObject();
		try {
			json.put("result", code);
			json.put("message", message);
			json.put("content", content == null ? JSONObject.NULL : content);
		} catch (JSONException e) {
			// only thrown for non-finite numbers, which no caller passes
		}
		return json;
	}
}
