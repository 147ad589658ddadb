/*
 * A bean in which only appId has a setter; the other fields are read back through getters.
 */
package com.hp.smartmobile.domain;

/**
 * What the server tells about an app: its id, name, newest version and the container versions
 * it needs (JSON maps of platform to version).
 */
public class AppMeta {

	/**
	 * Matches the id that IAppManager methods such as cancelAppUpgrade take as a string.
	 */
	private String appId;
	private String appName;
	private String description;
	private String latestVersion;
	private String minContainerVersion;
	private String containerVersion;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public String getDescription() {
		return description;
	}

	public String getLatestVersion() {
		return latestVersion;
	}

	public String getMinContainerVersion() {
		return minContainerVersion;
	}

	public String getContainerVersion() {
		return containerVersion;
	}
}
