/*
 * Contract for UI helpers used by services: choice dialogs, a searchable list, splash and busy
 * indicators, short messages and popup menus. Results come back through DialogInterface listeners
 * or UIManagerCallBack.
 */
package com.hp.smartmobile.service;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import org.json.JSONArray;

public interface IUIManager {
	
	/**
	 * selectedIndex marks the preselected entry; cancelListener applies when cancelable lets the
	 * user dismiss the dialog.
	 */
	public void showComboBox(Activity activity, String list, JSONArray selections, int selectedIndex, DialogInterface.OnClickListener listener, boolean cancelable, DialogInterface.OnCancelListener cancelListener);
	
	public void searchlist(Context context, String list, JSONArray selectionsList, UIManagerCallBack callback);
	
	/**
	 * Each start or show call pairs with the matching stop call taking a Context, which ends the
	 * indicator.
	 */
	public void startSplash(Context context, String message, DialogInterface.OnCancelListener listener);
	
	public void stopSplash(Context context);
	
	public void showBusyDialog(Context context, String message, DialogInterface.OnCancelListener listener);
	
	public void stopBusyDialog(Context context);
	
	public void showInstantMessage(Context context, String message, long duration);
	
	public void showPopupMenu(Activity context, String message, JSONArray selectionsList, DialogInterface.OnClickListener callback);

	/**
	 * Reports the outcome of searchlist: a success with the marked data, or a failure with a
	 * message.
	 */
	public interface UIManagerCallBack {
		public void ecSuccess(Object markData);

		public void ecFail(Object message);
	}
}
