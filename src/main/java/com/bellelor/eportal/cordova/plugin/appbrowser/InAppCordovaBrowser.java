package com.bellelor.eportal.cordova.plugin.appbrowser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.service.IResourceManager;
import com.hp.smartmobile.service.impl.SmartMobileAppManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

@SuppressWarnings("deprecation")
public class InAppCordovaBrowser extends CordovaPlugin {
    protected static final String LOG_TAG = "InAppCordovaBrowser";
    
    public static final int REQUEST_CODE = 195543057;
    
    @Override
    public Boolean shouldAllowRequest(String url) {
        Uri u = Uri.parse(url);
        // Returning null rather than false leaves the decision to other plugins and the Cordova
        // defaults.
        if (u != null && u.getScheme() != null && u.getPath() != null && u.getPath().contains("MOBILE_FILE_LIB://")) {
            return true;
        } else if(u != null && u.getScheme() != null && u.getScheme().equalsIgnoreCase("moblet")) {
            return true;
        }
        return null;
    }
    
    @Override
    public Uri remapUri(Uri uri) {
        IResourceManager resMgr =  (IResourceManager) SmartMobile.singleton().getServiceLocator().lookupService("RESOURCE_SERVICE");
        String appPath = resMgr.getServiceInfo().getAppsPath();
        if (uri.getPath() != null && uri.getPath().contains("MOBILE_FILE_LIB:///")) {
            String url = uri.getPath();
            url = (appPath+url.substring(url.indexOf("/MOBILE_FILE_LIB:///"))).replace("/MOBILE_FILE_LIB:///", "/lib/");
            // When the path escapes lib, for instance through .. segments, the URI is returned
            // unchanged.
            if (isWithin(appPath + "/lib", url)) {
                uri = Uri.parse("file://"+url);
            }
        } else if (uri.getPath() != null && uri.getPath().contains("MOBILE_FILE_LIB://")) {
            String url = uri.getPath();
            url = (appPath+url.substring(url.indexOf("/MOBILE_FILE_LIB://"))).replace("/MOBILE_FILE_LIB://", "/lib/");
            if (isWithin(appPath + "/lib", url)) {
                uri = Uri.parse("file://"+url);
            }
        } else if ("moblet".equalsIgnoreCase(uri.getScheme())) {
            String url = uri.getPath();
            List<String> paths = uri.getPathSegments();
            SmartMobileAppManager appMgr = (SmartMobileAppManager) SmartMobile.singleton().getServiceLocator().lookupService("APP_SERVICE");
            if(appMgr != null && paths != null && paths.size() > 0){
                // Any path that merely contains one of these names, anywhere in it, is served from
                // the shared lib/cordova folder instead of the app folder.
                if (url.contains("cordova")||url.contains("ionic-plugin-keyboard")||url.contains("phonegap-plugin-barcodescanner")||url.contains("org.pbernasconi.progressindicator")||url.contains("jpush-phonegap-plugin")){
                    String appPathCordova = appPath + "/lib/cordova";
                    String filePath = appPathCordova + url.substring(paths.get(0).length() + 1);
                    if (isWithin(appPathCordova, filePath)) {
                        uri = Uri.parse("file://"+filePath);
                    }
                }else{
                    String appId = paths.get(0);
                    String appInstallPath = appMgr.getAppInstallationPath(appId);
                    String filePath = appInstallPath + url.substring(paths.get(0).length()+1);
                    if (isWithin(appInstallPath, filePath)) {
                        uri = Uri.parse("file://"+filePath);
                    }
                }

            }
        }
        return uri;
    }

    /**
     * Both paths are canonicalized, so .. and symlinks are resolved before comparing. The trailing
     * separator stops /a/libx from passing as inside /a/lib. Any IOException counts as outside.
     */
    private static boolean isWithin(String basePath, String filePath) {
        try {
            String base = new File(basePath).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * open expects url, title and safeMode at argument positions 0 to 2. Any other action returns
     * false, which Cordova reports as an invalid action.
     */
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if(action.equals("open")){
        	System.out.println("进入了plugin============================");
        	
        	String url = args.getString(0);
        	String title = args.getString(1);
            String safeMode = args.getString(2);
        	
        	Intent intent = new Intent();
        	intent.putExtra("url", url);
        	intent.putExtra("title", title);
            intent.putExtra("safeMode", safeMode);
        	
        	intent.setClass(cordova.getActivity(), RemoteCordovaWebView.class);
        	cordova.getActivity().startActivityForResult(intent,123);
        	
            return true;
        } else {
            return false;
        }
    }
    private void openCordovaWebView(CallbackContext callbackContext,String url){
        System.out.println("+++++++++++++++++++++++" + cordova);
    	Intent i = new Intent(cordova.getActivity().getApplicationContext(),RemoteCordovaWebView.class);
    	i.putExtra("url", url);
        i.putExtra("safemode","safe");
        cordova.startActivityForResult(this,i,1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        System.out.println("调用了返回函数!");
        
        // 123 matches the request code used in execute. Even then the result is only logged.
        if(requestCode == 123){
        	if(resultCode == Activity.RESULT_OK){
        		System.out.println("调用了关闭plugin的方法");
        	}
        }
    }
}
