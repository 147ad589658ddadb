/*
 * Calls the AppManager plugin through PluginHost. startApp must open RemoteCordovaWebView only for
 * an index page inside EPORTAL-data and refuse anything else, while stopApp and
 * setApplicationIconBadgeNumber act on the host activity. The startApp helper builds the JSON
 * arguments from an appDir, so each test varies only that path.
 */
package com.bellelor.eportal.cordova.plugin;

import static com.bellelor.eportal.cordova.plugin.appbrowser.RemoteCordovaWebViewTest.rightMark;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bellelor.eportal.SplashAct;
import com.bellelor.eportal.cordova.plugin.appbrowser.ProgressWebView;
import com.bellelor.eportal.cordova.plugin.appbrowser.RemoteCordovaWebView;
import com.hp.smartmobile.FrameworkStart;
import com.hp.smartmobile.R;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.service.IResourceManager;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
	private PluginHost host;

	@Before
	public void setUp() throws Exception {
		new FrameworkStart();
		host = new PluginHost();
		// Any intent started while the host came up is drained, so later getNextStartedActivity
		// calls see only what the plugin starts.
		shadowOf(host.activity).getNextStartedActivity();
	}

	@Test
	public void startAppOpensThePageOfTheDataDirMarkedSafe() throws Exception {
		assertEquals(PluginResult.Status.OK.ordinal(), startApp("apps/leave").getStatus());
		Intent opened = shadowOf(host.activity).getNextStartedActivity();
		String apps = ((IResourceManager) SmartMobile.singleton().getServiceLocator().lookupService("RESOURCE_SERVICE")).getServiceInfo().getAppsPath();
		// An appDir of "apps/leave" with index.html resolves under the EPORTAL-data folder of the
		// apps path.
		String url = "file://" + apps + "/EPORTAL-data/apps/leave/index.html";
		assertEquals(url, opened.getStringExtra("url"));

		RemoteCordovaWebView act = Robolectric.buildActivity(RemoteCordovaWebView.class, opened).create().get();
		assertEquals(url, shadowOf((ProgressWebView) act.findViewById(R.id.cordovaWebView)).getLastLoadedUrl());
		assertEquals(R.drawable.safety, rightMark(act));
	}

	@Test
	public void startAppRefusesAPathOutsideTheDataDir() throws Exception {
		// One path climbs out of the data folder with "..", the other is an absolute file URL;
		// both must be refused before any activity starts.
		assertEquals(PluginResult.Status.ERROR.ordinal(), startApp("apps/../../EPORTAL").getStatus());
		assertEquals(PluginResult.Status.ERROR.ordinal(), startApp("file:///sdcard/leave/index.html").getStatus());
		assertNull(shadowOf(host.activity).getNextStartedActivity());
	}

	@Test
	public void stopAppGoesBackToTheSplashAndBadgeIsStored() throws Exception {
		CordovaPlugin appManager = host.plugins.getPlugin("AppManager");
		// The callback is null here, so these actions are checked by their effects: the badge in
		// the "setting" preferences and the SplashAct that gets started.
		appManager.execute("setApplicationIconBadgeNumber", new JSONArray("[3]"), null);
		assertEquals(3, host.activity.getSharedPreferences("setting", 0).getInt("badge", 0));
		appManager.execute("stopApp", new JSONArray(), null);
		assertEquals(SplashAct.class.getName(), shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(host.activity.isFinishing());
	}

	private PluginResult startApp(String appDir) throws Exception {
		// The Java literal "hr\\\\.example" becomes hr\\.example in the JSON text, which parses to
		// the regex hr\.example, matching a literal dot.
		return host.call("AppManager", "startApp", "[{\"title\":\"Leave\",\"appDir\":\"" + appDir
				+ "\",\"indexPage\":\"index.html\",\"dataDir\":\"leave\",\"whitelist\":[{\"url\":\"hr\\\\.example\"}]}]");
	}
}
