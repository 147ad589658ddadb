/*
 * Forwards a log entry from JavaScript to the LOG_SERVICE, which posts it to the server URL from
 * AppProps. doPostLog passes the first argument through as a raw string without parsing it. It
 * answers OK with code 0 on success, and ERROR with code -1 if the service throws RemoteException.
 */
package com.bellelor.eportal.cordova.plugin;

import android.os.RemoteException;
import android.util.Log;

import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.domain.ClientResult;
import com.bellelor.eportal.AppProps;
import com.bellelor.eportal.service.ILogService;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class LogPlugin extends CordovaPlugin {
	public static final String ACTION_POST_LOG="postLog";
	private static final String TAG = "LogPlugin";
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException 
	{
		if (ACTION_POST_LOG.equalsIgnoreCase(action) ) {
			return doPostLog(args, callbackContext);
		}
		
		return super.execute(action, args, callbackContext);
	}
	
	
	private boolean doPostLog(JSONArray args, CallbackContext callback) throws JSONException
	{
		try
		{
			// If index 0 is missing, getString throws a JSONException, which is not caught here
			// and leaves execute.
			String json = args.getString(0);
			Log.d(TAG, "doPostLog : json = " + json);
			
			ILogService logSvr = (ILogService)SmartMobile.singleton().getServiceLocator().lookupService("LOG_SERVICE");
			logSvr.postLog(AppProps.singleton().getServerUrl(), json);
			
			ClientResult result = ClientResult.generateClientResult(cordova.getActivity(), 0, null);
			callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, result.toJSONObject()));
		}
		catch(RemoteException e)
		{
			ClientResult result = ClientResult.generateClientResult(cordova.getActivity(), -1, null);
			callback.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, result.toJSONObject()));
		}
		
		return true;
	}
}
