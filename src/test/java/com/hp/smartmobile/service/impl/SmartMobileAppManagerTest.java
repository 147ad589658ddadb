/*
 * Checks the app service after the framework has started. The default EPORTAL package is installed
 * from its descriptor and recorded both in the database and in storage. Rows outside the default
 * set are dropped on reinstall. Cancelling an upgrade returns at once even while its download is
 * stalled. The last test serves the package from a local HttpServer that sends one byte and then
 * blocks on a latch, so the upgrade is caught mid-transfer.
 */
package com.hp.smartmobile.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import com.hp.smartmobile.FrameworkStart;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.domain.App;
import com.hp.smartmobile.domain.AppMeta;
import com.hp.smartmobile.domain.ServerInfo;
import com.hp.smartmobile.persistance.SMAppDao;
import com.hp.smartmobile.service.IAppManager;
import com.hp.smartmobile.service.IResourceManager;
import com.hp.smartmobile.service.IStorageManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartMobileAppManagerTest {

	@Test
	public void firstStartInstallsTheDefaultPackageFromItsDescriptor() throws Exception {
		new FrameworkStart();
		IAppManager appMgr = (IAppManager) SmartMobile.singleton().getServiceLocator().lookupService("APP_SERVICE");
		App app = appMgr.getApp("EPORTAL");
		assertEquals("1.0", app.getVersion());
		assertEquals(3, app.getStatus());
		String index = app.getJsonExtends().getString("index");
		// The index entry of the descriptor must name a file that exists under the installed path.
		assertTrue(new File(app.getPath(), index).isFile());

		// Reading through SMAppDao checks the stored row itself, not only what getApp returns.
		App stored = new SMAppDao(SmartMobile.singleton().getSMSQLiteOpenHelper()).findById("EPORTAL");
		assertEquals("Enterprise Portal", stored.getLabel());
		assertEquals(app.getPath(), stored.getPath());
		assertEquals(index, stored.getJsonExtends().getString("index"));
		IStorageManager storage = (IStorageManager) SmartMobile.singleton().getServiceLocator().lookupService("STORAGE_SERVICE");
		// Installing also writes the installed version to the APP_VERSION property.
		assertEquals("1.0", storage.getProperty("APP_VERSION"));
	}

	@Test
	public void reinstallOfTheDefaultAppsDropsTheRemovedRowsFromTheList() throws Exception {
		App other = new App();
		other.setId("OTHER");
		// The row is inserted before start; the default install must leave no OTHER entry behind.
		new SMAppDao(SmartMobile.singleton().getSMSQLiteOpenHelper()).insert(other);
		new FrameworkStart();
		IAppManager appMgr = (IAppManager) SmartMobile.singleton().getServiceLocator().lookupService("APP_SERVICE");
		assertNull(appMgr.getApp("OTHER"));
	}

	@Test
	public void cancelAbortsARunningUpgradeWithoutWaitingForIt() throws Exception {
		new FrameworkStart();
		final CountDownLatch started = new CountDownLatch(1), release = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// sends half of the package, then holds the rest until released
				ex.sendResponseHeaders(200, 2);
				ex.getResponseBody().write('P');
				ex.getResponseBody().flush();
				started.countDown();
				try {
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				ex.getResponseBody().write('K');
				ex.close();
			}
		});
		server.start();
		ServerInfo si = new ServerInfo();
		si.setServerProtocal("http");
		si.setServerRoot("localhost");
		// Port 0 let the system pick a free port; pointing the resource service at it makes the
		// upgrade download from this server.
		si.setServerPort(server.getAddress().getPort());
		((IResourceManager) SmartMobile.singleton().getServiceLocator().lookupService("RESOURCE_SERVICE")).setServerInfo(si);
		final IAppManager appMgr = (IAppManager) SmartMobile.singleton().getServiceLocator().lookupService("APP_SERVICE");
		final AppMeta meta = new AppMeta();
		meta.setAppId("EPORTAL");
		final List<Integer> statuses = new ArrayList<Integer>();
		// The upgrade runs on its own thread because it blocks for as long as the download does.
		Thread upgrade = new Thread(new Runnable() {
			public void run() {
				appMgr.upgradeApp(meta, new IAppManager.UpgradeListener() {
					public void onStatusChange(App app, int status, String message) {
						statuses.add(status);
					}

					public void onProgressUpdated(App app, int progress) {
					}
				}, 2);
			}
		});
		upgrade.start();
		// Waiting for started makes sure the cancel comes while the transfer is in progress.
		assertTrue(started.await(10, TimeUnit.SECONDS));
		long t0 = System.currentTimeMillis();
		appMgr.cancelAppUpgrade("EPORTAL");
		// The server holds the rest for up to ten seconds, so finishing within two seconds shows
		// the cancel did not wait for the download.
		assertTrue("cancel waited for the download", System.currentTimeMillis() - t0 < 2000);
		// Releasing lets the handler finish, so that the upgrade thread can end and the server can
		// stop.
		release.countDown();
		upgrade.join();
		server.stop(0);
		// Runs anything the upgrade posted to the main looper before statuses is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[2, -1]", statuses.toString());
	}
}
