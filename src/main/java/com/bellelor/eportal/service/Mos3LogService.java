/*
 * ILogService implementation that passes each log to the AsynLogUser singleton of the raw Android
 * context. The AsynLogUser instance does the queueing and posting.
 */
package com.bellelor.eportal.service;

import android.content.Context;
import android.os.RemoteException;

import com.hp.smartmobile.IContextable;
import com.hp.smartmobile.service.SmartMobileService;
import com.bellelor.eportal.AsynLogUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Mos3LogService extends SmartMobileService implements ILogService {

	public Mos3LogService(IContextable context) {
		super(context);
	}

	/**
	 * AsynLogUser stores logs URL-encoded, so the JSON is encoded here.
	 */
	@Override
	public void postLog(String destAddress, String logJson) throws RemoteException {
		try {
			AsynLogUser.getInstance((Context) getContext().getRawContext())
					.postLog(destAddress, URLEncoder.encode(logJson, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a standard charset on every Java platform, so this wrap turns a checked
			// exception that does not occur in practice into an unchecked one.
			throw new IllegalStateException(e);
		}
	}
}
