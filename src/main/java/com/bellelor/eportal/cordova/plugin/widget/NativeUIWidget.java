/*
 * Bridges JavaScript actions to native Android UI: busy dialogs, instant messages, popup menus and
 * combo boxes through the UI service found under "UI_SERVICE", a time picker, a search-list screen
 * and a barcode scanner, plus an HTML popup dialog placed over the page. execute picks the handler
 * by action name; most handlers answer with a ClientResult code of 0 for a choice and -2 for a
 * cancel. The search list and the scanner share one request code and answer later in
 * onActivityResult through a stored callback context. popupWebview stores the HTML and pixel
 * geometry, and showWebview, hideWebview, popoffWebview and the screenshot action all work on that
 * one dialog and WebView.
 */
package com.bellelor.eportal.cordova.plugin.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.domain.ClientResult;
import com.hp.smartmobile.service.IUIManager;
import com.bellelor.brandkfc.MipcaActivityCapture;
import com.bellelor.enterprise.portal.R;
import com.bellelor.eportal.ui.TimePickerDialog;
import com.bellelor.mos.atmobile.uiwidget.SearchListActivity;
import com.bellelor.utils.GlobalThreadManager;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds at most one popup dialog, one search-list callback and one barcode callback
 * at a time; a new request of the same kind replaces the stored one.
 */
public class NativeUIWidget extends CordovaPlugin {

    private   final static String TAG                       = "NativeUIWidget";
    
    /**
     * Action names are matched case-insensitively in execute, so "STARTBUSY" reaches the same
     * handler as "startBusy".
     */
    public    final static String COMMAND_KEY_START_BUSY        = "startBusy";
    public    final static String COMMAND_KEY_STOP_BUSY         = "stopBusy";
    public    final static String COMMAND_KEY_SHOW_INSTANT_MESSAGE   = "showInstantMessage";
    public    final static String COMMAND_KEY_SHOW_POPUP_MENU   = "showPopupMenu";
    public    final static String COMMAND_KEY_SHOW_COMBO_BOX   = "showComboBox";
    public    final static String COMMAND_KEY_SHOW_TIMEPICKER   = "showTimePicker";
    public    final static String COMMAND_KEY_SEARCH_LIST = "openSearchList";
    public    final static String  COMMAND_READBARCODE = "readBarcode";
    /**
     * The popup, popoff, hide, show and screenshot actions all work on the shared mPopupWindow and
     * webview fields rather than on anything passed in.
     */
    public final static String COMMAND_POPUP_WEBVIEW = "popupWebview";
    public final static String COMMAND_POPOFF_WEBVIEW = "popoffWebview";
    public final static String COMMAND_HIDE_WEBVIEW = "hideWebview";
    public final static String COMMAND_SHOW_WEBVIEW = "showWebview";
	public final static String COMMAND_GET_WEBVIEW_SCREENSHOT = "getPopupWebviewScreenshot";
    /**
     * Callback for the pending search-list screen; it is set after the activity is started and
     * cleared once onActivityResult answers it.
     */
    private CallbackContext mCallbackContext ;
    /**
     * Callback for the pending barcode scan, handled in the same way as mCallbackContext but in
     * its own branch of onActivityResult.
     */
    private CallbackContext mBarcodeCallbackContext;
    /**
     * The search list and the scanner both use this code, so onActivityResult tells them apart
     * only by which stored callback is non-null.
     */
    private final static int REQ_CODE_SEARCHLIST = 1001;
	/**
	 * The popup dialog currently on screen or last built; popoffWebview and a new popupWebview set
	 * it to null, while hideWebview only cancels it and keeps the reference.
	 */
	private Dialog mPopupWindow;
	/**
	 * The popup's own WebView, separate from the inherited webView field that hosts the Cordova
	 * page; it outlives the dialog so a screenshot can still draw it.
	 */
	private WebView webview;
	/**
	 * HTML of the last popupWebview call; showWebview loads it again into a new WebView.
	 */
	private String content;
	/**
	 * Popup position and size in physical pixels, already scaled by the display density in
	 * popupWebview and applied as the dialog window's layout parameters.
	 */
	private int x, y, w, h;
    /**
     * Returns an instance of the Logger for this class.
     * @return an instance of the Logger for this class.
     */
    private Logger getLogger(){
        return Logger.getLogger( TAG );
    }
    

