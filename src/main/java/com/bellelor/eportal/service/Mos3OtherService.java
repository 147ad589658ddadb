/*
 * IOtherService backed by System.currentTimeMillis, the device clock.
 */
package com.bellelor.eportal.service;

import com.hp.smartmobile.IContextable;
import com.hp.smartmobile.service.SmartMobileService;

public class Mos3OtherService extends SmartMobileService implements IOtherService {

	public Mos3OtherService(IContextable context) {
		super(context);
	}

	@Override
	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}
}
