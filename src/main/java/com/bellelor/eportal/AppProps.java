/*
 * Holds the connection settings for one server in a shared instance that is created on first use,
 * along with fixed values such as the mobile id, a database version and empty social-network keys.
 * Callers such as AsynLogUser read the address pieces through AppProps.singleton(), so a setter
 * call changes what every later caller sees. getServerUrl joins getServerProtocol with the stored
 * address, while the portocal and port fields are read only through their own getters.
 */
package com.bellelor.eportal;

/**
 * such class is used to load application specific properties.
 */
public class AppProps {
	
	/**
	 * Created by the first singleton() call and reused after that; nothing in the class resets it.
	 */
	private static AppProps instance = null;
	
	private String portocal = "https";
	private String serverAddress = "service.example";
	private String serverPort = "80";
	private String virtualDir = "/Upgrade/api";
	private String distributeUrl = "";
	private String debugPageUrl = "";
	
	private AppProps() {
		
	}
	
	public static AppProps singleton() {
		if (instance == null) {
			instance = new AppProps();
		}
		return instance;
	}
	
	public String getServerUrl() {
		return String.format("%s://%s", getServerProtocol(), getServerAddress());
	}
	
	public String getServerProtocol() {
		return "https";
	}
	
	public String getMobiletId() {
		return "EPORTAL";
	}

	public int getDbVersion() {
		return 19;
	}
	
	public String getWeiboKey() {
		return "";
	}
	
	public String getWeiboSecretKey()
	{
		return "";
	}
	
	public String getWeiboRedirectURL()
	{
		return "https://api.weibo.com/oauth2/default.html";
	}
	
	public String getTecentQQKey()
	{
		return "";
	}
	
	public String getTecentQQSecret()
	{
		return "";
	}
	
	
	public String getTecentWeiChatKey()
	{
		return "";
	}
	
	public String getTecentWeiChatSecret()
	{
		return "";
	}
	
	public String getTecentKey()
	{
		return "";
	}
	
	public String getTecentSecret()
	{
		return "";
	}
	
	public String getTencentRedirectURL()
	{
		return "http://www";
	}
	
	public String getRenRenAppId()
	{
		return "";
	}
	
	public String getRenRenKey()
	{
		return "";
	}
	
	public String getRenRenSecret()
	{
		return "";
	}
	
	public String getDownloadFolder()
	{
		return "";
	}

	public String getServerPort() {
		return serverPort;
	}

	public void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String address) {
		this.serverAddress = address;
	}

	public String getPortocal() {
		return portocal;
	}

	public void setPortocal(String portocal) {
		this.portocal = portocal;
	}

	public String getDistributeUrl() {
		return distributeUrl;
	}

	public String getVirtualDir() {
		return virtualDir;
	}
	
	/**
	 * Keeps a value that starts with a forward slash or a backslash and puts "/" in front
	 * otherwise, e.g. "api" becomes "/api"; a null argument throws a NullPointerException.
	 */
	public void setVirtualDir(String virtualDir) {
		if (virtualDir.startsWith("/") || virtualDir.startsWith("\\"))
		{
			this.virtualDir = virtualDir;
		}else{
			this.virtualDir = "/" + virtualDir;
		}
	}
	
	public String getDebugPageUrl() {
		return debugPageUrl;
	}

	public void setDebugPageUrl(String debugPageUrl) {
		this.debugPageUrl = debugPageUrl;
	}	
}
