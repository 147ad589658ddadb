/*
 * Wraps a single JSON POST through the SmartMobile HTTP client. The name serves only as a label in
 * log lines, the data is optional, and execute blocks its caller until the response or an error.
 */
package com.bellelor.eportal.utils;

import android.content.Context;

import com.hp.smartmobile.Utils;
import com.hp.smartmobile.net.HttpClientProxy;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

/**
 * One POST of a JSON string to a URL, run in the caller's thread.
 */
public class RawHttpPostTask {
	private static final String TAG = "RawHttpPostTask";

	private String name;
	private String url;
	private String data;

	public RawHttpPostTask(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setData(String data) {
		this.data = data;
	}

	/**
	 * Returns the response body, or null when the request fails or the server answers with an
	 * error status.
	 */
	public String execute(Context context) {
		// A new client for every call, shut down in finally whatever the outcome.
		HttpClientProxy client = Utils.getHttpClient(context);
		try {
			HttpPost post = new HttpPost(url);
			// With no data set, the POST goes out with no body.
			if (data != null) {
				StringEntity entity = new StringEntity(data, "UTF-8");
				entity.setContentType("application/json; charset=UTF-8");
				post.setEntity(entity);
			}
			HttpResponse response = client.execute(post);
			// The body is read before the status is checked, so the entity is consumed even when
			// null is returned.
			String body = response.getEntity() == null ? null
					: EntityUtils.toString(response.getEntity(), "UTF-8");
			// Statuses of 300 and above count as failure, e.g. a 302 returns null.
			if (response.getStatusLine().getStatusCode() >= 300) {
				Logger.getLogger(TAG).warn(name + ": HTTP " + response.getStatusLine().getStatusCode());
				return null;
			}
			return body;
		} catch (Exception e) {
			Logger.getLogger(TAG).warn(name + " failed: " + e, e);
			return null;
		} finally {
			client.shutdown();
		}
	}
}
