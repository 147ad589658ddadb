/*
 * Payment contract: one overload takes the order fields separately, the other a single
 * payment-info string; both report the outcome through CallbackListener.
 */
package com.hp.smartmobile.service;

import android.app.Activity;

public interface IAlipayManager {
	
	public void pay(Activity activity, String partner, String seller, String outTradeNo, String subject, String body, CallbackListener callbackListener);

	public void pay(Activity activity, String payInfo, CallbackListener callbackListener);
	
	/**
	 * Receives the result of a pay call: success, failure, or a confirm state, each with a
	 * message.
	 */
	public interface CallbackListener {

		public void onSuccess(String msg);	
		
		public void onFail(String msg);
		
		public void onConfirm(String msg);
		
	}
}
