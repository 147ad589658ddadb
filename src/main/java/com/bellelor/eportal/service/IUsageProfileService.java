/*
 * Contract for a single running usage session: begun with the user, app and device ids, then ended
 * to get its JSON.
 */
package com.bellelor.eportal.service;

import android.os.RemoteException;

public interface IUsageProfileService {

	/**
	 * Starts tracking a usage session, replacing one not yet ended.
	 */
	void beginTrack(String userId, String mobiletId, String deviceId,
			String appVersion, String containerVersion) throws RemoteException;

	/**
	 * Ends the session and returns its JSON, or an empty string when none was begun.
	 */
	String endTrack() throws RemoteException;
}
