/*
 * A mutable bean that IResourceManager hands out and accepts. Its defaults match the server
 * defaults in SmartMobileSettings.
 */
package com.hp.smartmobile.domain;

/**
 * Where the server is: protocol, host and port.
 */
public class ServerInfo {

	private String serverProtocal = "https";
	private String serverRoot = "localhost";
	/**
	 * 443 goes with the default https protocol.
	 */
	private int serverPort = 443;

	public String getServerProtocal() {
		return serverProtocal;
	}

	public void setServerProtocal(String serverProtocal) {
		this.serverProtocal = serverProtocal;
	}

	public String getServerRoot() {
		return serverRoot;
	}

	public void setServerRoot(String serverRoot) {
		this.serverRoot = serverRoot;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}
}