    @Override
    public boolean execute( String action, JSONArray args, CallbackContext callbackContext )
        throws JSONException
    {
        // Each handler below returns true on its own; only the screenshot and hide actions can
        // return false, and so can the base class for an unknown action, which makes Cordova
        // answer with an invalid-action result. A JSONException thrown by showTimePicker or
        // doOpenSearchList passes out of this method, and Cordova then answers with a JSON error.
        if ( COMMAND_KEY_START_BUSY.equalsIgnoreCase( action ))
            return startBusy( args, callbackContext );
        else if ( COMMAND_KEY_STOP_BUSY.equalsIgnoreCase( action ))
            return stopBusy( args, callbackContext );
        else if ( COMMAND_KEY_SHOW_INSTANT_MESSAGE.equalsIgnoreCase( action ))
            return showInstantMessage( args, callbackContext );
        else if ( COMMAND_KEY_SHOW_POPUP_MENU.equalsIgnoreCase( action ))
            return showPopupMenu( args, callbackContext );
        else if ( COMMAND_KEY_SHOW_COMBO_BOX.equalsIgnoreCase( action ))
            return showComboBox( args, callbackContext );
        else if ( COMMAND_KEY_SHOW_TIMEPICKER.equalsIgnoreCase( action ))
            return showTimePicker( args, callbackContext );
        else if ( COMMAND_KEY_SEARCH_LIST.equalsIgnoreCase( action ))
            return  doOpenSearchList( args, callbackContext );
        else if ( COMMAND_READBARCODE.equalsIgnoreCase( action ))
            return readBarcode( args, callbackContext );
        else if ( COMMAND_POPUP_WEBVIEW.equalsIgnoreCase( action ))
            return popupWebview( args, callbackContext );
        else if ( COMMAND_POPOFF_WEBVIEW.equalsIgnoreCase( action ))
            return popoffWebview( args, callbackContext );
        else if ( COMMAND_HIDE_WEBVIEW.equalsIgnoreCase( action ))
            return hideWebview( args, callbackContext );
        else if ( COMMAND_SHOW_WEBVIEW.equalsIgnoreCase( action ))
            return showWebview( args, callbackContext );
        else if ( COMMAND_GET_WEBVIEW_SCREENSHOT.equalsIgnoreCase( action ))
            return getPopupWebviewScreenshot( args, callbackContext );
        else
            return super.execute( action, args, callbackContext );
    }

