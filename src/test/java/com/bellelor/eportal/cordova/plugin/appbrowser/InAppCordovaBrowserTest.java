/*
 * Opens RemoteCordovaWebView through the InAppCordovaBrowser plugin of a MainActivity and checks
 * the resource and request rules of the opened page. moblet URLs map to files of the installed
 * EPORTAL app, a path that climbs out of the app stays unmapped, and a remote page's own requests
 * and links are allowed.
 */
package com.bellelor.eportal.cordova.plugin.appbrowser;

import static com.bellelor.eportal.cordova.plugin.appbrowser.RemoteCordovaWebViewTest.appView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.bellelor.eportal.MainActivity;
import com.hp.smartmobile.FrameworkStart;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.service.IAppManager;

import java.io.File;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaResourceApi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppCordovaBrowserTest {

	@Test
	public void openedScreenMapsMobletUrlsIntoTheInstalledAppOnlyAndAllowsRemotePages() throws Exception {
		new FrameworkStart();
		CordovaActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Any intent started while MainActivity came up is drained, so the next one read is the
		// plugin's.
		shadowOf(host).getNextStartedActivity();
		appView(host).getPluginManager().exec("InAppCordovaBrowser", "open", "cb", "[\"moblet:///EPORTAL/index.html\",\"Portal\",\"1\"]");
		Intent opened = shadowOf(host).getNextStartedActivity();
		assertEquals(RemoteCordovaWebView.class.getName(), opened.getComponent().getClassName());
		RemoteCordovaWebView act = Robolectric.buildActivity(RemoteCordovaWebView.class, opened).setup().get();

		CordovaResourceApi resources = appView(act).getResourceApi();
		Uri inside = resources.remapUri(Uri.parse("moblet:///EPORTAL/index.html"));
		String appDir = ((IAppManager) SmartMobile.singleton().getServiceLocator().lookupService("APP_SERVICE")).getApp("EPORTAL").getPath();
		assertEquals("file", inside.getScheme());
		// Both sides are made canonical, so that ".." or linked folders in either path do not make
		// equal files compare unequal.
		assertEquals(new File(appDir, "index.html").getCanonicalFile(), new File(inside.getPath()).getCanonicalFile());
		Uri escaping = Uri.parse("moblet:///EPORTAL/../../EPORTAL-data/secret.txt");
		// An escaping moblet URL comes back unchanged instead of being mapped to a file outside
		// the app.
		assertEquals(escaping, resources.remapUri(escaping));
		// requests with no path pass unchanged, and the allow-list answers for them
		assertEquals(Uri.parse("data:text/plain,hi"), resources.remapUri(Uri.parse("data:text/plain,hi")));
		assertFalse(appView(act).getPluginManager().shouldAllowRequest("mailto:someone@example.com"));

		// a remote page: Cordova's whitelist lets its requests and links through
		appView(host).getPluginManager().exec("InAppCordovaBrowser", "open", "cb", "[\"https://portal.example/page\",\"Portal\",\"1\"]");
		// The second screen is built from the newest intent, so its rules come from the remote URL
		// it was opened with.
		act = Robolectric.buildActivity(RemoteCordovaWebView.class, shadowOf(host).getNextStartedActivity()).setup().get();
		assertTrue(appView(act).getPluginManager().shouldAllowRequest("https://portal.example/page"));
		assertTrue(appView(act).getPluginManager().shouldAllowNavigation("http://portal.example/next"));
	}
}
