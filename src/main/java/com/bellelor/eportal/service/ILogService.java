/*
 * Contract for handing a JSON log to the background poster.
 */
package com.bellelor.eportal.service;

import android.os.RemoteException;

public interface ILogService {

	/**
	 * Queues the log (a JSON string) for the server at destAddress; it is posted in the
	 * background and kept until the server accepts it.
	 */
	void postLog(String destAddress, String logJson) throws RemoteException;
}
