/*
 * Forwards each request to the wrapped client. shutdown closes the client's connection manager,
 * after which the client can no longer execute requests.
 */
package com.hp.smartmobile.net;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Wraps the HttpClient that Utils.getHttpClient builds.
 */
public class HttpClientProxy {

	private HttpClient mHttpClient;

	public HttpClientProxy(HttpClient httpClient, Context context) {
		mHttpClient = httpClient;
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return mHttpClient.execute(request);
	}

	public void shutdown() {
		mHttpClient.getConnectionManager().shutdown();
	}
}
