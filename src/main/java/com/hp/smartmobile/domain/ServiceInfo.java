/*
 * A bean of folder paths and social keys. SMFileTransfer reads downloadPath from it as the folder
 * for its downloads. The temp path and the social key fields have setters but no getter in this
 * class, so they can be set but not read back through it.
 */
package com.hp.smartmobile.domain;

/**
 * The folders the services use and the social keys, as RESOURCE_SERVICE sets them up.
 */
public class ServiceInfo {

	/**
	 * The dir argument SMFileTransfer passes to downloadStreamInCaller, so files fetched there
	 * land in this folder.
	 */
	private String downloadPath;
	private String appsPath;
	private String tempPath;
	private String apkDirPath;
	private String sourcePath;
	private String resizeImagePath;
	private String sinaWeiboAppKey;
	private String sinaWeiboAppSecret;
	private String sinaWeiboRedirectUri;
	private String tencentWeiboAppId;
	private String tencentWeiboAppSecret;
	private String tencentWeiboRedirectUri;

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public String getAppsPath() {
		return appsPath;
	}

	public void setAppsPath(String appsPath) {
		this.appsPath = appsPath;
	}

	public void setTempPath(String tempPath) {
		this.tempPath = tempPath;
	}

	public String getApkDirPath() {
		return apkDirPath;
	}

	public void setApkDirPath(String apkDirPath) {
		this.apkDirPath = apkDirPath;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	public String getResizeImagePath() {
		return resizeImagePath;
	}

	public void setResizeImagePath(String resizeImagePath) {
		this.resizeImagePath = resizeImagePath;
	}

	public void setSinaWeiboAppKey(String sinaWeiboAppKey) {
		this.sinaWeiboAppKey = sinaWeiboAppKey;
	}

	public void setSinaWeiboAppSecret(String sinaWeiboAppSecret) {
		this.sinaWeiboAppSecret = sinaWeiboAppSecret;
	}

	public void setSinaWeiboRedirectUri(String sinaWeiboRedirectUri) {
		this.sinaWeiboRedirectUri = sinaWeiboRedirectUri;
	}

	public void setTencentWeiboAppId(String tencentWeiboAppId) {
		this.tencentWeiboAppId = tencentWeiboAppId;
	}

	public void setTencentWeiboAppSecret(String tencentWeiboAppSecret) {
		this.tencentWeiboAppSecret = tencentWeiboAppSecret;
	}

	public void setTencentWeiboRedirectUri(String tencentWeiboRedirectUri) {
		this.tencentWeiboRedirectUri = tencentWeiboRedirectUri;
	}
}
