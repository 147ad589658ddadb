/*
 * Answers the JavaScript getAppInfo call with metadata about the current app. The id comes from
 * AppProps, and the other fields come from the App record that the APP_SERVICE manager returns for
 * that id. execute routes the action, and doGetAppInfo gathers every field into one map and sends
 * it back as a single OK result built by ClientResult with code 0. Each getter repeats the service
 * lookup on its own, so no state is kept between calls or between fields.
 */
package com.bellelor.eportal.cordova.plugin;

import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.domain.App;
import com.hp.smartmobile.domain.ClientResult;
import com.hp.smartmobile.service.IAppManager;
import com.bellelor.eportal.AppProps;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class AppInfo extends CordovaPlugin {
    /**
     * The action name is matched case-insensitively, so getappinfo also reaches doGetAppInfo.
     */
    public static final String 			COMMAND_GET_APP_INFO	 = "getAppInfo";

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException 
	{
		if (COMMAND_GET_APP_INFO.equalsIgnoreCase(action) ) {
			return doGetAppInfo(args, callbackContext);
		}
		// Unknown actions fall through to CordovaPlugin, whose default returns false to mark the
		// action as unhandled.
		return super.execute(action, args, callbackContext);
	}
	
	
	private boolean doGetAppInfo(JSONArray args, CallbackContext callbackContext) throws JSONException
	{
		// The keys here become the field names of the result content that the JavaScript side
		// reads.
		Map<String, Object> returnObj = new HashMap<String, Object>();
		returnObj.put("id", getId());
		returnObj.put("label", getLabel());
		returnObj.put("version", getVersion());
		returnObj.put("description", getDescription());
		returnObj.put("minVersion", getMinVersion());
		returnObj.put("containerVer", getContainerVer());
		returnObj.put("minContainerVer", getMinContainerVer());
		returnObj.put("sourceRoot", getSourceRoot());
		
		// These two directories are fixed relative strings and are not taken from the App record,
		// unlike sourceRoot.
		returnObj.put("appDir", "smartmobile/apps/EPORTAL");
		returnObj.put("dataDir", "smartmobile/apps/EPORTAL-data");
		
		// The plugin result is always OK once every getter has returned, because no error branch
		// exists in this method.
		ClientResult result = ClientResult.generateClientResult(cordova.getActivity(), 0, returnObj);
		callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result.toJSONObject()));

		return true;
	}
	
	
	private String getSourceRoot()
	{
		String id = AppProps.singleton().getMobiletId();
		IAppManager appMgr = (IAppManager)SmartMobile.singleton().getServiceLocator().lookupService("APP_SERVICE");	
		App app = appMgr.getApp(id);
		return app.getPath();
	}
	
	private String getDataRoot()
	{
		String id = AppProps.singleton().getMobiletId();
		IAppManager appMgr = (IAppManager)SmartMobile.singleton().getServiceLocator().lookupService("APP_SERVICE");		

		App app = appMgr.getApp(id);	
		return app.getDatapath();
		
	}
	
	private String getId()
	{
		return AppProps.singleton().getMobiletId(); 
	}
	
	private String getLabel()
	{
		String id = AppProps.singleton().getMobiletId();
		IAppManager appMgr = (IAppManager)SmartMobile.singleton().getServiceLocator().lookupService("APP_SERVICE");		

		App app = appMgr.getApp(id);	
		return app.getLabel();
	}
	
	private String getVersion()
	{
		String id = AppProps.singleton().getMobiletId();
		IAppManager appMgr = (IAppManager)SmartMobile.singleton().getServiceLocator().lookupService("APP_SERVICE");		

		App app = appMgr.getApp(id);	
		return app.getVersion();
	}
	
	private String getDescription()
	{
		String id = AppProps.singleton().getMobiletId();
		IAppManager appMgr = (IAppManager)SmartMobile.singleton().getServiceLocator().lookupService("APP_SERVICE");		

		App app = appMgr.getApp(id);	
		return app.getDescription();
	}
	
	private String getMinVersion()
	{
		String id = AppProps.singleton().getMobiletId();
		IAppManager appMgr = (IAppManager)SmartMobile.singleton().getServiceLocator().lookupService("APP_SERVICE");		

		App app = appMgr.getApp(id);	
		// optString yields an empty string when the extension JSON lacks the key, so minVersion,
		// containerVer and minContainerVer are sent as empty strings rather than left out.
		return app.getJsonExtends().optString("minVersion");
	}
	
	private String getContainerVer()
	{
		String id = AppProps.singleton().getMobiletId();
		IAppManager appMgr = (IAppManager)SmartMobile.singleton().getServiceLocator().lookupService("APP_SERVICE");		

		App app = appMgr.getApp(id);	
		return app.getJsonExtends().optString("containerVersion");
	}
	
	private String getMinContainerVer()
	{
		String id = AppProps.singleton().getMobiletId();
		IAppManager appMgr = (IAppManager)SmartMobile.singleton().getServiceLocator().lookupService("APP_SERVICE");		

		App app = appMgr.getApp(id);	
		return app.getJsonExtends().optString("minContainerVersion");
	}
}
