/*
 * Sends a URL-encoded form over HttpURLConnection and reads the whole reply as UTF-8 text. Each
 * call builds, writes, reads and disconnects its own connection, so nothing is shared between
 * calls.
 */
package com.bellelor.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class ConnectionHelper {
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * Posts the parameters as an HTML form (UTF-8) and returns the response body. A status of 400
	 * or above throws IOException.
	 */
	public static String postDataServer(String url, Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// Joins the pairs with '&', so {a=1, b=x y} becomes a=1&b=x+y, in the map's iteration
			// order.
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		byte[] body = form.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body length is known up front, so it is sent with a fixed Content-Length.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// read returns -1 only at the end of the stream, so the loop copies the whole body in
			// chunks of up to 4096 bytes.
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			return bos.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
