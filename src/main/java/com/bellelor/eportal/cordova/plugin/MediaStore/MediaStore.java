/*
 * Exposes media actions to JavaScript as a Cordova plugin. Each action reads a mediaUrl from the
 * first argument object and reports back through the callback context. Success for the MD5 action
 * carries an object with an MD5 field, while the encrypt and decrypt actions and every failure
 * carry an empty JSON object. Encrypt and decrypt both run the same in-place byte reversal.
 */
package com.bellelor.eportal.cordova.plugin.MediaStore;

import android.util.Log;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaStore extends CordovaPlugin{

public static Map<String, String> downloadTask = new HashMap<String, String>();
	
	private static final String CMD_GET_MEDIA_MD5 = "getMediaMD5";
	private static final String CMD_ENCRYP_MEDIA = "encrypMedia";
	private static final String CMD_DECRYP_MEDIA = "decrypMedia";

    /**
     * Action names match case-insensitively. Unknown actions go to the base class. Known actions
     * return true even when they fail, because failures are reported through callbackContext.error
     * rather than the return value.
     */
    @Override
    public boolean execute(String action, JSONArray args,
            CallbackContext callbackContext) throws JSONException {  
    	if(action.equalsIgnoreCase(CMD_GET_MEDIA_MD5)){
            getMediaMD5(args, callbackContext);
    	}else if(action.equalsIgnoreCase(CMD_ENCRYP_MEDIA)){
    		encryMedia(args, callbackContext);
    	}else if(action.equalsIgnoreCase(CMD_DECRYP_MEDIA)){
    		decryMedia(args, callbackContext);
    	}else{
    		 return super.execute(action, args, callbackContext);
    	}
    	return true;
    }
    
    /**
     * Missing or malformed arguments, unreadable files and bad URLs all end in error with an empty
     * object, so JavaScript cannot tell these cases apart.
     */
    protected void getMediaMD5(JSONArray args, CallbackContext callbackContext) {
        JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jObject = args.getJSONObject(0);
			String mediaUrl = jObject.getString("mediaUrl");
			try {
				Log.d("localVideoMD5: ", mediaUrl);
				
				String localVideoMD5 = MD5Utils.getFileMD5String(mediaUrl);
				
				Log.d("localVideoMD5: ", localVideoMD5);

				jsonObject.put("MD5", localVideoMD5);
				callbackContext.success(jsonObject);
			} catch (IOException e) {
				e.printStackTrace();
				callbackContext.error(jsonObject);
			} catch (URISyntaxException e) {
				callbackContext.error(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callbackContext.error(jsonObject);
		}

    }
    
    /**
     * The reversal undoes itself, so calling this twice on one file restores the original. Callers
     * must track which state a file is in.
     */
    protected void encryMedia(JSONArray args, CallbackContext callbackContext) {
    	JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jObject = args.getJSONObject(0);
			String mediaUrl = jObject.getString("mediaUrl");
			Log.d("encry start: ", mediaUrl);
			
			Encryption.RandomAccess(mediaUrl);
			Log.d("encry end: ", mediaUrl);
			callbackContext.success(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			callbackContext.error(jsonObject);
		} catch (URISyntaxException | IOException e) {
			e.printStackTrace();
			callbackContext.error(jsonObject);
		}
    }
    /**
     * Same operation as encryMedia. Running it on a file that was never encrypted scrambles it
     * instead.
     */
    protected void decryMedia(JSONArray args, CallbackContext callbackContext) {
    	JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jObject = args.getJSONObject(0);
			String mediaUrl = jObject.getString("mediaUrl");
			Log.d("decry start: ", mediaUrl);
			
			Encryption.RandomAccess(mediaUrl);
			Log.d("decry end: ", mediaUrl);
			callbackContext.success(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			callbackContext.error(jsonObject);
		} catch (URISyntaxException | IOException e) {
			e.printStackTrace();
			callbackContext.error(jsonObject);
		}
    }
    }
