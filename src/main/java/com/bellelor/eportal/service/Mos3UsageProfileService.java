/*
 * Keeps at most one open session in mTrack. beginTrack overwrites it, and endTrack takes it out,
 * stamps the end time and serializes it. Both methods are synchronized, so a begin and an end
 * cannot interleave.
 */
package com.bellelor.eportal.service;

import com.google.gson.Gson;
import com.hp.smartmobile.IContextable;
import com.hp.smartmobile.service.SmartMobileService;

/**
 * Tracks one usage session at a time (MainActivity: begun on resume, ended on pause).
 */
public class Mos3UsageProfileService extends SmartMobileService implements IUsageProfileService {

	/**
	 * Null when no session is open.
	 */
	private Track mTrack;

	public Mos3UsageProfileService(IContextable context) {
		super(context);
	}

	@Override
	public synchronized void beginTrack(String userId, String mobiletId, String deviceId,
			String appVersion, String containerVersion) {
		Track track = new Track();
		track.userId = userId;
		track.mobiletId = mobiletId;
		track.deviceId = deviceId;
		track.appVersion = appVersion;
		track.containerVersion = containerVersion;
		track.beginTime = System.currentTimeMillis();
		mTrack = track;
	}

	@Override
	public synchronized String endTrack() {
		if (mTrack == null) {
			return "";
		}
		Track track = mTrack;
		// Cleared before the JSON is built, so a second endTrack returns "".
		mTrack = null;
		track.endTime = System.currentTimeMillis();
		// Wall-clock milliseconds, e.g. begin 1000 and end 61000 give 60000.
		track.duration = track.endTime - track.beginTime;
		return new Gson().toJson(track);
	}

	/**
	 * Gson writes these field names as the JSON keys.
	 */
	private static class Track {
		String userId;
		String mobiletId;
		String deviceId;
		String appVersion;
		String containerVersion;
		long beginTime;
		long endTime;
		long duration;
	}
}
