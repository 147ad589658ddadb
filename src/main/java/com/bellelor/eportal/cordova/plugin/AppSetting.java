/*
 * Reads and sets the device ringer mode for JavaScript using a small integer code: 0 is normal, 1
 * is vibrate and 2 is silent. setSoundMode maps the code to an AudioManager ringer mode, and
 * getSoundMode maps the current ringer mode back to the code. Both reply with a ClientResult of
 * code 0.
 */
package com.bellelor.eportal.cordova.plugin;

import android.content.Context;
import android.media.AudioManager;

import com.hp.smartmobile.domain.ClientResult;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSetting extends CordovaPlugin 
{
	public static final String COMMAND_SET_SOUND_MODE ="setSoundMode";
	public static final String COMMAND_GET_SOUND_MODE ="getSoundMode";
	
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException 
	{
		if (COMMAND_SET_SOUND_MODE.equalsIgnoreCase(action) ) {
			return setSoundMode(args, callbackContext);
		} else if(COMMAND_GET_SOUND_MODE.equalsIgnoreCase(action)){
			return getSoundMode(args, callbackContext);
		}
		return super.execute(action, args, callbackContext);
	}
	
	private boolean setSoundMode(JSONArray args, CallbackContext callbackContext) throws JSONException
	{
			AudioManager audioManager = (AudioManager)cordova.getActivity().getSystemService(Context.AUDIO_SERVICE);
			// A missing mode key, or any value other than 1 or 2 (for example 5), selects normal
			// mode.
			int mode = 0;
            // args must hold an object at index 0; otherwise getJSONObject throws a JSONException
            // out of execute.
            JSONObject p = args.getJSONObject(0);
			if (p.has("mode"))
			{
				mode = p.getInt("mode");
			}
			if(mode == 1)
			{
				audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			}
			else if(mode == 2)
			{
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			}
			else
			{
				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			}
			
			ClientResult result = ClientResult.generateClientResult(cordova.getActivity(), 0, new HashMap<String, Object>());
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result.toJSONObject()));
			return true;
	}
	
	private boolean getSoundMode(JSONArray args, CallbackContext callbackContext) throws JSONException
	{
		AudioManager audioManager = (AudioManager)cordova.getActivity().getSystemService(Context.AUDIO_SERVICE);
		
		Map<String, Object> modeObj = new HashMap<String, Object>();
		int ringerMode = audioManager.getRingerMode();
		// Any ringer mode other than vibrate or silent reports 0, which mirrors the default branch
		// in setSoundMode.
		modeObj.put("mode", ringerMode == AudioManager.RINGER_MODE_VIBRATE ? 1 : ringerMode == AudioManager.RINGER_MODE_SILENT ? 2 : 0);
		ClientResult result = ClientResult.generateClientResult(cordova.getActivity(), 0, modeObj);
		callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result.toJSONObject()));
		return true;
	}
}
