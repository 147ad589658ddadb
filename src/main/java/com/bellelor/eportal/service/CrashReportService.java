/*
 * Runs once when the service is created and sends the stored crash files. APP_SERVICE,
 * RESOURCE_SERVICE and LOG_SERVICE are looked up from the SmartMobile locator, so these services
 * must already be registered at that time. Each file becomes a LogObject error record, which is
 * tagged with the app and container versions and sent as JSON through ILogService.postLog.
 */
package com.bellelor.eportal.service;

import android.content.Context;

import com.google.gson.Gson;
import com.hp.smartmobile.IContextable;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.domain.App;
import com.hp.smartmobile.domain.ContainerInfo;
import com.hp.smartmobile.service.IAppManager;
import com.hp.smartmobile.service.IResourceManager;
import com.hp.smartmobile.service.SmartMobileService;
import com.bellelor.eportal.AppProps;
import com.bellelor.eportal.CrashHandler;
import com.bellelor.eportal.vo.LogObject;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * Sends the crash reports CrashHandler stored, as error logs through LOG_SERVICE, once the
 * services are loaded; each report is removed once handed on.
 */
public class CrashReportService extends SmartMobileService {
	private static final String TAG = "CrashReportService";

	public CrashReportService(IContextable context) {
		super(context);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		sendReports();
	}

	private void sendReports() {
		// listFiles returns null when the crash folder does not exist yet, which ends the method
		// like an empty folder does.
		File[] reports = CrashHandler.getReportDir((Context) getContext().getRawContext()).listFiles();
		if (reports == null || reports.length == 0) {
			return;
		}
		IAppManager appMgr = (IAppManager) SmartMobile.singleton().getServiceLocator()
				.lookupService("APP_SERVICE");
		IResourceManager resMgr = (IResourceManager) SmartMobile.singleton().getServiceLocator()
				.lookupService("RESOURCE_SERVICE");
		ILogService logService = (ILogService) SmartMobile.singleton().getServiceLocator()
				.lookupService("LOG_SERVICE");
		String id = AppProps.singleton().getMobiletId();
		// The app can be unknown to the manager; its version is then sent as "".
		App app = appMgr.getApp(id);
		ContainerInfo cinfo = resMgr.getContainerInfo();
		for (File report : reports) {
			try {
				JSONObject crash = new JSONObject(FileUtils.readFileToString(report, "UTF-8"));
				// The user id is sent empty and the error code is always "crash"; the optString
				// calls give "" for any key the file lacks.
				LogObject logObject = LogObject.newPostLog("", id, cinfo.getDeviceId(),
						app != null ? app.getVersion() : "", cinfo.getContainerVersion(),
						"crash", crash.optString("errName"), crash.optString("errMsg"),
						crash.optString("errStack"));
				logService.postLog(AppProps.singleton().getServerUrl(), new Gson().toJson(logObject));
			} catch (Exception e) {
				Logger.getLogger(TAG).warn("crash report " + report.getName() + " not sent", e);
			}
			// Runs after both success and failure, so a report that cannot be parsed or posted is
			// still removed and never tried again.
			report.delete();
		}
	}
}
