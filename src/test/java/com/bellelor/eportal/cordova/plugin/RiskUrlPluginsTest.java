package com.bellelor.eportal.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** While a page is marked risky, the PluginManager refuses every plugin call; cleared, calls run. */
@RunWith(RobolectricTestRunner.class)
public class RiskUrlPluginsTest {

	@Test
	public void refusesPluginCallsWhileSetAndRunsThemOnceCleared() throws Exception {
		CordovaActivity activity = Robolectric.buildActivity(CordovaActivity.class).setup().get();
		activity.loadUrl("about:blank");
		Field f = CordovaActivity.class.getDeclaredField("appView");
		f.setAccessible(true);
		PluginManager plugins = ((CordovaWebView) f.get(activity)).getPluginManager();
		String args = "[\"https://example.com/\"]";

		plugins.SetIsRiskUrlPlugins(true);
		plugins.exec("PhoneService", "openInNativeBrowser", "cb1", args);
		assertNull(shadowOf(activity).getNextStartedActivity());

		plugins.SetIsRiskUrlPlugins(false);
		plugins.exec("PhoneService", "openInNativeBrowser", "cb2", args);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://example.com/", started.getDataString());
	}
}
