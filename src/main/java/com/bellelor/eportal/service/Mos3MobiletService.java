/*
 * SmartMobile service with no behaviour beyond its base class.
 */
package com.bellelor.eportal.service;

import com.hp.smartmobile.IContextable;
import com.hp.smartmobile.service.SmartMobileService;

public class Mos3MobiletService extends SmartMobileService {

	public Mos3MobiletService(IContextable context) {
		super(context);
	}
}
