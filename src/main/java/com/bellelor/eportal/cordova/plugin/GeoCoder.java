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
	private Geocoder mGeoCoder;
	private CallbackContext mCallbackContext;
	private List<Address> address;
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if (COMMAND_RESOLVEADDR.equalsIgnoreCase(action)) {
			return resolveAddr(args, callbackContext);
		} 
		return super.execute(action, args, callbackContext);
	}
	private Handler codehandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==GEOCODER_RESULT){
				String resultName;
				if(address!=null){
					resultName="the address is unknown";
					for(Address addres :address){
						if(addres.getPremises()!=null&&addres.getPremises().equals("StreetAndRoad")){
							resultName=addres.getAdminArea();
							if(addres.getLocality()!=null){
								resultName+=addres.getLocality();
							}
							if(addres.getSubLocality()!=null){
								resultName+=addres.getSubLocality();
							}
							resultName+=addres.getFeatureName();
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

	private void resolveOK(CallbackContext context,String name){
		if(context!=null){
			JSONObject jSONObject_success = new JSONObject();
			try {
				JSONObject jSONObject_content = new JSONObject();
				jSONObject_content.put("Name", name);
				jSONObject_success.put("content", jSONObject_content);
				jSONObject_success.put("message", "");
				jSONObject_success.put("result", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			context.sendPluginResult(new PluginResult(
					PluginResult.Status.OK, jSONObject_success));
		}
	}
	private void resolveERROR(CallbackContext callbackContext,String message){
		if(callbackContext!=null){
			JSONObject jSONObject_error = new JSONObject();
			try {
				jSONObject_error.put("content", "");
				jSONObject_error.put("message",message);
				jSONObject_error.put("result", -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callbackContext.sendPluginResult(new PluginResult(
					PluginResult.Status.ERROR, jSONObject_error));
		}
	}

	private void initCode(final double mlat,final double mLon,final Context context){
		if(mGeoCoder == null){
			mGeoCoder=new Geocoder(context, context.getString(R.string.maps_api_key));
		}
		Thread thread=new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					address=mGeoCoder.getFromLocation(mlat, mLon, 3);
					if(address != null && address.size() > 0){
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
