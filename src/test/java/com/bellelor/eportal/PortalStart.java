/*
 * Starts the local portal server from a data folder and points the app at it, then helps tests
 * wait for the app's services and for the POSTs the app makes. The constructor must run before the
 * app first reaches the server, because it sets the trust store and the address the app will use.
 * loadServices and posts both poll while idling the main looper, so callbacks queued there get
 * delivered.
 */
package com.bellelor.eportal;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.domain.Status;
import com.hp.smartmobile.service.SmartMobileService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import portalserver.PortalServer;

/**
 * Test support: the portal server stand-in on localhost and the app pointed at it.
 */
public class PortalStart {
	public final PortalServer server;

	public PortalStart(File dataDir) throws Exception {
		// Port 0 lets the server take any free port, which getPort then reads back.
		server = PortalServer.start(dataDir, 0);
		System.setProperty("javax.net.ssl.trustStore", server.getTrustStore().getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", server.getTrustStorePassword());
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		AppProps.singleton().setServerAddress("localhost:" + server.getPort());
		// the AsynLogUser of an earlier test holds that test's context
		Field instance = AsynLogUser.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Loads the app's services, as SplashAct does, and waits until they are ready. */
	public PortalStart loadServices() throws InterruptedException {
		final boolean[] ready = { false };
		SmartMobile.singleton().registerInitializationListener(new SmartMobileService.OnStatusChangeListener() {
			public void onStatusChange(Status status) {
			}

			public void onReady(SmartMobileService service) {
				ready[0] = true;
			}

			public void onFail(Exception exception) {
			}
		});
		// Polls for at most 200 × 25 ms, about 5 s, and returns even if onReady never came.
		for (int i = 0; i < 200 && !ready[0]; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return this;
	}

	/**
	 * The bodies of the POSTs to .../mu/mobile/op, once there are count of them.
	 */
	public List<String> posts(String op, int count) throws InterruptedException {
		List<String> bodies = new ArrayList<String>();
		for (int i = 0; i < 200 && bodies.size() < count; i++) {
			Thread.sleep(50);
			// getRequests holds every request so far, so the list is rebuilt on each pass instead
			// of appended to. The trailing space in the prefix stops one op from matching a longer
			// op name.
			bodies.clear();
			String prefix = "POST " + AppProps.singleton().getVirtualDir() + "/mu/mobile/" + op + " ";
			for (String request : server.getRequests()) {
				if (request.startsWith(prefix)) {
					bodies.add(request.substring(prefix.length()));
				}
			}
		}
		if (bodies.size() < count) {
			fail(count + " posts to " + op + " expected, got " + server.getRequests());
		}
		return bodies;
	}
}
