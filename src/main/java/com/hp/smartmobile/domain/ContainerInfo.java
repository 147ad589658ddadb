/*
 * A value bean with no logic, describing the running container and the device. The resource
 * manager fills it and other code reads it back through getters. The device model, OS language, OS
 * version and version code have setters but no getters in this class, so they can be stored but
 * not read back through it. The screen size, dpi and MAC address can be both set and read.
 */
package com.hp.smartmobile.domain;

/**
 * The container (this app) and the device it runs on, as RESOURCE_SERVICE finds them.
 */
public class ContainerInfo {

	private String containerLanguage;
	private String containerVersion;
	private String deviceId;
	private String deviceType;
	private String deviceModel;
	private String osLanguage;
	private String osVersion;
	private String osVersionCode;
	/**
	 * Horizontal and vertical screen size, stored exactly as the setters receive them.
	 */
	private int screenX;
	private int screenY;
	private int dpi;
	private String macAddress;

	public String getContainerLanguage() {
		return containerLanguage;
	}

	public void setContainerLanguage(String containerLanguage) {
		this.containerLanguage = containerLanguage;
	}

	public String getContainerVersion() {
		return containerVersion;
	}

	public void setContainerVersion(String containerVersion) {
		this.containerVersion = containerVersion;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public void setOsLanguage(String osLanguage) {
		this.osLanguage = osLanguage;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setOsVersionCode(String osVersionCode) {
		this.osVersionCode = osVersionCode;
	}

	public int getScreenX() {
		return screenX;
	}

	public void setScreenX(int screenX) {
		this.screenX = screenX;
	}

	public int getScreenY() {
		return screenY;
	}

	public void setScreenY(int screenY) {
		this.screenY = screenY;
	}

	public int getDpi() {
		return dpi;
	}

	public void setDpi(int dpi) {
		this.dpi = dpi;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
}
