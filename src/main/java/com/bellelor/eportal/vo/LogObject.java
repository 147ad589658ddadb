/*
 * Server log record built only through its two factories, each filling the shared ids and versions
 * plus its own group of fields.
 */
package com.bellelor.eportal.vo;

/**
 * A log record posted to the server as its Gson JSON: a user's log-on (newLogUser) or an error
 * report (newPostLog). Fields a kind does not use stay null and Gson leaves them out.
 */
public class LogObject {
	private String userId;
	private String mobiletId;
	private String deviceId;
	private String appVersion;
	private String containerVersion;

	private String os;
	private String deviceType;
	private String deviceModel;
	private String locale;
	private String osVersion;
	/**
	 * Boxed so that the fields of the other kind stay null; Gson skips null fields by default,
	 * where primitives would be sent as 0.
	 */
	private Integer screenX;
	private Integer screenY;
	private Integer dpi;
	private Double latitude;
	private Double longitude;

	private String errCode;
	private String errName;
	private String errMsg;
	private String errStack;

	private LogObject(String userId, String mobiletId, String deviceId,
			String appVersion, String containerVersion) {
		this.userId = userId;
		this.mobiletId = mobiletId;
		this.deviceId = deviceId;
		this.appVersion = appVersion;
		this.containerVersion = containerVersion;
	}

	public static LogObject newLogUser(String userId, String mobiletId,
			String deviceId, String appVersion, String containerVersion,
			String os, String deviceType, String deviceModel, String locale,
			String osVersion, int screenX, int screenY, int dpi,
			double latitude, double longitude) {
		// Log-on record: the device, screen and location fields are set, and the error fields stay
		// null.
		LogObject log = new LogObject(userId, mobiletId, deviceId, appVersion, containerVersion);
		log.os = os;
		log.deviceType = deviceType;
		log.deviceModel = deviceModel;
		log.locale = locale;
		log.osVersion = osVersion;
		log.screenX = screenX;
		log.screenY = screenY;
		log.dpi = dpi;
		log.latitude = latitude;
		log.longitude = longitude;
		return log;
	}

	public static LogObject newPostLog(String userId, String mobiletId,
			String deviceId, String appVersion, String containerVersion,
			String errCode, String errName, String errMsg, String errStack) {
		// Error record: only the four error fields are set beyond the shared ones.
		LogObject log = new LogObject(userId, mobiletId, deviceId, appVersion, containerVersion);
		log.errCode = errCode;
		log.errName = errName;
		log.errMsg = errMsg;
		log.errStack = errStack;
		return log;
	}
}
