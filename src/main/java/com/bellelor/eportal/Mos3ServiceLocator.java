/*
 * Registers the container's services under fixed string keys, which MainActivity later fetches
 * with lookupService and casts to their interfaces. Every service gets the same context, and the
 * app and resource managers also receive the settings. PortalApplication builds the instance and
 * passes it to SmartMobile.init.
 */
package com.bellelor.eportal;

import com.hp.smartmobile.IContextable;
import com.hp.smartmobile.config.SmartMobileSettings;
import com.hp.smartmobile.service.DefaultServiceLocator;
import com.hp.smartmobile.service.impl.SmartMobileDownloadManager;
import com.hp.smartmobile.service.impl.SmartMobileResourceManager;
import com.hp.smartmobile.service.impl.SmartMobileStorageManager;
import com.hp.smartmobile.service.impl.SmartMobileUIManager;
import com.bellelor.eportal.service.CrashReportService;
import com.bellelor.eportal.service.Mos3LogService;
import com.bellelor.eportal.service.Mos3MobiletService;
import com.bellelor.eportal.service.Mos3OtherService;
import com.bellelor.eportal.service.Mos3UsageProfileService;
import com.bellelor.eportal.service.YumAppManager;

public class Mos3ServiceLocator extends DefaultServiceLocator {

  public Mos3ServiceLocator(IContextable context, SmartMobileSettings appSetting) {

    // Each key must match the string used in the lookupService calls, such as "APP_SERVICE",
    // "RESOURCE_SERVICE" and "USAGEPROFILE_SERVICE", for the casts there to get the intended
    // service.
    registerService("APP_SERVICE", new YumAppManager(context, appSetting));

    registerService("DOWNLOAD_SERVICE", new SmartMobileDownloadManager(context));

    registerService("RESOURCE_SERVICE", new SmartMobileResourceManager(context, appSetting));

    registerService("UI_SERVICE", new SmartMobileUIManager(context));

    registerService("STORAGE_SERVICE", new SmartMobileStorageManager(context));

    registerService("LOG_SERVICE", new Mos3LogService(context));

    registerService("MOBILET_SERVICE", new Mos3MobiletService(context));

    registerService("OTHER_SERVICE", new Mos3OtherService(context));

    registerService("USAGEPROFILE_SERVICE", new Mos3UsageProfileService(context));
    
    registerService("CRASH_REPORT_SERVICE", new CrashReportService(context));

  }

}
