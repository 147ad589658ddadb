/*
 * Installs, upgrades, lists and removes app packages described by App and AppMeta, and reports
 * upgrades through UpgradeListener. The upgrade-check codes add up: 1 for the app plus 2 for the
 * container gives 3.
 */
package com.hp.smartmobile.service;

import com.hp.smartmobile.domain.App;
import com.hp.smartmobile.domain.AppMeta;

/**
 * The installed app packages. App status: 1 not installed, 2 upgrading, 3 installed.
 */
public interface IAppManager {

	public void initApp(AppMeta meta);

	/**
	 * Downloads (IDownloadManager method) and installs the newest package of the app.
	 */
	public void upgradeApp(AppMeta meta, UpgradeListener listener, int method);

	/**
	 * 0 up to date, 1 app upgrade, 2 container too old, 3 app and container upgrade.
	 */
	public int checkAppNeedUpgrade(AppMeta meta);

	public App[] listApps();

	public App getApp(String id);

	public void cancelAppUpgrade(String mobiAppId);

	public void removeApp(App app);

	public void setAppStatus(App app, int status);

	/**
	 * A ready flag per app id, set and read apart from the status stored on App.
	 */
	public void setAppReady(String mobiAppId, boolean ready);

	public boolean isAppReady(String mobiAppId);

	public void installDefaultApps();

	/**
	 * Told on the UI thread: status 2 running, 3 done, -1 aborted, -2 failed (message says why).
	 */
	public interface UpgradeListener {

		public void onStatusChange(App app, int status, String message);

		public void onProgressUpdated(App app, int progress);
	}
}
