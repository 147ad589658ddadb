/*
 * Runs MainActivity against the local server from PortalStart, and reads CordovaActivity's private
 * appView to see which URLs the web view loads. Covered are the usage profile posted on pause, the
 * background and foreground page events, and reloading the start page after a pause older than the
 * timeout, read from pause_time. It also covers logging the user on each launch, push alerts, the
 * debug console and the double Back exit.
 */
package com.bellelor.eportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.bellelor.enterprise.portal.R;

import com.bellelor.eportal.utils.SharePreferenceUtil;
import com.hp.smartmobile.SmartMobile;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** MainActivity's life: usage profile, background timeout, page events, double Back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private PortalStart start;
	private ActivityController<MainActivity> controller;
	private WebView web;

	@Before
	public void setUp() throws Exception {
		// Services are loaded before the activity is built, so its posts reach the test server.
		start = new PortalStart(tmp.getRoot()).loadServices();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// appView is not public, so reflection reads it to reach the underlying WebView.
		Field f = CordovaActivity.class.getDeclaredField("appView");
		f.setAccessible(true);
		web = (WebView) ((CordovaWebView) f.get(controller.get())).getView();
	}

	@After
	public void tearDown() {
		start.server.stop();
	}

	private String lastUrl() {
		// Loads are posted to the main looper; idling it first makes the last URL current.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void pausePostsTheUsageProfileAndResumeReloadsOnlyAfterTheTimeout() throws Exception {
		// Pausing posts the usage profile, which names EPORTAL, and fires the background event in
		// the page.
		controller.pause();
		assertTrue(start.posts("postUsageProfile", 1).get(0).contains("EPORTAL"));
		assertEquals("javascript:cordova.fireDocumentEvent('applicationEnterBackground')", lastUrl());

		controller.resume();
		// Right after resume, only some script URL is expected; the foreground event is checked
		// after ten seconds of idling.
		assertTrue(lastUrl(), lastUrl().startsWith("javascript:"));
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		assertEquals("javascript:cordova.fireDocumentEvent('applicationEnterForeground')", lastUrl());

		controller.pause();
		// Moving pause_time 16 minutes back makes the pause longer than the timeout, so resume
		// reloads the start page instead of firing the foreground event.
		SharePreferenceUtil.getSharedPreferences(controller.get(), "setting").edit()
				.putLong("pause_time", System.currentTimeMillis() - 16 * 60 * 1000).commit();
		controller.resume();
		assertTrue(lastUrl(), lastUrl().endsWith("/EPORTAL/index.html"));
	}

	@Test
	public void freshLaunchAfterALongPauseLoadsAndLogsOnce() throws Exception {
		// The old pause_time is written before the second launch, so that launch starts as if
		// after a long pause.
		SharePreferenceUtil.getSharedPreferences(controller.get(), "setting").edit()
				.putLong("pause_time", System.currentTimeMillis() - 16 * 60 * 1000).commit();
		Robolectric.buildActivity(MainActivity.class).setup().pause();
		start.posts("postUsageProfile", 1); // posted after every logUser before it
		// Two logUser posts, one for each launch; the long pause adds no extra one.
		assertEquals(2, start.posts("logUser", 1).size()); // setUp's launch and this one
	}

	@Test
	public void pushDialogShowsEachAlert() {
		// A second push must show even while the first dialog is up; the latest dialog carries the
		// alert text as its title.
		controller.get().showpushDialog("Meeting moved to 15:00");
		controller.get().showpushDialog("Second push: server maintenance");
		assertEquals("Second push: server maintenance",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void debugModeOpensTheConsoleAndRunsACommand() throws Exception {
		// Debug mode must be on before the activity is built for the console to appear; finally
		// resets it, because the settings singleton outlives the test.
		SmartMobile.singleton().getSmartMobileSettings().setDebugMode(true);
		try {
			MainActivity debug = Robolectric.buildActivity(MainActivity.class).setup().get();
			Field f = CordovaActivity.class.getDeclaredField("appView");
			f.setAccessible(true);
			// Points web at the debug activity's view, so lastUrl reads from that activity.
			web = (WebView) ((CordovaWebView) f.get(debug)).getView();
			EditText input = (EditText) debug.findViewById(R.id.debug_input);
			input.setText("load file:///sdcard/debug.html");
			// Sending clears the input and runs the line as a command, and load reaches the web
			// view through the console broadcast.
			input.onEditorAction(EditorInfo.IME_ACTION_SEND);
			assertEquals("", input.getText().toString());
			assertEquals("file:///sdcard/debug.html", lastUrl());
			// A receiver without the load action passes; the one with it must be registered with
			// RECEIVER_NOT_EXPORTED.
			for (ShadowApplication.Wrapper w : shadowOf(debug.getApplication()).getRegisteredReceivers()) {
				// the console's receiver hears this app alone
				assertTrue(!w.intentFilter.hasAction("BROADCAST_ACTION_LOAD")
						|| w.flags == Context.RECEIVER_NOT_EXPORTED);
			}
		} finally {
			SmartMobile.singleton().getSmartMobileSettings().setDebugMode(false);
		}
	}

	@Test
	public void secondBackWithinTwoSecondsExits() {
		// The same two-second double Back rule as on the guide page.
		controller.get().onBackPressed();
		assertFalse(controller.get().isFinishing());
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
	}
}
