/*
 * Checks with the server whether the mobilet's resource package or its APK needs an upgrade, then
 * runs the upgrade or asks the user about it from the splash screen. doInBackground stores the
 * listener, fetches metadata in checkMeta and turns its error code into a mode in checkUpgrade;
 * mode 2022 starts the resource download at once on the background thread. onPostExecute maps the
 * mode either to a listener callback or to a yes/no dialog, and the dialogs start the resource
 * download or an ApkUpgrader. The listener, the metadata and the prompt message are fields written
 * in the background step and read by later UI callbacks. Download progress reaches pbDownloading
 * through publishProgress.
 */
package com.bellelor.eportal.task;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.domain.App;
import com.hp.smartmobile.domain.Download;
import com.hp.smartmobile.service.IAppManager;
import com.hp.smartmobile.service.IDownloadManager;
import com.hp.smartmobile.service.IResourceManager;
import com.bellelor.enterprise.portal.R;
import com.bellelor.eportal.AppProps;
import com.bellelor.eportal.SplashAct;
import com.bellelor.eportal.service.YumAppManager;
import com.bellelor.eportal.utils.RawHttpPostTask;
import com.bellelor.eportal.vo.MobiletMetaResponse;

import java.io.File;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asynchronous Application and Container Upgrade Task.<br/>
 * Only upgrade container when:<br/>
 * 1. Program. (Container is outdated.)<br/>
 * or<br/>
 * 2. User approved. (Application is going to be upgraded.)
 * 
 */
