/*
 * Lets an upgrade download from a URL given by the caller and not from the one the base manager
 * would work out. upgradeApp stores the URL under the app id for the length of the inherited
 * upgrade, and the overridden getDownloadUrl, called by the base class during that upgrade,
 * returns it. Ids with no stored URL use the base class's URL. resetConfig afterwards records the
 * installed versions in storage, and it does so only for the portal's own app.
 */
package com.bellelor.eportal.service;

import com.hp.smartmobile.IContextable;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.config.SmartMobileSettings;
import com.hp.smartmobile.domain.App;
import com.hp.smartmobile.domain.AppMeta;
import com.hp.smartmobile.service.IResourceManager;
import com.hp.smartmobile.service.IStorageManager;
import com.hp.smartmobile.service.impl.SmartMobileAppManager;
import com.bellelor.eportal.AppProps;

import java.util.HashMap;
import java.util.Map;

/**
 * The app manager of the portal: upgrades an app from the package URL the server named.
 */
public class YumAppManager extends SmartMobileAppManager {

	/**
	 * Method code handed to the inherited upgradeApp.
	 */
	private static final int METHOD_GET = 2;

	/**
	 * App id to download URL; an entry exists only while its upgradeApp call runs. Access is
	 * synchronized on the map.
	 */
	private Map<String, String> mUpgradeUrls = new HashMap<String, String>();

	public YumAppManager(IContextable context, SmartMobileSettings settings) {
		super(context, settings);
	}

	/**
	 * Downloads the package at url and installs it as the app mobiletId, in the caller's thread;
	 * the listener hears of it on the UI thread.
	 */
	public void upgradeApp(String mobiletId, String url, UpgradeListener listener) {
		AppMeta meta = new AppMeta();
		meta.setAppId(mobiletId);
		synchronized (mUpgradeUrls) {
			// A second concurrent upgrade of the same id replaces this URL, and the first call to
			// finish removes it for both.
			mUpgradeUrls.put(mobiletId, url);
		}
		try {
			upgradeApp(meta, listener, METHOD_GET);
		} finally {
			// Removed in finally, so a failed upgrade does not leave its URL for later ones.
			synchronized (mUpgradeUrls) {
				mUpgradeUrls.remove(mobiletId);
			}
		}
	}

	@Override
	protected String getDownloadUrl(App app, AppMeta meta) {
		synchronized (mUpgradeUrls) {
			String url = mUpgradeUrls.get(meta.getAppId());
			if (url != null) {
				return url;
			}
		}
		return super.getDownloadUrl(app, meta);
	}

	/**
	 * Records the versions the installed app and container have, as installDefaultApps does, so
	 * that the next start does not reinstall the default package over it.
	 */
	public void resetConfig(App app) {
		// Only the app whose id equals AppProps' mobiletId is recorded; any other app changes
		// nothing.
		if (AppProps.singleton().getMobiletId().equals(app.getId())) {
			IResourceManager resMgr = (IResourceManager) SmartMobile.singleton()
					.getServiceLocator().lookupService("RESOURCE_SERVICE");
			IStorageManager smgr = (IStorageManager) SmartMobile.singleton()
					.getServiceLocator().lookupService("STORAGE_SERVICE");
			// The container version comes from the resource manager and the app version from the
			// app; the keys are used exactly as written.
			smgr.setProperty("CONTAINNER_VERSION", resMgr.getContainerInfo().getContainerVersion());
			smgr.setProperty("APP_VERSION", app.getVersion());
		}
	}
}
