/*
 * Exercises the plugins a page reaches by their config.xml names, each through PluginHost.call on
 * a fresh MainActivity. Most results are read as JSON from the message, with the payload under
 * "content". setUp marks external storage as mounted and starts the framework before the host, so
 * plugins that write files and services looked up by name are available.
 */
package com.bellelor.eportal.cordova.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.os.Environment;

import com.bellelor.eportal.AppProps;
import com.hp.smartmobile.FrameworkStart;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.domain.App;
import com.hp.smartmobile.domain.ServerInfo;
import com.hp.smartmobile.service.IAppManager;
import com.hp.smartmobile.service.IResourceManager;
import com.mapabc.mapapi.geocoder.Geocoder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

/** The plugins a page calls through Cordova's PluginManager by their config.xml names, on the installed EPORTAL app. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
	private PluginHost host;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new FrameworkStart();
		host = new PluginHost();
	}

	private static JSONObject json(PluginResult r) throws Exception {
		return new JSONObject(r.getMessage());
	}

	private static Object service(String name) {
		return SmartMobile.singleton().getServiceLocator().lookupService(name);
	}

	@Test
	public void appInfoNamesTheInstalledEportalVersionAndPaths() throws Exception {
		App app = ((IAppManager) service("APP_SERVICE")).getApp("EPORTAL");
		JSONObject info = json(host.call("AppInfo", "getAppInfo", "[]")).getJSONObject("content");
		assertEquals("EPORTAL", info.getString("id"));
		assertEquals(app.getVersion(), info.getString("version"));
		assertEquals(app.getPath(), info.getString("sourceRoot"));
		assertTrue(new File(info.getString("sourceRoot"), app.getJsonExtends().getString("index")).isFile());
		// appDir is the fixed relative "smartmobile/apps/EPORTAL", while sourceRoot is the
		// absolute path the app manager reports.
		assertEquals("smartmobile/apps/EPORTAL", info.getString("appDir"));
	}

	@Test
	public void soundModeReadsBackAsSet() throws Exception {
		// Each mode is set and read back in turn, so a getter that ignored the setter would fail
		// on at least one of the three.
		for (int mode : new int[] {1, 2, 0}) {
			host.call("AppSetting", "setSoundMode", "[{\"mode\":" + mode + "}]");
			PluginResult r = host.call("AppSetting", "getSoundMode", "[]");
			assertEquals(mode, json(r).getJSONObject("content").getInt("mode"));
		}
	}

	@Test
	public void mediaMd5IsTheFilesMd5AndEncryptingTwiceRestoresIt() throws Exception {
		File f = new File(host.activity.getCacheDir(), "clip.mp4");
		Files.write(f.toPath(), "abc".getBytes("UTF-8"));
		String arg = "[{\"mediaUrl\":\"file://" + f.getAbsolutePath() + "\"}]";
		// The expected value is the hex digest of the three bytes written just above.
		assertEquals("900150983cd24fb0d6963f7d28e17f72",
				json(host.call("MediaStore", "getMediaMD5", arg)).getString("MD5"));

		// Random(1) gives the same 3000 bytes on every run, which is more than the 2048 bytes the
		// assertions look at.
		byte[] data = new byte[3000];
		new Random(1).nextBytes(data);
		Files.write(f.toPath(), data);
		host.call("MediaStore", "encrypMedia", arg);
		byte[] once = Files.readAllBytes(f.toPath());
		// After one encryption the first byte equals the original byte 2047 while byte 2048 is
		// unchanged, so only the first 2048 bytes are altered. Decrypting must then restore the
		// whole file.
		assertEquals(data[2047], once[0]);
		assertEquals(data[2048], once[2048]);
		host.call("MediaStore", "decrypMedia", arg);
		assertArrayEquals(data, Files.readAllBytes(f.toPath()));
	}

	@Test
	public void resizeImageWritesASmallerImageUnderTheResizeFolder() throws Exception {
		File src = new File(host.activity.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(src);
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		PluginResult r = host.call("YumMedia", "resizeImage",
				"[{\"path\":\"file://" + src.getAbsolutePath() + "\",\"width\":100,\"height\":100}]");
		JSONObject content = json(r).getJSONObject("content");
		assertTrue(content.getString("relativePath").startsWith("resizeimages/"));
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// sourceRoot and relativePath are joined as plain strings, so the test expects sourceRoot
		// to end with a separator.
		BitmapFactory.decodeFile(content.getString("sourceRoot") + content.getString("relativePath"), opts);
		// A 400 × 300 image fitted into 100 × 100 keeps its ratio: the width is cut to 100, a
		// factor of 4, and 300 / 4 gives a height of 75.
		assertEquals(100, opts.outWidth);
		assertEquals(75, opts.outHeight);
	}

	@Test
	public void fileTransferSavesTheBytesTheServerStreams() throws Exception {
		final byte[] served = "bytes streamed by invokeStream".getBytes("UTF-8");
		// A local HttpServer on a free port answers the invokeStream path under the app's virtual
		// directory with fixed bytes.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext(AppProps.singleton().getVirtualDir() + "/mu/mobile/invokeStream", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				ex.sendResponseHeaders(200, served.length);
				ex.getResponseBody().write(served);
				ex.close();
			}
		});
		server.start();
		try {
			ServerInfo si = new ServerInfo();
			si.setServerProtocal("http");
			si.setServerRoot("localhost");
			si.setServerPort(server.getAddress().getPort());
			((IResourceManager) service("RESOURCE_SERVICE")).setServerInfo(si);
			PluginResult r = host.call("YumFileTransfer", "download", "[]");
			// The result's "content" is the path of the saved file, whose bytes must equal those
			// served.
			assertArrayEquals(served, Files.readAllBytes(new File(json(r).getString("content")).toPath()));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void resolveAddrNamesThePlaceAndAnswersTheErrorForABadCoordinateOrNoAddress() throws Exception {
		PluginResult ok = host.call("GeoCoder", "resolveAddr", "[{\"lat\":31.2,\"lng\":121.5}]");
		assertEquals(PluginResult.Status.OK.ordinal(), ok.getStatus());
		// The expected name is the two coordinates with six decimals each.
		assertEquals("31.200000,121.500000", json(ok).getJSONObject("content").getString("Name"));

		// Latitude 95 lies beyond the valid range of ±90, so the plugin answers an error with the
		// message "the address is unknown".
		PluginResult bad = host.call("GeoCoder", "resolveAddr", "[{\"lat\":95,\"lng\":121.5}]");
		assertEquals(PluginResult.Status.ERROR.ordinal(), bad.getStatus());
		assertEquals("the address is unknown", json(bad).getString("message"));

		// mGeoCoder is replaced through reflection with a Geocoder whose lookup returns null, to
		// check that finding no address also gives an error.
		Field geocoder = GeoCoder.class.getDeclaredField("mGeoCoder");
		geocoder.setAccessible(true);
		geocoder.set(host.plugins.getPlugin("GeoCoder"), new Geocoder(host.activity, "") {
			@Override
			public List<Address> getFromLocation(double lat, double lng, int max) {
				return null; // no address known there
			}
		});
		PluginResult none = host.call("GeoCoder", "resolveAddr", "[{\"lat\":31.2,\"lng\":121.5}]");
		assertEquals(PluginResult.Status.ERROR.ordinal(), none.getStatus());
	}

	@Test
	public void activationCodeIsSixDigitsAndAnEmptyOrUnreadableCodeIsAnError() throws Exception {
		// The first argument holds a part before and a part after a colon, and the answer must be
		// exactly six digits.
		PluginResult ok = host.call("SecurityTokenUtils", "getActivationCode", "[\"SN0001:A1B2C3\",\"8888\"]");
		assertEquals(PluginResult.Status.OK.ordinal(), ok.getStatus());
		assertTrue(ok.getStrMessage(), ok.getStrMessage().matches("\\d{6}"));

		// An empty string, no arguments at all, and a code without its colon part must each give
		// an error with "params is error".
		for (String args : new String[] {"[\"\"]", "[]", "[\"SN0001\",\"8888\"]"}) {
			PluginResult bad = host.call("SecurityTokenUtils", "getActivationCode", args);
			assertEquals(PluginResult.Status.ERROR.ordinal(), bad.getStatus());
			assertEquals("params is error", bad.getStrMessage());
		}
	}

	@Test
	public void sysOpensUrlsSchemesAndClassesRefusesAMissingApkAndSyncsTime() throws Exception {
		ShadowActivity activity = shadowOf(host.activity);
		// An https URL opens with that URL as data, and a custom scheme also gets the BROWSABLE
		// category. A package name with classURL in jsonParams starts that exact component.
		host.call("Sys", "openApp", "[{\"url\":\"https://example.com/a\"}]");
		assertEquals("https://example.com/a", activity.getNextStartedActivity().getDataString());
		host.call("Sys", "openApp", "[{\"url\":\"weixin://dl/scan\"}]");
		Intent scheme = activity.getNextStartedActivity();
		assertEquals("weixin://dl/scan", scheme.getDataString());
		assertTrue(scheme.hasCategory(Intent.CATEGORY_BROWSABLE));
		host.call("Sys", "openApp", "[{\"url\":\"com.example.app\",\"jsonParams\":{\"classURL\":\"com.example.app.Main\"}}]");
		assertEquals(new ComponentName("com.example.app", "com.example.app.Main"),
				activity.getNextStartedActivity().getComponent());

		// A missing APK path answers result -1 and starts no installer.
		PluginResult r = host.call("Sys", "installApk", "[{\"apkPath\":\"/no/such.apk\"}]");
		assertEquals(-1, json(r).getInt("result"));
		assertNull(activity.getNextStartedActivity());

		String time = json(host.call("Sys", "syncTime", "[]")).getString("content");
		// syncTime answers a time in the form yyyy-MM-dd HH:mm:ss.
		assertTrue(time, time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
	}
}
