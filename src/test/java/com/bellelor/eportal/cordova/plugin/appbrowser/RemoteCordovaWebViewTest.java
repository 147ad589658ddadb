package com.bellelor.eportal.cordova.plugin.appbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
		appView(act).getPluginManager().exec("PhoneService", "openInNativeBrowser", "cb", "[\"https://example.com/\"]");
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void whitelistedHostIsMarkedSafeAndItsPluginCallsRun() throws Exception {
		RemoteCordovaWebView act = open("https://app.trusted.example/page", "[{\"url\":\".*\\\\.trusted\\\\.example\"}]");
		assertEquals(R.drawable.safety, rightMark(act));
		appView(act).getPluginManager().exec("PhoneService", "openInNativeBrowser", "cb", "[\"https://example.com/\"]");
		assertEquals("https://example.com/", shadowOf(act).getNextStartedActivity().getDataString());
	}

	private static RemoteCordovaWebView open(String url, String whitelist) {
		Intent i = new Intent().putExtra("url", url).putExtra("title", "Page").putExtra("safeMode", "1").putExtra("whitelist", whitelist);
		ActivityController<RemoteCordovaWebView> c = Robolectric.buildActivity(RemoteCordovaWebView.class, i).create();
		assertEquals(url, shadowOf((ProgressWebView) c.get().findViewById(R.id.cordovaWebView)).getLastLoadedUrl());
		return c.start().resume().get();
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
