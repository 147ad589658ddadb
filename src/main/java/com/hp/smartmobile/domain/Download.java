/*
 * A mutable record that an IDownloadManager updates and passes to its listener on each update.
 * SMFileTransfer reads its status and path.
 */
package com.hp.smartmobile.domain;

/**
 * One download as its listener sees it. Status: 1 waiting, 2 running (progress 0-100),
 * 3 done (path is the saved file), 4 failed, 5 aborted.
 */
public class Download {

	/**
	 * The value IDownloadManager.abort takes to stop this download.
	 */
	private String uuid;
	private int status;
	private int progress;
	private String path;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
