/*
 * Server info and location can be replaced through their setters, while container and service info
 * are only read here.
 */
package com.hp.smartmobile.service;

import android.location.Location;

import com.hp.smartmobile.domain.ContainerInfo;
import com.hp.smartmobile.domain.ServerInfo;
import com.hp.smartmobile.domain.ServiceInfo;

/**
 * The container, device, folders and server the framework works with.
 */
public interface IResourceManager {

	public ContainerInfo getContainerInfo();

	public ServiceInfo getServiceInfo();

	public ServerInfo getServerInfo();

	public void setServerInfo(ServerInfo serverInfo);

	public Location getLocation();

	public void setLocation(Location location);
}
