/*
 * Drives SplashAct through the app's start against a local portal server, whose data folder each
 * test fills with packages, APKs or ads before starting. start builds SplashAct and waits until it
 * finishes or asks a question, answer clicks a button of that question, and main follows the
 * intent into MainActivity to read the URL its web view loaded. Every wait idles the main looper,
 * so work the app posts there completes while the test sleeps.
 */
package com.bellelor.eportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.service.IAppManager;
import com.hp.smartmobile.service.IResourceManager;

import org.apache.cordova.CordovaActivity;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import portalserver.PortalServer;

/** The app's start, from the launcher SplashAct, against the portal server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File data;
	private PortalServer server;

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh "server" folder, so files written by one test are never served to
		// another.
		data = tmp.newFolder("server");
		server = new PortalStart(data).server;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// Waits up to 800 × 25 ms, about 20 s. The final assert reports a timeout instead of
		// letting the test go on with the condition unmet.
		for (int i = 0; i < 800 && !done.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.call());
	}

	static String appVersion() {
		return ((IAppManager) SmartMobile.singleton().getServiceLocator().lookupService("APP_SERVICE"))
				.getApp("EPORTAL").getVersion();
	}

	private void file(String path, byte[] bytes) throws Exception {
		File f = new File(data, path);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(bytes);
		out.close();
	}

	/** An EPORTAL package of the given version on the server. */
	private void serverPackage(String name, String version) throws Exception {
		// The tests pair a name ending in "-forced" with an upgrade that runs without a question,
		// and a plain name with one the user is asked about.
		File f = new File(data, "packages/" + name);
		f.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f));
		zip.putNextEntry(new ZipEntry("EPORTAL/app.json"));
		zip.write(("{\"id\":\"EPORTAL\",\"label\":\"Portal\",\"version\":\"" + version
				+ "\",\"description\":\"\",\"index\":\"index.html\"}").getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry("EPORTAL/index.html"));
		zip.write(("<html><body>" + version + "</body></html>").getBytes("UTF-8"));
		zip.close();
	}

	/** Starts SplashAct and waits until it opens another activity or finishes. */
	private Activity start() throws Exception {
		final Activity splash = Robolectric.buildActivity(SplashAct.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A shown dialog also counts as done, because an optional upgrade stops at its
				// question until it is answered.
				return splash.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		return splash;
	}

	private static void answer(int button) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Clearing the latest dialog before the click lets a later start wait for a new question
		// instead of seeing this one at once.
		ShadowAlertDialog.reset();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Follows SplashAct into MainActivity and returns the URL it loaded. */
	private static String main(Activity splash) throws Exception {
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		CordovaActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// The web view is read from CordovaActivity's appView field through reflection, and the
		// URL comes from the shadow of its underlying WebView.
		Field f = CordovaActivity.class.getDeclaredField("appView");
		f.setAccessible(true);
		return shadowOf((WebView) ((CordovaWebView) f.get(main)).getView()).getLastLoadedUrl();
	}

	@Test
	public void noUpgradeOpensTheInstalledIndexAndLogsTheUser() throws Exception {
		String url = main(start());
		assertTrue(url, url.startsWith("file://") && url.endsWith("/EPORTAL/index.html"));
		assertTrue(new File(url.substring(7)).isFile());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The test waits until a request to logUser shows up in the server's record.
				return server.getRequests().toString().contains("/mu/mobile/logUser");
			}
		});
	}

	@Test
	public void forcedPackageIsDownloadedAndInstalled() throws Exception {
		serverPackage("EPORTAL-2.0-forced.amr", "2.0");
		Activity splash = start();
		assertEquals("2.0", appVersion());
		String url = main(splash);
		assertTrue(new File(url.substring(7)).getParentFile().getPath().endsWith("EPORTAL"));
	}

	@Test
	public void forcedPackageThatWillNotInstallIsReportedAsAFailure() throws Exception {
		// The package is written by hand because serverPackage always writes a readable app.json.
		File f = new File(data, "packages/EPORTAL-2.0-forced.amr");
		f.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f));
		zip.putNextEntry(new ZipEntry("EPORTAL/app.json")); // no "id": the app cannot read it
		zip.write("{\"version\":\"2.0\"}".getBytes("UTF-8"));
		zip.close();
		final List<String> outcome = new ArrayList<String>();
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				outcome.add(String.valueOf(event.getMessage()));
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		};
		// Messages of the SplashAct logger are collected to tell failure from success. The
		// appender is removed in finally so that later tests do not add to this list.
		Logger.getLogger("SplashAct").addAppender(appender);
		try {
			// main still requires SplashAct to go on to MainActivity after the failed install.
			main(start());
		} finally {
			Logger.getLogger("SplashAct").removeAppender(appender);
		}
		assertTrue(outcome.toString(), outcome.contains("Upgrade fail!") && !outcome.contains("Upgrade app success!"));
	}

	@Test
	public void optionalPackageDeclinedKeepsTheOldVersion() throws Exception {
		serverPackage("EPORTAL-2.0.amr", "2.0");
		Activity splash = start();
		// Declining the optional package lets SplashAct finish and keep version 1.0.
		answer(DialogInterface.BUTTON_NEGATIVE);
		waitFor(splashFinished(splash));
		assertEquals("1.0", appVersion());
		main(splash);
	}

	@Test
	public void forcedApkDeclinedClosesAndAcceptedStartsTheInstaller() throws Exception {
		file("apk/portal-9.0-forced.apk", "APK".getBytes("UTF-8"));
		Activity splash = start();
		// Declining a forced APK closes the app: SplashAct finishes without starting anything.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(splash.isFinishing());
		assertEquals(null, shadowOf(splash).getNextStartedActivity());

		// A second start asks again. Accepting it hands a downloaded file to the installer,
		// identified by the APK MIME type.
		splash = start();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(splashFinished(splash));
		Intent install = shadowOf(splash).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).isFile());
	}

	@Test
	public void optionalApkQuestionCarriesTheServersMessage() throws Exception {
		file("apk/portal-9.0.apk", "APK".getBytes("UTF-8"));
		start();
		// The expected message names 9.0, the version in the APK's file name.
		assertEquals("A new version 9.0 of the application is available.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void unreachableServerStillOpensMain() throws Exception {
		// Stopping the server before the start checks that an update check that fails still leads
		// to MainActivity.
		server.stop();
		main(start());
	}

	@Test
	public void adListLandsInTheAppCache() throws Exception {
		file("ads/ad1.png", new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		main(start());
		final File cache = new File(((IResourceManager) SmartMobile.singleton().getServiceLocator()
				.lookupService("RESOURCE_SERVICE")).getServiceInfo().getAppsPath(), "EPORTAL-data/cache");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String[] files = cache.list();
				// Exactly two entries are awaited in EPORTAL-data/cache under the apps path; after
				// that, adlist.json must be one of them and must not be empty.
				return files != null && files.length == 2;
			}
		});
		assertTrue(new File(cache, "adlist.json").length() > 0);
	}

	private static Callable<Boolean> splashFinished(final Activity splash) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return splash.isFinishing();
			}
		};
	}
}
