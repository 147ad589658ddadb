/*
 * Subclasses decide where to download from and what to post. execute reads both on the calling
 * thread, then moves to Cordova's thread pool. There it looks up the download and resource
 * services from SmartMobile and downloads into the resource manager's download folder. Since
 * downloadStreamInCaller works in the caller's thread, the listener runs on that pool thread and
 * sends the plugin result from there.
 */
package com.hp.smartmobile.cordova.plugin;

import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.domain.ClientResult;
import com.hp.smartmobile.domain.Download;
import com.hp.smartmobile.service.IDownloadManager;
import com.hp.smartmobile.service.IResourceManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * File transfer plugin: "download" posts getDataContent(args) to getDownloadUrl(args) through
 * DOWNLOAD_SERVICE and answers with the saved file's path, or an error result.
 */
public abstract class SMFileTransfer extends CordovaPlugin {

	/**
	 * Passed as the method argument, and IDownloadManager treats 1 as a POST of the data string.
	 */
	private static final int METHOD_POST = 1;

	protected abstract String getDownloadUrl(JSONArray args) throws JSONException;

	protected abstract String getDataContent(JSONArray args) throws JSONException;

	@Override
	public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext)
			throws JSONException {
		// Any other action returns false, which Cordova reports to the page as an invalid action.
		if (!"download".equals(action)) {
			return false;
		}
		// Read before the hand-off, so a JSONException reaches Cordova from execute instead of
		// arising on the pool thread.
		final String url = getDownloadUrl(args);
		final String data = getDataContent(args);
		cordova.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				IDownloadManager downloadMgr = (IDownloadManager) SmartMobile.singleton()
						.getServiceLocator().lookupService("DOWNLOAD_SERVICE");
				IResourceManager resMgr = (IResourceManager) SmartMobile.singleton()
						.getServiceLocator().lookupService("RESOURCE_SERVICE");
				downloadMgr.downloadStreamInCaller(url, resMgr.getServiceInfo().getDownloadPath(),
						new IDownloadManager.DownloadListener() {
							@Override
							public void onDownloadStatusUpdated(Download download) {
								// Status 3 answers OK with code 0 and the saved path. Statuses 4
								// and 5 answer ERROR with code -1. Statuses 1 and 2 send nothing,
								// so the call stays open until the download ends.
								if (download.getStatus() == 3) {
									callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,
											ClientResult.generateClientResult(cordova.getActivity(), 0,
													download.getPath()).toJSONObject()));
								} else if (download.getStatus() > 3) {
									callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,
											ClientResult.generateClientResult(cordova.getActivity(), -1,
													null).toJSONObject()));
								}
							}
						}, data, METHOD_POST);
			}
		});
		// True only means the action was accepted; the result comes later through callbackContext.
		return true;
	}
}
