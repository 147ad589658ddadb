/*
 * Contract for device utilities: reading or matching the current WiFi network name and saving an
 * image to the photo album.
 */
package com.hp.smartmobile.service;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;

public interface IUtilManager {

	public boolean isWifiName(WifiManager wifiManager, String ssid);
	
	public String getWifiName(WifiManager wifiManager);
	
	/**
	 * Takes the image as a Bitmap; the overload below takes a Base64 string. Both return a boolean
	 * result.
	 */
	public boolean photoToAlbum( Activity activity, Bitmap bitmap );
	
	public boolean photoToAlbum( Activity activity, String base64Str );
	
}