public class AppUpgrader extends
		AsyncTask<AppUpgrader.OnUpgradeListener, Integer, Integer> {

	private static final String TAG = "AppUpgrader";
	
	/**
	 * Local app record for the mobilet id given to the constructor. When the app service does not
	 * know the id it is null, so checkMeta returns null and the task ends with -1.
	 */
	private App mobilet = null;
	/**
	 * mobilet meta information response data from the server.
	 */
	private MobiletMetaResponse mobiletMetaResponse = null;

	/**
	 * Listener passed to execute and stored in doInBackground. The dialog and download callbacks
	 * call it without a null check, so execute must be given a non-null listener.
	 */
	private OnUpgradeListener mOnUpgradeListener;
	/**
	 * Progress bar from the splash layout. onProgressUpdate sets its value, and the download
	 * callbacks show or hide it.
	 */
	private ProgressBar pbDownloading;
	

	// No need to upgrade anything.
	private static final int kUpgradeModeNoNeed = 0;
	// 2005 Server side internal error.
	private static final int kUpgradeModeServerError = 2005;
	// 2022 Upgrade application.
	private static final int kUpgradeModeResource = 2022;
	// 2023 Prompt the user to upgrade the application resources.
	private static final int kUpgradeModeNoneedResource = 2023;
	// 2024 Upgrade APK.
	private static final int kUpgradeModeRedirect = 2024;
	// 2025  App is a new Version, Optional upgrade, but you can choose not to take this choice,Just update Container
	private static final int kUpgradeModeOptional = 2025;
	

	/**
	 * for popup window prompt message,for optional upgrade
	 */
	private String promptMessage = null;
	private SplashAct splashAct = null;
	
	/**
	 * Looks up the local app and the progress bar right away, so the splash activity's layout must
	 * already contain pbDownloading when this task is constructed.
	 */
	public AppUpgrader(String mobiletId, SplashAct splashAct) {
		IAppManager appMgr = (IAppManager) SmartMobile.singleton()
				.getServiceLocator()
				.lookupService("APP_SERVICE");
		mobilet = appMgr.getApp(mobiletId);
		
		this.splashAct = splashAct;
		this.pbDownloading = (ProgressBar) splashAct.findViewById(R.id.pbDownloading);
	}

	private static Logger getLogger() {
		return Logger.getLogger(TAG);
	}

	/**
	 * A callback interface to interact with UI thread.
	 * 
	 */
	public interface OnUpgradeListener {
		/**
		 * None need to upgrade.
		 */
		public void onNoUpgrade();

		/**
		 * Upgrade application successfully.<br/>
		 * "Container is up to date." is included in this listener.
		 */
		public void onUpgradeAppSuccess();
		
		/**
		 * Upgrade APK successfully.
		 */
		public void onUpgradeApkSuccess();

		/**
		 * User canceled upgrade Apk operation.
		 */
		public void onUserCancelUpgradeApk();
		/**
		 * User canceled upgrade OPTIONAL Apk operation.
		 */
		public void onUserCancelUpgradeOptionalApk();
		

		/**
		 * Upgrade failed.
		 * 
		 * @param errorMessage
		 */
		public void onUpgradeFail(String errorMessage);
	}

	/**
	 * Runs on the UI thread with checkUpgrade's result. Negative values are local failures, 0
	 * means nothing to do, and server codes choose a prompt or a failure; any other code is
	 * reported like missing metadata. Example: 2025 shows an optional APK prompt, while 1234 calls
	 * onUpgradeFail with upgrade_no_meta. Nothing is reported when there is no listener.
	 */
	@Override
	protected void onPostExecute(Integer result) {
		if (mOnUpgradeListener != null) {
			if (result == -1) {
				mOnUpgradeListener.onUpgradeFail(splashAct
						.getString(R.string.upgrade_no_meta));
			} else if (result == -2) {
				mOnUpgradeListener.onUpgradeFail(splashAct
						.getString(R.string.upgrade_parse_errcode_fail));
			} else if (result == -3) {
				mOnUpgradeListener.onUpgradeFail(splashAct
						.getString(R.string.upgrade_no_resource_url));
			} else if (result == -4) {
				mOnUpgradeListener.onUpgradeFail(splashAct
						.getString(R.string.upgrade_no_apk_url));
			}  else if (result == kUpgradeModeNoNeed) {
				mOnUpgradeListener.onNoUpgrade();
			} else if (result == kUpgradeModeResource) {
				// downloadApp's listener reports the outcome once the download ends.
			} else if (result == kUpgradeModeNoneedResource) {
				// Prompt.
				promptUpgradeApp(false,promptMessage);
			}  else if (result == kUpgradeModeOptional) {
				// Prompt.
				promptUpgradeApk(false,promptMessage);
			} else if (result== kUpgradeModeRedirect){
				// Prompt.
				promptUpgradeApk(true,promptMessage);
			} else if (result == kUpgradeModeServerError){
				mOnUpgradeListener.onUpgradeFail(splashAct
						.getString(R.string.upgrade_server_error));
			} else {
				mOnUpgradeListener.onUpgradeFail(splashAct
						.getString(R.string.upgrade_no_meta));
			}
		}
	}

	/**
	 * Shows a dialog that cannot be dismissed and asks whether to download the new APK.
	 * forceUpgrade decides whether a refusal or a failed download counts as a hard stop.
	 */
	private void promptUpgradeApk(final boolean forceUpgrade, String promptMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(splashAct)
		.setCancelable(false)
		.setMessage(promptMessage)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								hint(splashAct.getString(R.string.downloading_container));
								// The APK is downloaded by a separate ApkUpgrader. This listener
								// turns that task's status codes into progress, installation or
								// failure.
								final ApkUpgrader upgrader = new ApkUpgrader();
								upgrader.setDownloadListener(new IDownloadManager.DownloadListener() {

									@Override
									public void onDownloadStatusUpdated(
											Download download) {
										// Status: 1 waiting, 2 in progress, 3 succeeded, 4 failed
										if ( 1 == download.getStatus()) {
											pbDownloading.setVisibility(View.VISIBLE);
										} else if (download.getStatus() == 2) {
											// Progress is shown on this task's bar. Once this task
											// has been cancelled, the ApkUpgrader is cancelled
											// instead, so its own listener aborts the download.
											if (!isCancelled() ){
												publishProgress(download.getProgress());
											} else {
												upgrader.cancel(false);
											}
										} else if (3 == download.getStatus()) {
											installApk(download.getPath());
										} else if (4 == download.getStatus()) {
											Toast.makeText(
													splashAct,
													splashAct.getString(R.string.upgrade_container_fail), Toast.LENGTH_SHORT).show();
											pbDownloading.setVisibility(View.GONE);
											// A failed forced upgrade closes the splash activity
											// without calling the listener. An optional one
											// reports the failure instead.
											if (forceUpgrade){
												splashAct.finish();
											} else {
												mOnUpgradeListener.onUpgradeFail(splashAct.getString(R.string.container_download_failed));
											}
										}
										
									}
								});
								// The whole metadata response is passed because ApkUpgrader reads
								// data.apkContainerUrl from it.
								upgrader.execute(mobiletMetaResponse);
							}
						 })
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// A refusal is reported through different callbacks for forced and
								// optional upgrades.
								if (forceUpgrade){
									mOnUpgradeListener.onUserCancelUpgradeApk();
								} else {
									mOnUpgradeListener.onUserCancelUpgradeOptionalApk();
								}
							}
						});
		builder.show();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Only the first published value is used, as the bar's progress.
		pbDownloading.setProgress(values[0]);
	}

	@Override
	protected Integer doInBackground(OnUpgradeListener... params) {
		// Stored first because the download started by checkUpgrade and the later UI callbacks
		// report through it.
		mOnUpgradeListener = params[0];

		// Kept in a field so onPostExecute, the prompts and ApkUpgrader can read it after this
		// method returns.
		mobiletMetaResponse = checkMeta();

		return checkUpgrade();
	 }

	/**
	 * Fetches upgrade metadata. Returns null when the mobilet is unknown, when the server answers
	 * empty or with a status other than "ok", or when any request or parse step throws.
	 */
	protected MobiletMetaResponse checkMeta() {
		hint(splashAct.getString(R.string.check_meta));
		if (mobilet == null) {
			return null;
		} else {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(splashAct);
			MobiletMetaResponse rest = null;
			// A pending requireVer URL is used once. It is removed and turned into a synthetic
			// 2022 response, so the resource download starts without asking the server, and the
			// next run checks normally.
			if (sp.contains("requireVer")){
				String value = sp.getString("requireVer", "");
				sp.edit().remove("requireVer").apply();
				rest = new MobiletMetaResponse();
				rest.errorCode = "2022";
				rest.data.resouceContainerUrl = value;
				return rest;
			} else {
				IResourceManager resMgr = (IResourceManager) SmartMobile.singleton()
						.getServiceLocator()
							. lookupService("RESOURCE_SERVICE");
				// The request body reports the platform and the local app and container versions.
				// If building it throws, the body stays empty and is still sent.
				String requestString = "";
				try {
					JSONObject main = new JSONObject();
					main.put("platform","android");
					main.put("localVer", mobilet.getVersion());
					main.put("localContainerVer", resMgr.getContainerInfo().getContainerVersion());
					main.put("mobilet", "1");
					requestString = main.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {

					
					Log.i("applog",
							"---------------checkMeta,"
									+ AppProps.singleton().getServerUrl() + AppProps.singleton().getVirtualDir()
									+ "/mu/mobile/mobiletMetaByServer");
					
					// The first call asks whether an upgrade is needed. The same body is reused
					// for the diff request below.
					RawHttpPostTask task = new RawHttpPostTask("mobiletMeta "
							+ requestString, AppProps.singleton().getServerUrl()
							+ AppProps.singleton().getVirtualDir() + "/mu/mobile/mobiletMetaByServer");
					task.setData(requestString);
					String response = task.execute(splashAct);
					if (!TextUtils.isEmpty(response)) {
						Log.i("applog",
								"---------------checkMeta," + response);
						rest = new Gson().fromJson(response, MobiletMetaResponse.class);
						// A response is returned only when the status is "ok"; any other status
						// falls through to null.
						if ("ok".equals(rest.status)){
								// Download diff information.
								task = new RawHttpPostTask("mobiletMeta "
										+ requestString, AppProps.singleton().getServerUrl()
										+ AppProps.singleton().getVirtualDir() + "/mu/mobile/downloadMobiletDiff");
								task.setData(requestString);
								response = task.execute(splashAct);
								if (!TextUtils.isEmpty(response)) {
									Log.i("applog", "---------------kUpgradeModeResource," + response);
									JSONObject responseJson = new JSONObject(response);
									// A non-null diffNewUpd is preferred over the full package.
									// Example: {"diffNewUpd":null,"full":"u"} sets the container
									// URL to "u". If neither key is present, getString throws and
									// the outer catch makes the method return null.
									if (!responseJson.isNull("diffNewUpd") && responseJson.get("diffNewUpd") != null && responseJson.get("diffNewUpd")!=JSONObject.NULL){
										rest.data.resouceContainerUrl = responseJson.getString("diffNewUpd");
									} else {
										rest.data.resouceContainerUrl = responseJson.getString("full");
									}
								} 
							
							// If the diff response is empty, the container URL from the first
							// response is kept.
							return rest;
						}
					}
				} catch (Exception e) {
					getLogger().warn(e.toString(), e);
				}
			}
			
		}

		return null;
	}

	/**
	 * Turns the metadata into a result code: -1 means no metadata, -2 an empty or non-numeric
	 * error code, and -3 or -4 a missing URL for that code; otherwise the server code is returned
	 * as is. Example: errorCode "2024" with an empty apkContainerUrl returns -4, and "0" returns
	 * 0.
	 */
	private int checkUpgrade() {
		
		int errCode = -1;
		if (mobiletMetaResponse == null) {
			errCode = -1;
		} else {
			// Parse error code.
			errCode = -2;
			if (!TextUtils.isEmpty(mobiletMetaResponse.errorCode)) {
				try {
					errCode = Integer.parseInt(mobiletMetaResponse.errorCode);
				} catch (NumberFormatException e) {
					getLogger().warn("Parse error code fail!", e);
				}
			}
			if (errCode == kUpgradeModeResource) {
				// Upgrade the resource container right away.
				if (mobiletMetaResponse.data != null
						&& !TextUtils
								.isEmpty(mobiletMetaResponse.data.resouceContainerUrl)) {
					// The download starts here on the background thread. Its outcome reaches the
					// listener through downloadApp's callbacks, not through onPostExecute.
					downloadApp(mobiletMetaResponse.data.resouceContainerUrl, kUpgradeModeResource);
					errCode = kUpgradeModeResource;
				} else {
					getLogger().warn("No resource container url");
					errCode = -3;
				}
			} else if (errCode == kUpgradeModeNoneedResource) {
					// Prompt.
					if (mobiletMetaResponse.data != null
							&& !TextUtils
									.isEmpty(mobiletMetaResponse.data.resouceContainerUrl)) {
						// The server's errorMessage becomes the dialog text. promptUpgradeApp
						// falls back to upgrade_apk_prompt when it is empty; promptUpgradeApk has
						// no fallback.
						promptMessage = mobiletMetaResponse.errorMessage;
					} else {
						getLogger().warn("No h5 container url");
						errCode = -3;
					}
			} else if (errCode == kUpgradeModeRedirect || errCode == kUpgradeModeOptional){
				// Check URL.
				if (mobiletMetaResponse.data != null
						&& !TextUtils.isEmpty(mobiletMetaResponse.data.apkContainerUrl)) {
					promptMessage = mobiletMetaResponse.errorMessage;
				} else {
					getLogger().warn("No apk container url");
					errCode = -4;
				}
			}
		}
		return errCode;
	}

	/**
	 * Asks whether to download the new resource package. Choosing yes runs downloadApp on a new
	 * thread, so the download does not start from the UI thread.
	 */
	private void promptUpgradeApp(final boolean forceUpgrade, String promptMessage) {
		String message = promptMessage;
		if (message == null || message.equals("")) {
			message = splashAct.getString(R.string.upgrade_apk_prompt);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(splashAct)
				.setCancelable(false)
				.setMessage(message)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Thread t = new Thread(new Runnable() {

									public void run() {
										downloadApp(
												mobiletMetaResponse.data.resouceContainerUrl,1);
									}
								});
								t.start();
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (forceUpgrade){
									mOnUpgradeListener.onUserCancelUpgradeApk();
								} else {
									mOnUpgradeListener.onUserCancelUpgradeOptionalApk();
								}
							}
						});
		builder.show();
	}

	/**
	 * Upgrades the mobilet's resources from resUrl through the app service and reports the end
	 * state. Status 3 resets the app's config and then calls onUpgradeAppSuccess; -2 shows the
	 * service's message and calls onUpgradeFail.
	 */
	private void downloadApp(String resUrl, final int upgradeMode) {
		hint(splashAct.getString(R.string.upgrading_resource));
		final YumAppManager appMgr = (YumAppManager) SmartMobile.singleton()
				.getServiceLocator()
				.lookupService("APP_SERVICE");

		appMgr.upgradeApp(AppProps.singleton().getMobiletId(),resUrl,
				new IAppManager.UpgradeListener() {

					@Override
					public void onStatusChange(App app, int status, String message) {
						// Status: 2 in progress, 3 succeeded, -2 failed
						if (2 == status) {
							pbDownloading.setVisibility(View.VISIBLE);
						}else if (status == 3) {
							appMgr.resetConfig(app);
							pbDownloading.setVisibility(View.GONE);
							mOnUpgradeListener.onUpgradeAppSuccess();
						} else if (-2 == status) {
							Toast.makeText(splashAct, message, Toast.LENGTH_SHORT).show();
							pbDownloading.setVisibility(View.GONE);
							mOnUpgradeListener.onUpgradeFail(splashAct.getString(R.string.container_download_failed));
						}
					}

					@Override
					public void onProgressUpdated(App app, int progress) {
						// Progress is published while the task runs. After a cancel, each progress
						// report asks the app service to cancel the upgrade instead.
						if (!isCancelled()){
							publishProgress(progress);
						} else {
							appMgr.cancelAppUpgrade(app.getId());
						}
					}
				});
	}
	
	/**
	 * Same resource upgrade, but success and failure only update the bar and show a toast; the
	 * listener is never called.
	 */
	private void downloadApp(String resUrl) {
		hint(splashAct.getString(R.string.upgrading_resource));
		final YumAppManager appMgr = (YumAppManager) SmartMobile.singleton()
				.getServiceLocator()
				.lookupService("APP_SERVICE");
		appMgr.upgradeApp(AppProps.singleton().getMobiletId(),resUrl,
				new IAppManager.UpgradeListener() {

					@Override
					public void onStatusChange(App app, int status, String message) {
						// Status: 2 in progress, 3 succeeded, -2 failed
						if (2 == status) {
							pbDownloading.setVisibility(View.VISIBLE);
						} else if (status == 3) {	
							appMgr.resetConfig(app);
							pbDownloading.setVisibility(View.GONE);
						} else  if (-2 == status) {
							Toast.makeText(splashAct, message, Toast.LENGTH_SHORT).show();
							pbDownloading.setVisibility(View.GONE);
						}
					}

					@Override
					public void onProgressUpdated(App app, int progress) {
						if (!isCancelled()){
							publishProgress(progress);
						} else {
							appMgr.cancelAppUpgrade(app.getId());
						}
					}
				});
	}
	
	/**
	 * Hands the downloaded file to the system package installer by its APK MIME type, starts it in
	 * a new task, and finishes the splash activity.
	 */
	private void installApk(String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)),
				"application/vnd.android.package-archive");
		splashAct.startActivity(intent);
		splashAct.finish();
	}

	/**
	 * Shows text in the splash hint view. The update is posted to the UI thread because this is
	 * called from doInBackground and from the download thread.
	 */
	private void hint(final String content) {
		splashAct.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				TextView tvHint = (TextView) splashAct
						.findViewById(com.hp.smartmobile.R.id.tvSplashHint);
				tvHint.setVisibility(View.VISIBLE);
				tvHint.setText(content);
			}
		});
		
	}
	
	public App getMobilet(){
		return this.mobilet;
	}
	
	/**
	 * Null until doInBackground stores the metadata, and still null afterwards if checkMeta
	 * failed.
	 */
	public MobiletMetaResponse getMobiletMetaResponse(){
		return this.mobiletMetaResponse;
	}

}