	/**
	 * Returns null when the bitmap is null or compressing throws an IOException; otherwise returns
	 * the PNG bytes as Base64 text.
	 */
	private String bitmapToBase64(Bitmap bitmap) {
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

				baos.flush();
				baos.close();

				byte[] bitmapArray = baos.toByteArray();
				// Base64.DEFAULT wraps the output into lines, so the returned string contains line
				// breaks.
				result = Base64.encodeToString(bitmapArray, Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}
	public Bitmap getViewBitmap(View view)
	{
		// The bitmap is the view's current laid-out size; a view whose width or height is 0 makes
		// createBitmap throw an IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}
	/**
	 * Answers with a PNG data URI of the last popup WebView, or returns false when no popup has
	 * ever been built. The result arrives asynchronously from the UI thread, after this method has
	 * already returned true.
	 */
	private boolean getPopupWebviewScreenshot(JSONArray args, final CallbackContext callbackContext) {
		// The popup is closed before capture, but the webview field still holds its view, which is
		// drawn below on the UI thread.
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				mPopupWindow.cancel();
				mPopupWindow = null;
			}
		}
		if(webview!= null)
		{
			// Drawing a WebView has to happen on the UI thread, so capture and reply are posted
			// there instead of running on the plugin thread.
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					Bitmap bmp = getViewBitmap(webview);
						HashMap<String, Object> resultMap = new HashMap<String, Object>();
					resultMap.put("data", "image/png");
					resultMap.put("base64", bitmapToBase64(bmp));
						JSONObject callbackMap = null;
						try {
							callbackMap = new JSONObject();
							callbackMap.put("data", "image/png");
							callbackMap.put("base64", bitmapToBase64(bmp));
							// JavaScript receives a plain string that starts with
							// "data:image/png;base64," and not a JSON object.
							final String dataUri = "data:image/png;base64," + bitmapToBase64(bmp);
							final ClientResult clientResult = ClientResult.generateClientResult(cordova.getActivity(),
									0, resultMap);
							// The result carries no keep-callback flag, so this callback is
							// finished after this one reply.
							callbackContext.sendPluginResult(new PluginResult(Status.OK, dataUri));
							if (mPopupWindow != null) {
								if (mPopupWindow.isShowing()) {
									mPopupWindow.dismiss();
									mPopupWindow.cancel();
									mPopupWindow = null;
								}
							}
						} catch (JSONException e) {
						}
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Rebuilds the dialog from the stored content and geometry, so it shows what the last
	 * popupWebview asked for. No result is sent back to JavaScript.
	 */
	private boolean showWebview(JSONArray args, CallbackContext callbackContext) {
		showDialogWebview();
		return true;
	}
	/**
	 * Cancel hides the dialog but keeps mPopupWindow, so a later popoffWebview or popupWebview
	 * still finds it. Returns false when no dialog is showing, which Cordova reports as an invalid
	 * action.
	 */
	private boolean hideWebview(JSONArray args, CallbackContext callbackContext) {
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.cancel();
				return true;
			}
		}
		return false;
	}
	/**
	 * Closes and drops the dialog when it is showing and always returns true, without sending a
	 * result.
	 */
	private boolean popoffWebview(JSONArray args, CallbackContext callbackContext) {
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				mPopupWindow.cancel();
				mPopupWindow = null;
			}
		}
		return true;
	}
	/**
	 * Expects args[0] to look like {"htmlText": ..., "location": {"x","y","w","h"}}. Any open
	 * popup is closed first, so a missing key still leaves the earlier popup closed and a JSON
	 * error is sent; on success no result is sent.
	 */
	private boolean popupWebview(JSONArray args, CallbackContext callbackContext) {
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				mPopupWindow.cancel();
				mPopupWindow = null;
			}
		}
		try {
			JSONObject jsonObject = args.getJSONObject(0);
			content = jsonObject.getString("htmlText");
				DisplayMetrics dm = new DisplayMetrics();
				cordova.getActivity().getWindowManager().getDefaultDisplay()
						.getMetrics(dm);

				Rect rectangle = new Rect();
				Window window = cordova.getActivity().getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
				JSONObject location = jsonObject.getJSONObject("location");
				// Coordinates come in as density-independent units and are scaled by the display
				// density. At density 2.75, x=100 becomes 275 px.
				x = (int) (location.getInt("x") * dm.density);
				// The y value is shifted by 17 units before scaling: at density 2, y=100 gives
				// (100-17)*2 = 166 px.
				y = (int) ((location.getInt("y")-17) * dm.density);
				w = (int) (location.getInt("w") * dm.density);
				h = (int) (location.getInt("h") * dm.density);
				// The dialog is built later on the UI thread and reads content and x, y, w, h from
				// the fields at that time.
				showDialogWebview();

		} catch (JSONException e) {
			callbackContext.sendPluginResult( new PluginResult( Status.JSON_EXCEPTION ));
		}
		return true;
	}
	private static String quoteForScript(String value) {
		return JSONObject.quote(value).replace("%", "\\u0025");
	}

	/**
	 * Everything runs in one UI-thread task: it closes any shown dialog, replaces the WebView,
	 * loads content and shows a new Dialog at the stored geometry, so it must run after
	 * popupWebview has filled those fields.
	 */
	private void showDialogWebview() {
		GlobalThreadManager.runInUiThread(new Runnable() {
			@Override
			public void run() {
				// The old dialog is only dismissed here; mPopupWindow is overwritten just below.
				if (mPopupWindow != null) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				}
				// A fresh WebView is built on every show, so page state from an earlier popup is
				// not kept; the earlier one is destroyed.
				if (webview != null) {
					webview.destroy();
				}
				webview = new WebView(cordova.getActivity());


				webview.setBackgroundColor(Color.parseColor("#ffffff"));
				// JavaScript must be on both for the link script injected in onPageFinished and
				// for any script inside the HTML.
				webview.getSettings().setJavaScriptEnabled(true);
				webview.setWebViewClient(new WebViewClient() {

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						// Route clicks on links marked with a yumc-sso attribute through a yumc-sso:// iframe request
						String script = "var s=document.getElementsByTagName('a');for(var i=0;i<s.length;i++){var sso=s[i].getAttribute('yumc-sso');if(sso!=undefined&&(sso=='true'||sso=='false')){(function(i, sso) {s[i].onclick=function(e){ e.preventDefault();var iFrame =document.createElement('iframe');iFrame.setAttribute('src', 'yumc-sso://?url='+this.href+'&yumc-sso-internal='+sso);iFrame.setAttribute('style', 'display:none;');iFrame.setAttribute('height', '0px');iFrame.setAttribute('width', '0px');iFrame.setAttribute('frameborder', '0');document.body.appendChild(iFrame);iFrame.parentNode.removeChild(iFrame);iFrame = null;}})(i, sso);}}";
						// The script runs in the popup's own WebView, which is the same view this
						// callback receives.
						webview.loadUrl("javascript:" + script);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
															final String url) {

						// Any URL that contains the text yumc-sso is taken over here, whether or
						// not it came from the injected iframe.
						if (url.contains("yumc-sso")) {
							String script = String.format("cordova.fireDocumentEvent('popupWebview.onlinkclick',{\"url\":%s})", quoteForScript(url.replace("yumc-sso://?url=", "")));
							if (url.contains("yumc-sso-internal=true")) {
								script = String.format("cordova.fireDocumentEvent('popupWebview.onlinkclick',{\"url\":%s,\"yumc-sso\":\"true\"})", quoteForScript(url.replace("yumc-sso://?url=", "").replace("&yumc-sso-internal=true", "")));

							} else if (url.contains("yumc-sso-internal=false")) {
								script = String.format("cordova.fireDocumentEvent('popupWebview.onlinkclick',{\"url\":%s,\"yumc-sso\":\"false\"})", quoteForScript(url.replace("yumc-sso://?url=", "").replace("&yumc-sso-internal=false", "")));
							}
							final String eventScript = script;
							cordova.getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// webView is the inherited Cordova page view, not the popup,
									// so the popupWebview.onlinkclick document event reaches the
									// page that opened the popup.
									webView.loadUrl("javascript:" + eventScript);
								}
							});
							// Returning true keeps the popup from trying to load the yumc-sso
							// scheme itself.
							return true;
						}

						// Other URLs go to the default handling, which lets the popup WebView load
						// them in place.
						return super.shouldOverrideUrlLoading(view, url);
					}
				});

				// The MIME type names the charset because the encoding argument is null.
				webview.loadData(content,
						"text/html; charset=UTF-8", null);
			mPopupWindow = new Dialog(cordova.getActivity(), R.style.MyDialog);
			mPopupWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Touches outside the dialog never close it; only the back key or a plugin action
			// does.
			mPopupWindow.setCanceledOnTouchOutside(false);
			mPopupWindow.setContentView(webview);

			mPopupWindow.setCancelable(true);

			Window dialogWindow = mPopupWindow.getWindow();

			// FLAG_NOT_TOUCH_MODAL sends touches outside the dialog to the windows behind it, so
			// the Cordova page stays usable while the popup is shown.
			dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);


			// FLAG_WATCH_OUTSIDE_TOUCH makes the dialog also receive an outside-touch event for
			// each such touch.
			dialogWindow.setFlags(
					WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
					WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);



			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// With top gravity, lp.y is the offset in pixels from the top edge of the screen area.
			lp.gravity = Gravity.TOP;

			lp.x = x;
			lp.y = y;
			// 宽度
			lp.width =  w;
			// 高度
			lp.height = h;
			dialogWindow.setAttributes(lp);
			// 点击返回按钮关闭提示框
			mPopupWindow.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
									 KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						if (mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						}
					}
					// Returning false lets the dialog's default back handling still run; with
					// setCancelable(true) that is a cancel.
					return false;
				}
			});

			mPopupWindow.show();
			}
		});
	}

	/**
     * start busy.
     * @param args A JSONArray containing data needed to start busy.
     * @param callbackContext The callback context used when handle the result of send/recv
     * message.
     * @return Always returns {@code true}.
     */
    private boolean startBusy( JSONArray args, final CallbackContext callbackContext ){
        // cancelable defaults to false. No result is sent when the dialog appears; a cancelable
        // dialog answers only when the user cancels it.
        try{
            JSONObject obj = args.getJSONObject( 0 );
            final String message = obj.optString( "caption" );
            boolean cancelable         = obj.optBoolean( "cancelable", false );
            final IUIManager uimgr  = 
                    (IUIManager)SmartMobile.singleton().getServiceLocator().lookupService( "UI_SERVICE" );
            final Activity act = this.cordova.getActivity();
            // A non-cancelable dialog gets a null cancel listener, so its callback gets no reply
            // from this method.
            if ( !cancelable ) {
                cordova.getActivity().runOnUiThread( new Runnable(){
                    public void run() {
                        uimgr.showBusyDialog( act, message, null );
                    }
                });
            }
            else {
                cordova.getActivity().runOnUiThread( new Runnable(){
                    public void run() {
                        uimgr.showBusyDialog( act, message, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel( DialogInterface dialog ) {
                                // Code -2 is the cancel code used across this plugin, sent with
                                // ERROR status.
                                final ClientResult clientResult = ClientResult.generateClientResult(cordova.getActivity(), 
                                        -2, null);
                                callbackContext.sendPluginResult( new PluginResult( Status.ERROR, clientResult.toJSONObject() ));
                            }
                        });
                    }
                });
            }
        } catch ( JSONException e ) {
            // A missing args[0] ends up here; args[0] without a caption gives an empty string,
            // because optString is used.
            callbackContext.sendPluginResult( new PluginResult( Status.JSON_EXCEPTION ));
        }

        return true;
    }

    /**
     * stop busy.
     * @param args A JSONArray containing data needed to stop busy.
     * @param callbackContext The callback context used when handle the result of send/recv
     * message.
     * @return Always returns {@code true}.
     */
    private boolean stopBusy( JSONArray args, final CallbackContext callbackContext ){
        final IUIManager uimgr  = 
                (IUIManager)SmartMobile.singleton().getServiceLocator().lookupService( "UI_SERVICE" );
        final Activity act      = this.cordova.getActivity();
        cordova.getActivity().runOnUiThread( new Runnable(){
            public void run() {
                uimgr.stopBusyDialog( act );
                // OK is sent only after stopBusyDialog has run on the UI thread.
                callbackContext.sendPluginResult( new PluginResult( Status.OK ));
            }
        });
        return true;
    }

    /**
     * show instant message.
     * @param args A JSONArray containing data needed to show instant message.
     * @param callbackContext The callback context used when handle the result of send/recv
     * message.
     * @return Always returns {@code true}.
     */
    private boolean showInstantMessage( JSONArray args, final CallbackContext callbackContext ){
        try{
            JSONObject obj           = args.getJSONObject( 0 );
            // This local content shadows the field of the same name, so the popup HTML is not
            // touched.
            final String content     = obj.optString( "content" );
            // With no duration the service receives 1000.
            final long duration      = obj.optLong( "duration", 1000 );
            final IUIManager uimgr  = 
                    (IUIManager)SmartMobile.singleton().getServiceLocator().lookupService( "UI_SERVICE" );
            final Activity act       = this.cordova.getActivity();

            act.runOnUiThread( new Runnable(){
                public void run() {
                    uimgr.showInstantMessage( cordova.getActivity(), content, duration );
                    callbackContext.sendPluginResult( new PluginResult( Status.OK ));
                }
            });
        } catch ( JSONException e ) {
            callbackContext.sendPluginResult( new PluginResult( Status.JSON_EXCEPTION ));
        }

        return true;
    }
    
    /**
     * Lets the user pick from items through the UI service. A result whose text is "-1" counts as
     * a cancel and is sent as ERROR with code -2; any other result goes back as OK with code 0.
     * Missing title or items throw JSONException to the caller.
     */
    private boolean searchList( JSONArray args, final CallbackContext callbackContext ) throws JSONException{
        IUIManager uiMgr = 
                (IUIManager)SmartMobile.singleton().getServiceLocator().lookupService( "UI_SERVICE" );
        JSONObject obj           = args.getJSONObject( 0 );
        String title = obj.getString( "title" );
        JSONArray items     = obj.getJSONArray( "items" );
        uiMgr.searchlist( cordova.getActivity(), title, items, new IUIManager.UIManagerCallBack() {

            @Override
            public void ecSuccess(Object result) {
                // result must not be null, because toString is called on it before the comparison.
                if(result.toString().equals("-1")){
                    callbackContext.sendPluginResult( new PluginResult( Status.ERROR, ClientResult.generateClientResult(cordova.getActivity(), 
                            -2, null).toJSONObject()));
                }else{
                    callbackContext.sendPluginResult( new PluginResult( Status.OK, ClientResult.generateClientResult(cordova.getActivity(), 
                            0, result).toJSONObject()));
                }
            }

            @Override
            public void ecFail(Object result) {
                // A failure sends ERROR without any ClientResult payload, unlike a cancel.
                callbackContext.sendPluginResult( new PluginResult( Status.ERROR));                
            }
        });
        return true;
    }


    /**
     * show popup menu.
     * @param args A JSONArray containing data needed to show popup menu.
     * @param callbackContext The callback context used when handle the result of send/recv
     * message.
     * @return Always returns {@code true}.
     */
    private boolean showPopupMenu( JSONArray args, final CallbackContext callbackContext ){
        // title and items are required; getString and getJSONArray throw when either is missing,
        // and a JSON error is sent.
        try{
            JSONObject obj        = args.getJSONObject( 0 );
            final String title                = obj.getString( "title" );
            final JSONArray items                = obj.getJSONArray( "items" );
            
            final IUIManager uimgr  = 
                    (IUIManager)SmartMobile.singleton().getServiceLocator().lookupService( "UI_SERVICE" );
            
            final Activity act      = this.cordova.getActivity();
            act.runOnUiThread( new Runnable(){
                public void run() {
                    uimgr.showPopupMenu( cordova.getActivity(), title, items, new DialogInterface.OnClickListener() {
                        public void onClick( DialogInterface dialog, int which ) {
                            // BUTTON_POSITIVE is -1, which no list position can be, so it is read
                            // as a cancel (-2). Any other value is the chosen position: picking
                            // the third item sends OK with code 0 and data 2.
                            if(which == DialogInterface.BUTTON_POSITIVE){
                                callbackContext.sendPluginResult(new PluginResult(Status.ERROR, 
                                        ClientResult.generateClientResult(cordova.getActivity(), 
                                                -2, null).toJSONObject()));
                            }else{
                                callbackContext.sendPluginResult(new PluginResult(Status.OK, 
                                        ClientResult.generateClientResult(cordova.getActivity(), 
                                                0, Integer.valueOf(which)).toJSONObject()));
                            }
                        }
                    });
                }
            });
        } catch ( JSONException e ) {
            // The error is logged before the JSON error is sent; the other handlers do not log.
            getLogger().warn( e.toString(), e );
            callbackContext.sendPluginResult( new PluginResult( Status.JSON_EXCEPTION ));
        }

        return true;
    }

    /**
     * show combo box.
     * @param args A JSONArray containing data needed to show combo box.
     * @param callbackContext The callback context used when handle the result of send/recv
     * message.
     * @return Always returns {@code true}.
     */
    private boolean showComboBox( JSONArray args, final CallbackContext callbackContext ){
        try{
            JSONObject obj        = args.getJSONObject( 0 );
    
            final IUIManager uimgr  =
                    (IUIManager)SmartMobile.singleton().getServiceLocator().lookupService( "UI_SERVICE" );
    
            String title        = obj.getString( "title" );
            final JSONArray items        = obj.getJSONArray( "items" );
            
            // Collect the item captions.
            int len = items.length();
            // Every item must be an object with a "caption" string, or getJSONObject or getString
            // throws and a JSON error is sent before the combo box is shown.
            String[] captions       = new String[len];
            for ( int i = 0; i < len; ++i) {
                captions[i] = items.getJSONObject( i ).getString( "caption" );
            }
    
            // The click listener maps answers the same way as showPopupMenu: -1 is a cancel,
            // anything else is the chosen position.
            uimgr.showComboBox( cordova.getActivity(), title, items, -1, new DialogInterface.OnClickListener() {
                public void onClick( DialogInterface dialog, int which ) {
                    if(which == DialogInterface.BUTTON_POSITIVE){
                        callbackContext.sendPluginResult(new PluginResult(Status.ERROR, 
                                ClientResult.generateClientResult(cordova.getActivity(), 
                                        -2, null).toJSONObject()));
                    }else{
                        callbackContext.sendPluginResult(new PluginResult(Status.OK, 
                                ClientResult.generateClientResult(cordova.getActivity(), 
                                        0, Integer.valueOf(which)).toJSONObject()));
                    }
                }
            }, true, null );
        
        } catch ( JSONException e ) {
            callbackContext.sendPluginResult( new PluginResult( Status.JSON_EXCEPTION ));
        }

        return true;
    }
    
    private boolean showTimePicker( JSONArray args, final CallbackContext callbackContext ) throws JSONException{
        // A missing args[0] throws here, before anything is posted to the UI thread.
        final JSONObject jsonObject = args.getJSONObject(0);
        
        final Activity ctx  = this.cordova.getActivity();
        ctx.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                
                // Hour and minute default to 0; optInt also gives 0 for a value that is not a
                // number.
                int nowHour = 0;
                if(jsonObject.has("hourOfDay"))
                {
                    nowHour = jsonObject.optInt("hourOfDay");
                }
                
                int nowMinute = 0;
                if(jsonObject.has("minute"))
                {
                    nowMinute = jsonObject.optInt("minute");
                }
                
                int step = 1;
                if(jsonObject.has("step"))
                {
                    // For a step value that is not a number optInt returns 1, the same as when
                    // step is absent.
                    step = jsonObject.optInt("step", 1); 
                }
                
                TimePickerDialog tpd = new TimePickerDialog(ctx, AlertDialog.THEME_TRADITIONAL, step,
                        nowHour, nowMinute);
                tpd.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                    
                    @Override
                    public void onTimeSet(TimePickerDialog timePickerDialog, int hourOfDay, int minute) {
                        // The time goes back as JSON text, passed to ClientResult as a string, for
                        // example {"hourOfDay":14,"minute":30}.
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("hourOfDay", hourOfDay);
                            ret.put("minute", minute);
                        } catch (JSONException e) {
                            getLogger().warn( e.toString(), e );
                        }
                        
                        final ClientResult clientResult = ClientResult.generateClientResult(cordova.getActivity(),
                                0, ret.toString());
                        // Sent without keep-callback, so this reply ends the callback that the
                        // NO_RESULT below kept open.
                        callbackContext.sendPluginResult(new PluginResult(Status.OK, clientResult.toJSONObject()));
                    }
                });
                
                // starttime and endtime must look like "<day> HH:MM": exactly one space, and for
                // starttime exactly one colon. In every other case the minimum falls back to the
                // preset hour and minute.
                String starttimeStr = "";
                if(jsonObject.has("starttime"))
                {
                    starttimeStr = jsonObject.optString("starttime");
                }
                String endtimeStr = "";
                if(jsonObject.has("endtime"))
                {
                    endtimeStr = jsonObject.optString("endtime");
                }
                if(!TextUtils.isEmpty(starttimeStr))
                {
                    if(starttimeStr.indexOf(" ") != -1)
                    {
                        String[] split = starttimeStr.split(" ");
                        if(split != null && split.length == 2)
                        {
                            if(split[1].indexOf(":") != -1)
                            {
                                String[] timeSplit = split[1].split(":");
                                if(timeSplit != null && timeSplit.length == 2)
                                {
                                    // Use the start time as minimum only when it is later than the current time
                                    try
                                    {
                                        int startHour = Integer.parseInt(timeSplit[0]);
                                        int startMin = Integer.parseInt(timeSplit[1]);
                                        // The minimum is the later of the start time and the
                                        // preset time. With preset 8:15, a start of 09:30 sets
                                        // "9:30", a start of 07:00 sets "8:15". Numbers are joined
                                        // without zero padding, so 09:05 becomes "9:5".
                                        if((startHour == nowHour && startMin > nowMinute) || startHour > nowHour)
                                        {
                                            tpd.setMinTime(startHour + ":" + startMin);
                                        }
                                        else
                                        {
                                            tpd.setMinTime(nowHour + ":" + nowMinute);
                                        }
                                    }
                                    catch(Exception e)
                                    {
                                        // A non-numeric hour or minute in starttime lands here and
                                        // uses the preset time.
                                        tpd.setMinTime(nowHour + ":" + nowMinute);
                                    }
                                }
                                else
                                {
                                    tpd.setMinTime(nowHour + ":" + nowMinute);
                                }
                            }
                            else
                            {
                                tpd.setMinTime(nowHour + ":" + nowMinute);
                            }
                        }
                        else
                        {
                            tpd.setMinTime(nowHour + ":" + nowMinute);
                        }
                    }
                    else
                    {
                        tpd.setMinTime(nowHour + ":" + nowMinute);
                    }
                }else{
                    tpd.setMinTime(nowHour + ":" + nowMinute);
                }
                if(!TextUtils.isEmpty(endtimeStr))
                {
                    if(endtimeStr.indexOf(" ") != -1)
                    {
                        String[] split = endtimeStr.split(" ");
                        if(split != null && split.length == 2)
                        {
                            // The time part is passed on as written, for example "18:00"; an
                            // endtime that does not split into exactly two parts sets no maximum.
                            tpd.setMaxTime(split[1]);
                        }
                    }
                }
                
                tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        final ClientResult clientResult = ClientResult.generateClientResult(cordova.getActivity(),
                                -2, null);
                        // A cancel sends ERROR with code -2 and also ends the kept callback.
                        callbackContext.sendPluginResult(new PluginResult(Status.ERROR, clientResult.toJSONObject()));
                    }
                });
                
                tpd.show();
            }
        });
        
        // NO_RESULT with keep-callback tells Cordova that a reply will come later, so the callback
        // stays open until the user sets or cancels a time.
        PluginResult result = new PluginResult(Status.NO_RESULT);
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
        return true;
    }


	/**
	 * Sends OK with {"content": code, "message": "", "result": 0}; a null context sends nothing.
	 */
	private void readBarcodeOK(CallbackContext context, String code) {
		if (context != null) {
			JSONObject success = new JSONObject();
			try {
				success.put("content", code);
				success.put("message", "");
				success.put("result", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			context.sendPluginResult(new PluginResult(Status.OK, success));
		}
	}

	/**
	 * Sends ERROR with {"content": {}, "message": "", "result": -1}; a null context sends nothing.
	 */
	private void resultERROR(CallbackContext callbackContext)
	{

		if (callbackContext != null) {
			JSONObject error = new JSONObject();
			try {
				error.put("content", new JSONObject());
				error.put("message", "");
				error.put("result", -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callbackContext.sendPluginResult(new PluginResult(Status.ERROR, error));
		}
		
	}



	/**
	 * The scan result arrives later in onActivityResult. A failure while starting, such as an
	 * activity that is not a CordovaActivity, is answered at once with the -1 error shape.
	 */
	private boolean readBarcode(JSONArray args, CallbackContext callbackContext)
	{
		try {
			// This makes Cordova pass the started activity's result to this plugin's
			// onActivityResult.
			cordova.setActivityResultCallback(this);
			CordovaActivity ctx  = (CordovaActivity) this.cordova.getActivity();
			Intent i = new Intent(cordova.getActivity(), MipcaActivityCapture.class);
			ctx.startActivityForResult(i, REQ_CODE_SEARCHLIST);
			// The callback is stored only when startActivityForResult did not throw; the result
			// comes back later, so storing it after the call is still in time.
			mBarcodeCallbackContext = callbackContext;
		} catch (Exception e) {
			resultERROR(callbackContext);
			e.printStackTrace();
		}
		
		return true;
	}

    /**
     * The whole options object goes to SearchListActivity as the JSON string extra "option"; a
     * missing args[0] throws out to execute. The answer comes later in onActivityResult.
     */
    private boolean doOpenSearchList( JSONArray args, final CallbackContext callbackContext ) throws JSONException{
        cordova.setActivityResultCallback(this);
        JSONObject options = args.getJSONObject(0);
        CordovaActivity ctx  = (CordovaActivity) this.cordova.getActivity();
        Intent i = new Intent(cordova.getActivity(), SearchListActivity.class);
        i.putExtra("option", options.toString());
        ctx.startActivityForResult(i, REQ_CODE_SEARCHLIST);
        mCallbackContext = callbackContext; 
        return true;
    }
    
    /**
     * Answers whichever request is pending with request code 1001, then clears its stored callback
     * so a late or repeated result cannot answer it twice.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {  
        // This branch only runs while a search list is pending; Cordova clears the activity
        // result callback before it delivers the result.
        if(REQ_CODE_SEARCHLIST == requestCode && mCallbackContext != null){
            CordovaActivity ctx  = (CordovaActivity) this.cordova.getActivity();
            // A cancel answers an error like the barcode's; another non-OK result sends nothing. The
            // stored context is dropped below.
            if(resultCode == Activity.RESULT_OK){
                // On RESULT_OK the intent must carry a "result" string extra; a null intent or
                // extras would throw here.
                String rst = intent.getExtras().getString("result");
                Gson gson = new Gson();
                Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
                // Gson reads numbers in an Object-valued map as Double, so {"id":3} reaches
                // JavaScript as 3.0.
                HashMap<String, Object> re = gson.fromJson(rst, type);
                mCallbackContext.sendPluginResult( new PluginResult( Status.OK, ClientResult.generateClientResult(cordova.getActivity(), 
                        0, re).toJSONObject()));
            }else if (resultCode == Activity.RESULT_CANCELED) {
                resultERROR(mCallbackContext);
            }
            mCallbackContext = null;
        }


		// Runs on the same request code as the search list, told apart only by the barcode
		// callback being set.
		if (REQ_CODE_SEARCHLIST == requestCode && mBarcodeCallbackContext != null )  {
			if(resultCode ==Activity.RESULT_OK){
				String rst = intent.getExtras().getString("result");
				System.out.println("扫描!!!!!!!成功 "+rst);
				// The scanned text is sent as content in the success shape built by readBarcodeOK.
				readBarcodeOK(mBarcodeCallbackContext,rst);
			}else if (resultCode ==Activity.RESULT_CANCELED) {
				System.out.println("扫描!!!!!!!失败 ");
				resultERROR(mBarcodeCallbackContext);
			}
			mBarcodeCallbackContext = null;
		}

        // The base-class call comes last, after both stored callbacks have been handled.
        super.onActivityResult(requestCode, resultCode, intent); 
    }
}
