/*
 * Downloads an upgrade APK in the background into the resource manager's APK directory, using the
 * apkContainerUrl of the MobiletMetaResponse given to execute. doInBackground passes the URL to
 * the download service, and every status update from that service goes to the listener set through
 * setDownloadListener. That listener has to be set before execute to see any updates. Cancelling
 * this task aborts the download at its next in-progress update.
 */
package com.bellelor.eportal.task;

import android.os.AsyncTask;

import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.domain.Download;
import com.hp.smartmobile.service.IDownloadManager;
import com.hp.smartmobile.service.IResourceManager;
import com.bellelor.eportal.AppProps;
import com.bellelor.eportal.vo.MobiletMetaResponse;

import java.util.Locale;

public class ApkUpgrader extends AsyncTask<MobiletMetaResponse, Void, Void> {

	/**
	 * Optional observer of every download status update. When it is null, updates are only checked
	 * for cancellation.
	 */
	private IDownloadManager.DownloadListener downloadListener;	
	
	@Override
	protected Void doInBackground(MobiletMetaResponse... params) {
		String url = params[0].data.apkContainerUrl;
		// 开始下载
		downloadApk(url);
		return null;
	}	
	
	private void downloadApk(String url) {
		final IDownloadManager downloadMgr = (IDownloadManager) SmartMobile
				.singleton().getServiceLocator()
				.lookupService("DOWNLOAD_SERVICE");
		IResourceManager resMgr = (IResourceManager) SmartMobile.singleton()
				.getServiceLocator()
				.lookupService("RESOURCE_SERVICE");
		
		if (url.toLowerCase(Locale.ENGLISH).endsWith("apk")) {
			// The URL points to the APK itself: keep its file name
			String[] paths = url.split("\\/");
			String fileName = paths[paths.length - 1];
			downloadMgr.download(url, resMgr.getServiceInfo().getApkDirPath(),
					new IDownloadManager.DownloadListener() {

						@Override
						public void onDownloadStatusUpdated(Download download) {
							// 2: download in progress
							if (2 == download
									.getStatus()) {
								if (isCancelled()) {
									downloadMgr.abort(download.getUuid());
								}
							}
							if (downloadListener != null) {
								downloadListener.onDownloadStatusUpdated(download);
							}

						}
					}, fileName, true, null, 2);
		} else {
			// Any other URL, for example one ending in a query string, is saved as the mobilet id
			// plus ".apk".
			String fileName = AppProps.singleton().getMobiletId()+".apk";
			downloadMgr.download(url, resMgr.getServiceInfo().getApkDirPath(),
					new IDownloadManager.DownloadListener() {

						@Override
						public void onDownloadStatusUpdated(Download download) {
							// 2: download in progress
							if (2 == download
									.getStatus()) {
								if (isCancelled()) {
									downloadMgr.abort(download.getUuid());
								}
							}
							if (downloadListener != null) {
								downloadListener.onDownloadStatusUpdated(download);
							}

						}
					}, fileName, true, null, 2);
		}
		
	}
	
	public void setDownloadListener(	IDownloadManager.DownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}
	
}
