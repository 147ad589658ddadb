/*
 * SmartMobile calls loadServices and hears the load's status, ready and fail callbacks through the
 * listener. Other code fetches services by name, as SMFileTransfer does with "DOWNLOAD_SERVICE"
 * and "RESOURCE_SERVICE".
 */
package com.hp.smartmobile;

import com.hp.smartmobile.service.SmartMobileService;
import com.hp.smartmobile.service.SmartMobileService.OnStatusChangeListener;

/**
 * Holds the services by name, creates them (loadServices) and destroys them.
 */
public interface IServiceLocator {

	public SmartMobileService lookupService(String name);

	public void registerService(String name, SmartMobileService service);

	public void unRegisterService(String name);

	public void loadServices(OnStatusChangeListener listener);

	public void destroyServices();
}
