/*
 * Contract for social-platform actions (login, share, follow, bind, unbind, bound check) that
 * report results asynchronously through one CallbackListener. onResp takes a response object from
 * the imported SDK, through which an implementation can receive replies. Several calls take an
 * Activity and a JSONObject of extra parameters.
 */
package com.hp.smartmobile.service;

import android.app.Activity;

import com.tencent.mm.sdk.openapi.BaseResp;

import org.json.JSONObject;

public interface ISocialService {
	
	public void login(CallbackListener callbackListener, Activity activity, JSONObject socialInfo);
	
	public void share(String title, String content, Integer size, Activity activity, JSONObject extras, CallbackListener callbackListener);
	
	public void follow(String id, CallbackListener callbackListener);
	
	public void isBound(CallbackListener callbackListener, Activity activity, JSONObject extras);
	
	public void unbind(CallbackListener callbackListener, JSONObject extras);
	
	public void bind(CallbackListener callbackListener, Activity activity);
	
	public void onResp(BaseResp resp);
	
	/**
	 * The overloads with errCode, msg and data carry a result code and payload; the no-argument
	 * onSuccess signals success without data.
	 */
	public interface CallbackListener {
		public void onSuccess(int errCode, String msg, JSONObject data);
		
		public void onFail(int errCode, String msg, JSONObject data);
		
		public void onSuccess();
	}

}
