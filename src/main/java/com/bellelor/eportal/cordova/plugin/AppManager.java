/*
 * Lets JavaScript open a sub-app in RemoteCordovaWebView, close the session back to the splash
 * screen, and store a badge count. startApp reads title, appDir, indexPage, dataDir and whitelist
 * from the first argument object. It then picks one of three launch paths by the form of appDir:
 * http(s) URLs open as given, apps/-relative paths resolve under this app's data directory, and
 * anything else must be a file URI under the apps root. Local paths are checked with isInsideDir
 * before any activity starts, and a path outside those roots gets an ERROR reply.
 */
package com.bellelor.eportal.cordova.plugin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.domain.ClientResult;
import com.hp.smartmobile.service.IResourceManager;
import com.hp.smartmobile.utils.SocialJsonUtil;
import com.bellelor.eportal.AppProps;
import com.bellelor.eportal.MainActivity;
import com.bellelor.eportal.SplashAct;
import com.bellelor.eportal.cordova.plugin.appbrowser.RemoteCordovaWebView;
import com.bellelor.eportal.utils.SharePreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppManager extends CordovaPlugin {
	public static final String COMMAND_START_APP="startApp";
	public static final String COMMAND_STOP_APP="stopApp";
	public static final String COMMAND_BADGE="setApplicationIconBadgeNumber";
	@Override
	public boolean execute(String action, JSONArray args,CallbackContext callbackContext) throws JSONException {
		// Only startApp is matched case-insensitively; stopApp and the badge action need an exact
		// match.
		if (COMMAND_START_APP.equalsIgnoreCase(action)) {
			return startApp(args, callbackContext);
		} else if(COMMAND_STOP_APP.equals(action)){
			// The web view activity is finished first if it is running, then a fresh SplashAct
			// starts before MainActivity finishes. No callback result is sent for this action.
			if(RemoteCordovaWebView.isRunning){
				RemoteCordovaWebView.instance.finish();
			}
			MainActivity.instance.startActivity(new Intent(MainActivity.instance,SplashAct.class));
			MainActivity.instance.finish();
			return true;
		}else if(COMMAND_BADGE.equals(action)){
			return setApplicationIconBadgeNumber(args);
		}
		return super.execute(action, args, callbackContext);
	}
	/**
	 * Stores the first argument as an int under badge in the setting preferences and sends no
	 * callback. It returns true even when the argument is missing or not an int, and in that case
	 * nothing is written.
	 */
	public boolean setApplicationIconBadgeNumber(JSONArray badge){
		try {
			int n =badge.getInt(0);
			SharedPreferences sp = SharePreferenceUtil.getSharedPreferences(MainActivity.instance, "setting");
			SharedPreferences.Editor editor=sp.edit();
			editor.putInt("badge", n);
			// apply writes asynchronously, so the value may not be on disk yet when execute
			// returns.
			editor.apply();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return true;
	}
	private boolean startApp(JSONArray args, CallbackContext callbackContext) {
		JSONObject json;
		try {
			JSONObject json_args = args.getJSONObject(0);
			// Each option defaults to an empty string when absent. A call with no appDir therefore
			// reaches the file-URI branch with an empty url, which is rejected there because it
			// has no file scheme.
			String title="";
			if(json_args.has("title"))
			{
				title = json_args.getString("title");
			}
			String url="";
			if(json_args.has("appDir"))
			{
				url = json_args.getString("appDir");
			}			
			String indexPage="";
			if(json_args.has("indexPage"))
			{
				indexPage = json_args.getString("indexPage");
			}	
			String dataDir="";
			if(json_args.has("dataDir"))
			{
				dataDir = json_args.getString("dataDir");
			}	
			
			JSONArray whiteList = new JSONArray();
			if(json_args.has("whitelist"))
			{
				whiteList = args.getJSONObject(0).getJSONArray("whitelist");
			}
			
			try {
				json =new JSONObject(args.getString(0));
				if(!url.startsWith("http://")&&!url.startsWith("https://")){
					if(url.startsWith("apps/")){
						IResourceManager rsMgr = (IResourceManager)SmartMobile.singleton().getServiceLocator().lookupService("RESOURCE_SERVICE");		
						// Example: with an apps root of /r and mobilet id M, url apps/x and
						// indexPage index.html give /r/M-data/apps/x/index.html. A url such as
						// apps/../../y canonicalizes to /r/y/index.html, which is outside
						// /r/M-data, so it is rejected.
						String dataPath = rsMgr.getServiceInfo().getAppsPath()+"/"+AppProps.singleton().getMobiletId()+"-data/";
						String epath = dataPath+url+"/"+indexPage;
						if(!isInsideDir(dataPath, epath)){
							throw new IOException("invalid app path");
						}
						Intent intent = new Intent();
						intent.putExtra("url", "file://"+epath);
						intent.putExtra("title", title);
						intent.putExtra("safeMode", "1");
						intent.putExtra("dataDir", dataDir);
						intent.putExtra("whitelist", whiteList == null ? null : whiteList.toString());
						intent.setClass(cordova.getActivity(), RemoteCordovaWebView.class);
						cordova.getActivity().startActivityForResult(intent, 123);
					}else{
						IResourceManager rsMgr = (IResourceManager)SmartMobile.singleton().getServiceLocator().lookupService("RESOURCE_SERVICE");
						// Only file URIs whose path canonicalizes under the apps root pass, and
						// other schemes are rejected. The original url string, not the canonical
						// path, is what gets passed to the web view.
						Uri uri = Uri.parse(url);
						if(!"file".equals(uri.getScheme()) || !isInsideDir(rsMgr.getServiceInfo().getAppsPath(), uri.getPath())){
							throw new IOException("invalid app path");
						}
						Intent intent = new Intent();
						intent.putExtra("url", url);
						intent.putExtra("title", title);
						intent.putExtra("safeMode", "1");
						intent.putExtra("dataDir", dataDir);
						intent.putExtra("whitelist", whiteList == null ? null : whiteList.toString());
						intent.setClass(cordova.getActivity(), RemoteCordovaWebView.class);
						cordova.getActivity().startActivityForResult(intent, 123);
					}
				}else{
					// Remote http and https URLs skip the directory check and go to the web view
					// unchanged.
					Intent intent = new Intent();
					intent.putExtra("url", url);
					intent.putExtra("title", title);
					intent.putExtra("safeMode", "1");
					intent.putExtra("dataDir", dataDir);
					intent.putExtra("whitelist", whiteList == null ? null : whiteList.toString());
					intent.setClass(cordova.getActivity(), RemoteCordovaWebView.class);
					cordova.getActivity().startActivityForResult(intent, 123);
				}
			} catch (Exception e) {
				// Any failure in the path checks or the launch, including the IOException thrown
				// for an outside path, sends an ERROR result with code -1 and returns false.
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, SocialJsonUtil.toJSONObject(cordova.getActivity(), -1, "error", null)));
				e.printStackTrace();
				return false;
			}
			// The callback is answered right after the activity is launched, not when the sub-app
			// closes.
			ClientResult result = ClientResult.generateClientResult(cordova.getActivity(), 0, new HashMap<String, Object>());
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result.toJSONObject()));
			return true;
		} catch (JSONException e) {
			// A first argument that is missing or not an object returns false without sending any
			// callback result.
			return false;
		}
	}
	/**
	 * Compares canonical paths so that .. segments and symlinks are resolved first. Appending the
	 * separator makes a base of /r/apps reject /r/apps2/x, and it also rejects the base directory
	 * itself.
	 */
	private static boolean isInsideDir(String baseDir, String path) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		return target.startsWith(base + File.separator);
	}
}
