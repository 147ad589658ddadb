/*
 * Customises SMFileTransfer through two hooks: getDownloadUrl builds the stream endpoint from the
 * resource manager's server settings, and getDataContent builds the JSON request body. Neither
 * hook reads its args, so every call gets the same URL and body.
 */
package com.bellelor.eportal.cordova.plugin;

import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.cordova.plugin.SMFileTransfer;
import com.hp.smartmobile.domain.ServerInfo;
import com.hp.smartmobile.service.IResourceManager;
import com.bellelor.eportal.AppProps;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定制Android版本文件传输插件
 *
 */
public class YumFileTransfer extends SMFileTransfer {
	
	@Override
	protected String getDownloadUrl(JSONArray args) throws JSONException {
		IResourceManager resMgr = (IResourceManager) SmartMobile.singleton()
                .getServiceLocator().lookupService("RESOURCE_SERVICE");
		ServerInfo serverInfo = resMgr.getServerInfo();
		return serverInfo.getServerProtocal() + "://" + serverInfo.getServerRoot() + ":" + 
		serverInfo.getServerPort() + AppProps.singleton().getVirtualDir() + "/mu/mobile/invokeStream";
	}
	
	@Override
	protected String getDataContent(JSONArray args) throws JSONException {
		
		// Fixed request values: inputData carries imgUrl, type and downloadType and is wrapped,
		// with an empty serviceName, inside data.
		String imgId = "10";
		String type = ".jpg";
		String serviceName = "";
		String downloadType="post";
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("deviceType", "Phone");
		jsonObj.put("language", "zh");
		jsonObj.put("platform", "Android");
		jsonObj.put("mobilet", "COMMON");
		jsonObj.put("dataType", "JSON");
		JSONObject data = new JSONObject();
		JSONObject inputData = new JSONObject();
		inputData.put("imgUrl", imgId);
		inputData.put("type", type);
		inputData.put("downloadType",downloadType);
		data.put("inputData", inputData);
		data.put("serviceName", serviceName);

		jsonObj.put("data", data);

		return jsonObj.toString();
	}
}
