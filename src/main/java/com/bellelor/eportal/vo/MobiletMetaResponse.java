/*
 * Gson target of a status, an error code and message, and the two container URLs.
 */
package com.bellelor.eportal.vo;

/**
 * The server's answer to mobiletMetaByServer, read by Gson.
 */
public class MobiletMetaResponse {
	public String status;
	public String errorCode;
	public String errorMessage;
	/**
	 * Data is built up front, so when the JSON leaves it out, reads of its URLs give null rather
	 * than failing.
	 */
	public Data data = new Data();

	public static class Data {
		/**
		 * Gson matches this JSON key exactly as spelled.
		 */
		public String resouceContainerUrl;
		public String apkContainerUrl;
	}
}
