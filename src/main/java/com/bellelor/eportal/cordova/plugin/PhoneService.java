/*
 * Offers three device actions to JavaScript: opening a URL in the system browser, emptying the web
 * view cache, and deleting the app's files folder. The two clearing actions run on a new thread
 * and reply success from there once the recursive delete helpers return; if they throw, no reply
 * is sent. deleteDirectory removes a folder together with its contents, while emptyDirectory keeps
 * the folder and deletes only what is inside it.
 */
package com.bellelor.eportal.cordova.plugin;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class PhoneService extends CordovaPlugin
{
	public static final String 			COMMAND_CLEAR_CACHE	="clearCache";
	public static final String 			COMMAND_NATIVE_BROWSER	="openInNativeBrowser";
	public static final String 			COMMAND_CLEAR_FILES	="clearFiles";

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException 
	{
		if (COMMAND_CLEAR_CACHE.equalsIgnoreCase(action) ) {
			return doClearCache(callbackContext);
		} else if (COMMAND_NATIVE_BROWSER.equalsIgnoreCase(action) ) {
			return doOpenInNativeBrowser(args, callbackContext);
		} else if (COMMAND_CLEAR_FILES.equalsIgnoreCase(action) ) {
			return doClearFiles(callbackContext);
		}
		
		return super.execute(action, args, callbackContext);
	}

	private boolean doOpenInNativeBrowser(JSONArray args, CallbackContext callbackContext)
	{
		try{
			// With no arguments nothing opens and no callback result is sent. Only a thrown
			// exception, for example when no app can handle the intent, reports an error.
			if(args != null && args.length() > 0)
			{
				String url = args.getString(0);
				System.out.println("open in browser: " + url);
				
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				cordova.getActivity().startActivity(it);
			}
		}
		catch(Exception e)
		{
			callbackContext.error(e.toString());
		}
		
		return true;
	}
	
	private boolean doClearCache(final CallbackContext callbackContext)
	{
		Thread th = new Thread()
		{
			@Override
			public void run() 
			{
				String cachePath = cordova.getActivity().getFilesDir().getAbsolutePath();
				// Goes from the files directory up to its parent and into app_webview/Cache, which
				// sits beside the files folder.
				cachePath += File.separator + ".." + File.separator + "app_webview" + File.separator + "Cache" + File.separator;
				try{
					File dir = new File(cachePath);
					emptyDirectory(dir);
					System.out.println("== clear files under: " + cachePath);
					callbackContext.success();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		
		th.start();
		
		return true;
	}

	private boolean doClearFiles(final CallbackContext callbackContext)
	{
		Thread th = new Thread()
		{
			@Override
			public void run() 
			{
				String path = null;
				String state = Environment.getExternalStorageState();
				// External files are cleared when storage is mounted, otherwise internal files.
				// The chosen folder itself is removed, not just its contents.
				if(Environment.MEDIA_MOUNTED.equals(state)) {
					path = cordova.getActivity().getExternalFilesDir(null).getAbsolutePath();
				}
				else {
					path = cordova.getActivity().getFilesDir().getAbsolutePath();
				}
				
				try{
					File dir = new File(path);
					deleteDirectory(dir);
					System.out.println("== clear folder: " + path);
					callbackContext.success();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		
		th.start();
		
		return true;		
	}
	
	/**
	 * Works depth-first, removing children before the folder, and ignores failures on children. If
	 * listFiles returns null, it returns true without deleting dir. For a dir that does not exist,
	 * it returns the result of delete, which is false.
	 */
	public static boolean deleteDirectory(File dir)
	{
	   if (dir.exists()) {
	       File[] files = dir.listFiles();
	       if(files == null){
	           return true;
	       }
	       for (int i = 0; i < files.length; i++) {
	           if (files[i].isDirectory()) {
		      deleteDirectory(files[i]);
	           } else {
	              files[i].delete();
	           }
	       }
	   }
	   return(dir.delete());
	}
	
	private static boolean emptyDirectory(File dir)
	{
		if(dir.exists() && dir.isDirectory()) 
		{
			File[] files = dir.listFiles();
			if(files != null){
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteDirectory(files[i]);
					} else {
						files[i].delete();
	       			  	}
				}
			}
		}
		// Always returns true, whether or not anything was deleted.
		return true;
	}	
}
