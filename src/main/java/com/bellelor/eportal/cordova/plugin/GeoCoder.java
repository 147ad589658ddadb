/*
 * Reverse-geocodes a latitude and longitude into a single address string for JavaScript.
 * resolveAddr parses the coordinates and calls initCode, which queries the Geocoder on a new
 * thread. That thread stores the list in the shared addresses field and posts either
 * GEOCODER_RESULT or ERROR to codehandler. The handler builds the name, answers the callback kept
 * in mCallbackContext, and clears it so each request is answered at most once. Only one pending
 * callback is held, so a newer request replaces the older one.
 */
package com.bellelor.eportal.cordova.plugin;

import android.content.Context;
import android.location.Address;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mapabc.mapapi.core.MapAbcException;
import com.mapabc.mapapi.geocoder.Geocoder;
import com.bellelor.enterprise.portal.R;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoCoder extends CordovaPlugin {
	public static final String COMMAND_RESOLVEADDR="resolveAddr";
	public static final int GEOCODER_RESULT = 3000;
	public static final int ERROR=1001;
	private static final int REQ_CODE_SEARCHLIST=1001;
	/**
	 * Created on the first request and reused for every later one.
	 */
	private Geocoder mGeoCoder;
	private CallbackContext mCallbackContext;
	private List<Address> addresses;
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if (COMMAND_RESOLVEADDR.equalsIgnoreCase(action)) {
			return resolveAddr(args, callbackContext);
		} 
		return super.execute(action, args, callbackContext);
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the plugin, so
	 * replies are sent on that thread rather than on the worker thread.
	 */
	private Handler codehandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==GEOCODER_RESULT){
				String resultName;
				// The name starts as a placeholder. Each address whose premises value is
				// StreetAndRoad overwrites it with admin area, the optional locality and
				// sub-locality, and feature name. The last such address wins, and if none match
				// the placeholder is sent with an OK status.
				if(addresses!=null){
					resultName="the address is unknown";
					for(Address address :addresses){
						if(address.getPremises()!=null&&address.getPremises().equals("StreetAndRoad")){
							resultName=address.getAdminArea();
							if(address.getLocality()!=null){
								resultName+=address.getLocality();
							}
							if(address.getSubLocality()!=null){
								resultName+=address.getSubLocality();
							}
							resultName+=address.getFeatureName();
						}
					}
					if(mCallbackContext!=null){
						resolveOK(mCallbackContext, resultName);
						mCallbackContext=null;
					}
				}else{
					if(mCallbackContext!=null){
						resolveERROR(mCallbackContext,"the address is unknown");
						mCallbackContext=null;
					}
				}
			}else if(msg.what==ERROR){
				if(mCallbackContext!=null){
					resolveERROR(mCallbackContext,"the address is unknown");
					mCallbackContext=null;
				}
			}
		};
	};
	private boolean resolveAddr(JSONArray args,
			CallbackContext callbackContext) {
		try {
			JSONObject json = new JSONObject(args.getString(0));
			// optString gives an empty string for a missing key, which makes Double.valueOf throw
			// NumberFormatException. The general catch then answers ERROR with an empty message.
			Double lat = Double.valueOf(json.optString("lat"));
			Double lng = Double.valueOf(json.optString("lng"));
			initCode(lat, lng, cordova.getActivity());
			mCallbackContext=callbackContext;
		} catch (JSONException e) {
			resolveERROR(callbackContext,"");
			e.printStackTrace();
		} catch(Exception e){
			resolveERROR(callbackContext,"");
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Success replies carry result 0 with the name under content.Name; resolveERROR carries result
	 * -1 with an empty content string.
	 */
	private void resolveOK(CallbackContext context,String name){
		if(context!=null){
			JSONObject success = new JSONObject();
			try {
				JSONObject content = new JSONObject();
				content.put("Name", name);
				success.put("content", content);
				success.put("message", "");
				success.put("result", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			context.sendPluginResult(new PluginResult(
					PluginResult.Status.OK, success));
		}
	}
	private void resolveERROR(CallbackContext callbackContext,String message){
		if(callbackContext!=null){
			JSONObject error = new JSONObject();
			try {
				error.put("content", "");
				error.put("message",message);
				error.put("result", -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callbackContext.sendPluginResult(new PluginResult(
					PluginResult.Status.ERROR, error));
		}
	}

	private void initCode(final double lat,final double lon,final Context context){
		if(mGeoCoder == null){
			mGeoCoder=new Geocoder(context, context.getString(R.string.maps_api_key));
		}
		Thread thread=new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Requests at most 3 results. A null or empty list is reported as ERROR and
					// never reaches the address loop.
					addresses=mGeoCoder.getFromLocation(lat, lon, 3);
					if(addresses != null && addresses.size() > 0){
						codehandler.sendMessage(Message.obtain(codehandler, GEOCODER_RESULT));
					}else{
						codehandler.sendMessage(Message.obtain(codehandler, ERROR));
					}
				} catch (MapAbcException e) {
					Log.i("applog","------codeerror,"+e.getErrorMessage());
					codehandler.sendMessage(Message.obtain(codehandler, ERROR));
				}
			}
		});
		thread.start();
		
	}
}
