/*
 * A plain settings bean. The social and debug fields have setters, while the package and server
 * fields keep their initial values because only getters are offered.
 */
package com.hp.smartmobile.config;

/**
 * Settings given to SmartMobile.init: social keys, debug mode, where the default app packages
 * lie in the assets, and the server the framework talks to.
 */
public class SmartMobileSettings {

	/**
	 * Keys for the two social services, null until their setters are called.
	 */
	private String sinaWeiboAppKey;
	private String sinaWeiboAppSecret;
	private String sinaWeiboRedirectUri;
	private String tencentWeiboAppKey;
	private String tencentWeiboAppSecret;
	private String tencentWeiboRedirectUri;
	/**
	 * False unless setDebugMode(true) is called.
	 */
	private boolean debugMode;
	/**
	 * Paired with packageExt, which names the file extension of the packages in this folder.
	 */
	private String packageDir = "smartMobile";
	private String packageExt = "amr";
	/**
	 * Protocol, host and port default to https on localhost, port 443. This class offers no setter
	 * for any of them.
	 */
	private String serverProtocol = "https";
	private String serverHost = "localhost";
	private int serverPort = 443;

	public String getSinaWeiboAppKey() {
		return sinaWeiboAppKey;
	}

	public void setSinaWeiboAppKey(String sinaWeiboAppKey) {
		this.sinaWeiboAppKey = sinaWeiboAppKey;
	}

	public String getSinaWeiboAppSecret() {
		return sinaWeiboAppSecret;
	}

	public void setSinaWeiboAppSecret(String sinaWeiboAppSecret) {
		this.sinaWeiboAppSecret = sinaWeiboAppSecret;
	}

	public String getSinaWeiboRedirectUri() {
		return sinaWeiboRedirectUri;
	}

	public void setSinaWeiboRedirectUri(String sinaWeiboRedirectUri) {
		this.sinaWeiboRedirectUri = sinaWeiboRedirectUri;
	}

	public String getTencentWeiboAppKey() {
		return tencentWeiboAppKey;
	}

	public void setTencentWeiboAppKey(String tencentWeiboAppKey) {
		this.tencentWeiboAppKey = tencentWeiboAppKey;
	}

	public String getTencentWeiboAppSecret() {
		return tencentWeiboAppSecret;
	}

	public void setTencentWeiboAppSecret(String tencentWeiboAppSecret) {
		this.tencentWeiboAppSecret = tencentWeiboAppSecret;
	}

	public String getTencentWeiboRedirectUri() {
		return tencentWeiboRedirectUri;
	}

	public void setTencentWeiboRedirectUri(String tencentWeiboRedirectUri) {
		this.tencentWeiboRedirectUri = tencentWeiboRedirectUri;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public String getPackageDir() {
		return packageDir;
	}

	public String getPackageExt() {
		return packageExt;
	}

	public String getServerProtocol() {
		return serverProtocol;
	}

	public String getServerHost() {
		return serverHost;
	}

	public int getServerPort() {
		return serverPort;
	}
}
