/*
 * download runs in the background and returns a uuid for abort. downloadStreamInCaller blocks the
 * calling thread and gives no handle to stop it.
 */
package com.hp.smartmobile.service;

import com.hp.smartmobile.domain.Download;

/**
 * Downloads over HTTP into a folder. method 1 posts postData, any other value gets the url.
 * The listener hears each status of the Download: 1 waiting, 2 running with progress,
 * 3 done with path, 4 failed, 5 aborted.
 */
public interface IDownloadManager {

	/**
	 * Downloads on a background thread into dir/fileName (an existing file is replaced when
	 * overwrite is set, else the new one gets its own name) and tells the listener on the UI
	 * thread. Returns the download's uuid.
	 */
	public String download(String url, String dir, DownloadListener listener, String fileName,
			boolean overwrite, String postData, int method);

	/**
	 * Downloads in the caller's thread into dir, named by the download's uuid, and tells the
	 * listener in that thread.
	 */
	public void downloadStreamInCaller(String url, String dir, DownloadListener listener,
			String postData, int method);

	/**
	 * Stops the download with this uuid; it ends with status 5.
	 */
	public void abort(String uuid);

	/**
	 * Called on each update, so a caller must skip the statuses it does not act on, as
	 * SMFileTransfer skips 1 and 2.
	 */
	public interface DownloadListener {
		public void onDownloadStatusUpdated(Download download);
	}
}
