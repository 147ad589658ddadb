/*
 * Shows UI on behalf of the service layer: busy and splash progress dialogs, toasts, popup menus,
 * single-choice combo boxes, and a search list opened through an agent activity. The open dialogs
 * are kept behind weak references, so that opening a new dialog of a kind first stops or dismisses
 * the previous one still referenced. searchlist stores its callback, and onExternalActivityResult
 * invokes that callback once and then clears it. This allows one pending search list at a time.
 * The busy and splash methods are synchronized on the manager.
 */
package com.hp.smartmobile.service.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.hp.smartmobile.IContextable;
import com.hp.smartmobile.service.IUIManager;
import com.hp.smartmobile.service.ServiceAgentAct;
import com.hp.smartmobile.service.SmartMobileService;
import com.hp.smartmobile.ui.CustomProgressDialog;
import com.hp.smartmobile.ui.SearchListAct;
import com.hp.smartmobile.ui.SplashProgressDialog;

import java.lang.ref.WeakReference;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;

public class SmartMobileUIManager extends SmartMobileService implements
		IUIManager {
	public static final String ARG_TITLE = "title";

	public static final String ARG_ITEMS = "items";
	public static final String ITEM_TEXT = "caption";

	/**
	 * Request code that onExternalActivityResult matches to route a search-list result to the
	 * stored callback.
	 */
	public static final int REQUEST_SEARCHLIST_CODE = 100;

	private static final String TAG = "SmartMobileUIManager";
	
	/**
	 * Weak references do not keep a dialog alive. If it has been collected, get() returns null and
	 * the stop or dismiss step is skipped.
	 */
	private WeakReference<CustomProgressDialog> mPDlg;
	private WeakReference<SplashProgressDialog> mSPlg;
	private WeakReference<AlertDialog> mPopupMenu;
	private WeakReference<AlertDialog> mComboBox;
	/**
	 * Set by searchlist and cleared after the next external result. A second searchlist call
	 * before then replaces it.
	 */
	private UIManagerCallBack uiManagerCallBack;

	private static Logger getLogger() {
		return Logger.getLogger(TAG);
	}

	public SmartMobileUIManager(IContextable iContextable) {
		super(iContextable);
	}

	@Override
	protected void onCreate() {
		OnStatusChangeListener listener = getInitializtionListener(); 
		if(listener != null){
			listener.onReady(this);
		}
	}

	@Override
	public synchronized void showBusyDialog(Context activity, final String content,
			final DialogInterface.OnCancelListener listener) {
		if(mPDlg != null && mPDlg.get() != null){
			// Stops any previous busy dialog before a new one is shown, so at most one referenced
			// busy dialog is open.
			mPDlg.get().stop(null);
		}
		// With a null context, the call only stops the old dialog.
		if(activity != null){
			CustomProgressDialog dlg;
			// A listener makes the dialog cancelable and hears its cancel.
			if(listener == null){
				dlg = CustomProgressDialog.show(activity, false, content);
			}else{
				dlg = CustomProgressDialog.show(activity, true, content);
				dlg.setOnCancelListener(listener);
			}
			mPDlg = new WeakReference<CustomProgressDialog>(dlg);
		}
	}
	
	@Override
	public synchronized void stopBusyDialog(Context activity) {
		if(mPDlg != null && mPDlg.get() != null){
			mPDlg.get().stop();
		}
	}

	@Override
	public void showInstantMessage(Context activity, String content,
			long duration) {

		Toast toast = null;
		// Durations under 3000 ms map to the short toast, anything longer to the long one; 2000
		// gives short and 3000 gives long.
		if (duration < 3000L) {
			toast = Toast.makeText(activity, content, Toast.LENGTH_SHORT);
		} else {
			toast = Toast.makeText(activity, content, Toast.LENGTH_LONG);
		}
		toast.show();
	}

	@Override
	public void searchlist(Context activity, String title, JSONArray items,
			UIManagerCallBack callback) {
		uiManagerCallBack = callback;
		// The agent activity is given the target screen, the request code and the service name.
		// NEW_TASK allows a non-activity context to start it.
		Intent intent = new Intent(activity, ServiceAgentAct.class);
		intent.putExtra("EXTERNAL_ACTIVITY_NAME",
				SearchListAct.class);
		intent.putExtra("EXTERNAL_REQUESTCODE",
				REQUEST_SEARCHLIST_CODE);
		intent.putExtra("EXTERNAL_REQUEST_SERVICE",
				"UI_SERVICE");
		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		String[] text = new String[items.length()];

		if (text.length > 0) {
			for (int i = 0; i < items.length(); i++) {
				try {
					// An item without a "text" key is logged and leaves a null entry at its index.
					text[i] = items.getJSONObject(i).getString("text");
				} catch (JSONException e) {
					getLogger().warn(e.toString(), e);
				}
			}
		}

		Bundle bnd = new Bundle();
		bnd.putString(ARG_TITLE, title);
		bnd.putString(ARG_ITEMS, items.toString());
		bnd.putSerializable("text", text);
		intent.putExtra("EXTERNAL_ACTIVITY_EXTRAS", bnd);

		activity.startActivity(intent);

	}
	
	@Override
	protected void onExternalActivityResult(int requestCode, int resultCode, Intent data) {
		super.onExternalActivityResult(requestCode, resultCode, data);
		// Any external result clears the callback, even one whose request code does not match. A
		// non-OK result reports failure with null.
		if(uiManagerCallBack != null){
			if (REQUEST_SEARCHLIST_CODE == requestCode) {
				if (resultCode == Activity.RESULT_OK) {
					String indexString = data.getStringExtra("choice");
					uiManagerCallBack.ecSuccess(indexString);
					
				} else {
					uiManagerCallBack.ecFail(null);
				}
			}
	
			uiManagerCallBack = null;
		}
	}

	@Override
	public void showPopupMenu(Activity activity, String title, JSONArray items,
			DialogInterface.OnClickListener onClickListener) {
		if(mPopupMenu != null && mPopupMenu.get() != null){
			mPopupMenu.get().dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		try {
			final int len = items.length();
			String[] captions = new String[len];
			for (int i = 0; i < len; i++) {
				// Menu items are read from the "caption" key. A parse failure skips the title,
				// items and cancel button, and the dialog is still shown.
				captions[i] = items.getJSONObject(i).getString(ITEM_TEXT);
			}

			builder.setTitle(title);
			builder.setItems(captions, onClickListener);
			builder.setPositiveButton(android.R.string.cancel, onClickListener);
		} catch (JSONException e) {
			getLogger().warn(e.toString(), e);
		}

		AlertDialog dlg = builder.create();

		dlg.show();
		this.mPopupMenu = new WeakReference<AlertDialog>(dlg);
	}

	@Override
	public void showComboBox(Activity activity, String title, JSONArray items,
			int selected, final DialogInterface.OnClickListener onClickListener, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
		if(mComboBox != null && mComboBox.get() != null){
			mComboBox.get().dismiss();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		try {
			final int len = items.length();
			String[] captions = new String[len];
			for (int i = 0; i < len; i++) {
				captions[i] = items.getJSONObject(i).getString(ITEM_TEXT);
			}

			builder.setTitle(title);
			// A negative selection is clamped to the first item. For example, -1 checks index 0.
			builder.setSingleChoiceItems(captions, selected < 0 ? 0 : selected, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Forwards the choice, then dismisses the combo box and drops its
						// reference, so a later showComboBox has nothing to dismiss.
						onClickListener.onClick(dialog, which);
						if(mComboBox != null && mComboBox.get() != null){
							mComboBox.get().dismiss();
							mComboBox = null;
						}
					}
				});
			builder.setPositiveButton(android.R.string.cancel, onClickListener);
		} catch (JSONException e) {
			getLogger().warn(e.toString(), e);
		}

		AlertDialog dlg = builder.create();

		dlg.show();
		this.mComboBox = new WeakReference<AlertDialog>(dlg);
	}

	@Override
	public synchronized void startSplash(Context activity, final String content,
			final DialogInterface.OnCancelListener listener) {
		if(mSPlg != null && mSPlg.get() != null){
			mSPlg.get().stop(null);
		}
		
		if(activity != null){
			SplashProgressDialog dlg;
			// Only whether a listener is present is used, to make the splash cancelable. The
			// listener itself is not registered on the dialog.
			if(listener == null){
				dlg = SplashProgressDialog.show(activity, false, content);
			}else{
				dlg = SplashProgressDialog.show(activity, true, content);
			}
			mSPlg = new WeakReference<SplashProgressDialog>(dlg);
		}
	}
	
	@Override
	public synchronized void stopSplash(Context activity) {
		if(mSPlg != null && mSPlg.get() != null){
			mSPlg.get().stop();
		}
	}
}
