/*
 * Hosts the Cordova web view that shows a locally installed HTML app and ties the activity
 * lifecycle to the container services. onCreate runs initApp, and so does a resume after a long
 * absence; initApp reports the device to the server and then loads either a debug page or the
 * app's index file from disk. onPause ends usage tracking, posts its log and stores the pause
 * time. onResume starts tracking again and compares that time with a stored timeout to decide
 * whether to reload. In debug mode a console overlay and a broadcast receiver accept commands that
 * load a URL, refresh the page or control the console.
 */
package com.bellelor.eportal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.TextViewOutput;
import com.hp.smartmobile.domain.App;
import com.hp.smartmobile.domain.ContainerInfo;
import com.hp.smartmobile.service.IAppManager;
import com.hp.smartmobile.service.IResourceManager;
import com.webtrends.mobile.analytics.WebtrendsConfigurator;
import com.bellelor.enterprise.portal.R;
import com.bellelor.eportal.service.IUsageProfileService;
import com.bellelor.eportal.utils.SharePreferenceUtil;
import com.bellelor.eportal.vo.LogObject;
import com.bellelor.utils.GlobalThreadManager;

import java.io.File;
import java.net.URLEncoder;

import org.apache.cordova.CordovaActivity;
import org.apache.log4j.Logger;

/**
 * @summary MainActivity
 * 		this activity extend from CordovaActivity and load html(app) from mobile container.
 *  
 */
public class MainActivity extends CordovaActivity {
	private static final String TAG = "MainActivity";
	private BroadcastReceiver mCommandReceiver;
	/**
	 * Static handle set in onCreate and again on a timed-out resume; PortalApplication builds its
	 * badge notifications through it.
	 */
	public static MainActivity instance;
	/**
	 * Null unless addDebugLayout has run; the receiver is only registered after this is set, and
	 * onResume checks it for null.
	 */
	private TextViewOutput mDebugConsole;
	/**
	 * Created on the first showpushDialog call and reused for later alerts.
	 */
	private AlertDialog pushDialog;
	public MainActivity() {
		super();
	}

	private Logger getLogger() {
		return Logger.getLogger(TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Debug tools are set up before initApp, so container output during the first load already
		// reaches the console.
		if (SmartMobile.singleton().getSmartMobileSettings().isDebugMode()) {
			init();
			addDebugLayout();
			enableRemoteDebug();
		}
		// A pause time saved before this launch must not make onResume load the page again.
		SharePreferenceUtil.getSharedPreferences(this, "setting").edit().remove("pause_time").apply();
		initApp();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@SuppressLint("NewApi")
	protected void enableRemoteDebug(){
		// setWebContentsDebuggingEnabled exists only from KitKat, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
	}

	protected void addDebugLayout() {
		LayoutInflater inflater = this.getLayoutInflater();
		// The overlay is inflated into the parent of the web view, so appView must already be
		// attached to a parent.
		View view = inflater.inflate(R.layout.debug_layout,
				(ViewGroup) this.appView.getView().getParent());
		final TextView debugConsole = (TextView) view
				.findViewById(R.id.debug_console);
		mDebugConsole = new TextViewOutput(debugConsole);
		// Routes the container's standard output into the on-screen console.
		SmartMobile.singleton().setStandardOutput(mDebugConsole);
		EditText debugInput = (EditText) view.findViewById(R.id.debug_input);
		debugInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// Only the IME Send action runs a command. A known command clears the
						// input and consumes the event; an unknown one shows a toast and returns
						// false.
						if (actionId == EditorInfo.IME_ACTION_SEND) {
							String value = v.getEditableText().toString();
							if (Commands.doCommand(MainActivity.this, value)) {
								v.getEditableText().clear();
								handled = true;
							} else {
								Toast.makeText(MainActivity.this,
										"Unknown command", Toast.LENGTH_SHORT)
										.show();
							}
						}

						return handled;
					}
				});

		// Of the five actions, one loads a URL, one reloads the current page and three show, hide
		// or clear the console.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BROADCAST_ACTION_LOAD");
		intentFilter.addAction("BROADCAST_ACTION_REFRESH");
		intentFilter.addAction("BROADCAST_ACTION_SHOW_CONSOLE");
		intentFilter.addAction("BROADCAST_ACTION_HIDE_CONSOLE");
		intentFilter.addAction("BROADCAST_ACTION_CLEAR_CONSOLE");

		mCommandReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("BROADCAST_ACTION_LOAD")) {
					// Arguments arrive as an "argsLen" extra plus "arg0" to "argN-1". All are
					// read, but only arg0 is loaded, and a length of 0 ignores the broadcast.
					int alen = intent.getExtras().getInt(
							"argsLen");
					if (alen > 0) {
						String[] args = new String[alen];
						for (int i = 0; i < alen; i++) {
							args[i] = intent.getExtras().getString(
									"arg" + i);
						}
						loadUrl(args[0]);
					}
				} else if (!intent.getAction().equals(
						"BROADCAST_ACTION_REFRESH")) {
					// REFRESH falls to the final else, which reloads appView's current URL; the
					// three console actions are matched here.
					if (intent.getAction().equals(
							"BROADCAST_ACTION_SHOW_CONSOLE")) {
						mDebugConsole.show();
					} else if (intent.getAction().equals(
							"BROADCAST_ACTION_HIDE_CONSOLE")) {
						mDebugConsole.hide();
					} else if (intent.getAction().equals(
							"BROADCAST_ACTION_CLEAR_CONSOLE")) {
						mDebugConsole.clear();
					}
				} else {
					loadUrl(appView.getUrl());
				}
			}
		};
		// Only this app's own broadcasts reach the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mCommandReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Before Android 13 the receiver is registered with the DEBUG_COMMAND permission, so
			// senders must hold it.
			registerReceiver(mCommandReceiver, intentFilter,
					"com.bellelor.enterprise.portal.permission.DEBUG_COMMAND", null);
		}
	}

	private void initApp() {
		// The device is reported before any page loads, in both modes.
		logUser();
		WebtrendsConfigurator.ConfigureDC(this); //init Webtrends
		if (SmartMobile.singleton().getSmartMobileSettings().isDebugMode()) {
			// Debug mode skips the installed app and loads the configured debug page.
			loadUrl(AppProps.singleton().getDebugPageUrl());
		} else {
			String id = AppProps.singleton().getMobiletId();
			IAppManager appMgr = (IAppManager) SmartMobile.singleton()
					.getServiceLocator()
					.lookupService("APP_SERVICE");
			// If no app is registered under the mobilet id, nothing is loaded here.
			App app = appMgr.getApp(id);
			if (app != null) {
				String path = app.getPath();
				getLogger().debug("App path:" + path);
				try {
					// Throws if the app's JSON extends has no "index"; the catch then logs the
					// error, and no page is loaded.
					String index = app.getJsonExtends().getString("index");
					getLogger().debug("App index:" + index);

					// This directory check only logs; the URL is still built when the path is
					// missing.
					File file = new File(path);
					if (!file.exists()) {
						getLogger().debug("no exist");
					} else if (file.isFile()) {
						getLogger().debug("is file");
					} else {
						String[] files = file.list();
						for (int i = 0; i < files.length; i++) {
							getLogger().debug(files[i]);
						}
					}

					String indexPath = "file://" + path + "/" + index;
					getLogger().debug(indexPath);
					loadUrl(indexPath);
				} catch (Exception e) {
					getLogger().warn(e.toString(), e);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Non-null only if addDebugLayout registered it.
		if (mCommandReceiver != null) {
			unregisterReceiver(mCommandReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		NotificationManager nm = (NotificationManager) getApplicationContext()
				.getSystemService(NOTIFICATION_SERVICE);
		// Clears every notification, including the badge notification that PortalApplication posts
		// on pause.
		nm.cancelAll();
		if (mDebugConsole != null) {
			SmartMobile.singleton().setStandardOutput(mDebugConsole);
		}

		// Starts the usage-tracking session that postProfile ends with endTrack in onPause.
		// Failures are printed and do not stop the resume.
		IAppManager appMgr = (IAppManager) SmartMobile.singleton()
				.getServiceLocator()
				.lookupService("APP_SERVICE");
		try {
			App app = appMgr.getApp(AppProps.singleton().getMobiletId());
			IUsageProfileService usageProfileService = (IUsageProfileService) SmartMobile
					.singleton()
					.getServiceLocator()
					.lookupService("USAGEPROFILE_SERVICE");
			IResourceManager resMgr = (IResourceManager) SmartMobile
					.singleton()
					.getServiceLocator()
					.lookupService("RESOURCE_SERVICE");
			ContainerInfo cinfo = resMgr.getContainerInfo();
			usageProfileService.beginTrack("",
					AppProps.singleton().getMobiletId(),
					cinfo.getDeviceId(), app.getVersion(),
					cinfo.getContainerVersion());
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreferences spTime = SharePreferenceUtil.getSharedPreferences(this, "setting");
		// Defaulting to now makes the elapsed time about zero when no pause was recorded, so no
		// reload happens.
		long time = spTime.getLong("pause_time", System.currentTimeMillis() );
		SharedPreferences spTimeout = SharePreferenceUtil.getSharedPreferences(this, "com.bellelor.enterprise.portalUAT_preferences");
		// A value of 0 means unset, so the timeout defaults to 15 minutes and is saved back.
		int timeout = spTimeout.getInt("yum.prefences.timeout", 0 );
		if(timeout == 0){
			timeout = 15;
			spTimeout.edit().putInt("yum.prefences.timeout", timeout).apply();
		}
		// reload the app when it stayed in background longer than the timeout (in minutes)
		long totalTime = System.currentTimeMillis() - time;
		// Example: a timeout of 15 gives 15*60*1000 = 900000 ms. A 16-minute pause (960000 ms)
		// reloads the app; a 10-minute pause does not.
		if(totalTime > (timeout * 60 * 1000) ){
			instance = this;
			// The receiver check prevents a second registration when the debug layout was already
			// added in onCreate.
			if (mCommandReceiver == null && SmartMobile.singleton().getSmartMobileSettings().isDebugMode()) {
				addDebugLayout();
				enableRemoteDebug();
			}
			
			initApp();
		
		}
		// Fires the foreground event 10*1000 ms = 10 seconds after every resume, whether or not
		// the app was reloaded.
		GlobalThreadManager.runInUiThreadDelayed(new Runnable()
		{   
			public void run()
			{
				loadUrl("javascript:cordova.fireDocumentEvent('applicationEnterForeground')");
			}
		},10*1000); 
		

	}

	@Override
	protected void onPause() {

		 // Closes the session begun in onResume and posts its log.
		 postProfile();
		super.onPause();

		SharedPreferences sp = SharePreferenceUtil.getSharedPreferences(this, "setting");
		// Read by onResume to measure how long the app stayed in the background.
		sp.edit().putLong("pause_time", System.currentTimeMillis()).apply();
		runOnUiThread(new Runnable() {         
			@Override         
			public void run() {              
			      // Notifies the page through a Cordova document event.
			      loadUrl("javascript:cordova.fireDocumentEvent('applicationEnterBackground')");          
			    }     
		});
	}


	private void postProfile() {
		try {
			IUsageProfileService usageProfileService = (IUsageProfileService) SmartMobile
					.singleton()
					.getServiceLocator()
					.lookupService("USAGEPROFILE_SERVICE");
			// endTrack returns the session log; an empty or null string is not posted.
			String log = usageProfileService.endTrack();
			if (!TextUtils.isEmpty(log)) {
				AsynLogUser.getInstance(this)
						.postUsageProfile(AppProps.singleton().getServerUrl(),
								log);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one login record and sends it URL-encoded. Any failure is printed, and "logUser done"
	 * is logged either way.
	 */
	private void logUser() {
		try {
			IAppManager appMgr = (IAppManager) SmartMobile.singleton()
					.getServiceLocator()
					.lookupService("APP_SERVICE");
			App app = appMgr.getApp(AppProps.singleton().getMobiletId());
			LocationManager locationManager = (LocationManager) this
					.getSystemService(android.content.Context.LOCATION_SERVICE);
			Location location = null;
			if (locationManager != null) {
				// The last GPS fix is preferred and the network fix is used otherwise; with
				// neither, latitude and longitude are sent as -1.
				location = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location == null) {
					location = locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
			}
			IResourceManager resMgr = (IResourceManager) SmartMobile
					.singleton()
					.getServiceLocator()
					.lookupService("RESOURCE_SERVICE");
			ContainerInfo cinfo = resMgr.getContainerInfo();
			// Any device type other than "phone" is reported as "Tablet".
			LogObject logObject = LogObject.newLogUser("",
					AppProps.singleton().getMobiletId(),
					cinfo.getDeviceId(), app.getVersion(),
					cinfo.getContainerVersion(),
					"Android",
					cinfo.getDeviceType().equals("phone") ? "Phone" : "Tablet",
					Constants.DEVICE_MODEL, getResources().getConfiguration().locale
							.toString(), Constants.DEVICE_OS_VERSION,
					cinfo.getScreenX(), cinfo.getScreenY(),
					cinfo.getDpi(), (location != null ? location
							.getLatitude() : -1),
					(location != null ? location.getLongitude() : -1));
			// The record is serialized with Gson and then URL-encoded as UTF-8 before posting.
			String logString = new Gson().toJson(logObject);
			String logStringEncode = URLEncoder.encode(logString,
					"UTF-8");
			AsynLogUser.getInstance(this).logUser(AppProps.singleton().getServerUrl(),
					logStringEncode);
		} catch (Exception e) {
			e.printStackTrace();
		}

		getLogger().debug("logUser done");

	}
	
	public void showpushDialog(String alert){
		// The dialog is built once; later calls reuse it and only change the title.
		if (pushDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon);
			builder.setTitle(alert);
			builder.setPositiveButton(android.R.string.ok, null);
			pushDialog = builder.create();
			pushDialog.setCancelable(true);
		
		}
		pushDialog.setTitle(alert);
		try {
			// A failure in show is logged instead of propagating to the caller.
			pushDialog.show();
		} catch (Exception e) {
			getLogger().warn(e.toString(), e);
		}

	}
	/**
	 * Two back presses within waitTime (2000 ms) close the activity.
	 */
	long waitTime = 2000;
	long touchTime = 0;
	@Override
	public void onBackPressed() {
	
	        long currentTime = System.currentTimeMillis();
	        // touchTime starts at 0, so the first press always just shows the toast. For example,
	        // presses at 10000 and 11500 ms differ by 1500 < 2000, so the second press calls
	        // finish.
	        if ((currentTime - touchTime) >= waitTime) {
	            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
	            touchTime = currentTime;
	        } else {
	            finish();
	        }
	   
	}

}
