/*
 * Drives RemoteCordovaWebView through its WebViewClient and its Cordova plugin manager to check
 * the trust mark on the title and which calls are let through. open builds the activity with
 * safeMode "1" and an optional whitelist of host patterns. It checks that onCreate alone already
 * loaded the url, then starts and resumes the activity. rightMark reads the title's right-hand
 * drawable, and appView reads the private Cordova web view by reflection; both helpers are public
 * so other tests can use them.
 */
package com.bellelor.eportal.cordova.plugin.appbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.hp.smartmobile.R;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class RemoteCordovaWebViewTest {

	@Test
	public void riskyPageIsMarkedAndItsPluginCallsAreRefused() throws Exception {
		RemoteCordovaWebView act = open("https://risky.example/page", null);
		assertEquals(R.drawable.risk, rightMark(act));
		// openInNativeBrowser is the probe: if the call ran, it would start an activity, so a null
		// next activity shows the call was refused.
		appView(act).getPluginManager().exec("PhoneService", "openInNativeBrowser", "cb", "[\"https://example.com/\"]");
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void whitelistedHostIsMarkedSafeAndItsPluginCallsRun() throws Exception {
		// The whitelist is a JSON array of objects whose url is a regular expression; after Java
		// and JSON unescaping it matches the trusted host used here.
		RemoteCordovaWebView act = open("https://app.trusted.example/page", "[{\"url\":\".*\\\\.trusted\\\\.example\"}]");
		assertEquals(R.drawable.safety, rightMark(act));
		appView(act).getPluginManager().exec("PhoneService", "openInNativeBrowser", "cb", "[\"https://example.com/\"]");
		assertEquals("https://example.com/", shadowOf(act).getNextStartedActivity().getDataString());

		// a host-less request, a link to a page outside the whitelist, a host-less page, then back
		WebViewClient client = shadowOf(webView(act)).getWebViewClient();
		// Requests and pages without a host must not upset the tracking: the mark still follows
		// the next page that has a host, turning to risk for the outside link and back to safety
		// for the whitelisted page.
		client.shouldInterceptRequest(webView(act), "data:image/png;base64,AA==");
		client.onPageStarted(webView(act), "http://other.example/page", null);
		assertEquals(R.drawable.risk, rightMark(act));
		client.onPageStarted(webView(act), "about:blank", null);
		client.onPageStarted(webView(act), "https://app.trusted.example/page", null);
		assertEquals(R.drawable.safety, rightMark(act));
	}

	@Test
	public void linksGoThroughCordovasAllowListAndMailLinksReloadOnTheUiThread() throws Exception {
		RemoteCordovaWebView act = open("https://app.trusted.example/page", "[{\"url\":\".*\\\\.trusted\\\\.example\"}]");
		final WebViewClient client = shadowOf(webView(act)).getWebViewClient();
		// True means the client takes the link over; false leaves loading to the WebView itself.
		assertTrue(client.shouldOverrideUrlLoading(webView(act), "market://details?id=com.example"));
		assertFalse(client.shouldOverrideUrlLoading(webView(act), "moblet:///EPORTAL/next.html"));
		assertFalse(client.shouldOverrideUrlLoading(webView(act), "mailto:someone@example.com"));

		final RemoteCordovaWebView page = act;
		// The mailto request is made off the main thread, as a WebView does for
		// shouldInterceptRequest. The send intent starts at once, but the reload is posted to the
		// main looper and shows up only after idle runs it.
		Thread io = new Thread(new Runnable() {
			public void run() {
				client.shouldInterceptRequest(webView(page), "mailto:someone@example.com");
			}
		});
		io.start();
		io.join();
		assertEquals(Intent.ACTION_SEND, shadowOf(act).getNextStartedActivity().getAction());
		assertEquals(0, shadowOf(webView(act)).getReloadInvocations());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(webView(act)).getReloadInvocations());
	}

	private static RemoteCordovaWebView open(String url, String whitelist) {
		Intent i = new Intent().putExtra("url", url).putExtra("title", "Page").putExtra("safeMode", "1").putExtra("whitelist", whitelist);
		ActivityController<RemoteCordovaWebView> c = Robolectric.buildActivity(RemoteCordovaWebView.class, i).create();
		assertEquals(url, shadowOf((ProgressWebView) c.get().findViewById(R.id.cordovaWebView)).getLastLoadedUrl());
		return c.start().resume().get();
	}

	private static ProgressWebView webView(RemoteCordovaWebView act) {
		return (ProgressWebView) act.findViewById(R.id.cordovaWebView);
	}

	public static int rightMark(RemoteCordovaWebView act) {
		TextView title = (TextView) act.findViewById(R.id.sys_container_tv1);
		return shadowOf(title.getCompoundDrawables()[2]).getCreatedFromResId();
	}

	public static CordovaWebView appView(CordovaActivity act) throws Exception {
		Field f = CordovaActivity.class.getDeclaredField("appView");
		f.setAccessible(true);
		return (CordovaWebView) f.get(act);
	}
}
