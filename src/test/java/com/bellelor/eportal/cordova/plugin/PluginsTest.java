package com.bellelor.eportal.cordova.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** The plugins a page calls through Cordova's PluginManager by their config.xml names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginsTest {
	private PluginHost host;

	@Before
	public void setUp() throws Exception {
		host = new PluginHost();
	}

	private static JSONObject json(PluginResult r) throws Exception {
		return new JSONObject(r.getMessage());
	}

	@Test
	public void mediaMd5IsTheFilesMd5AndEncryptingTwiceRestoresIt() throws Exception {
		File f = new File(host.activity.getCacheDir(), "clip.mp4");
		Files.write(f.toPath(), "abc".getBytes("UTF-8"));
		String arg = "[{\"mediaUrl\":\"file://" + f.getAbsolutePath() + "\"}]";
		assertEquals("900150983cd24fb0d6963f7d28e17f72",
				json(host.call("MediaStore", "getMediaMD5", arg)).getString("MD5"));

		byte[] data = new byte[3000];
		new Random(1).nextBytes(data);
		Files.write(f.toPath(), data);
		host.call("MediaStore", "encrypMedia", arg);
		byte[] once = Files.readAllBytes(f.toPath());
		assertEquals(data[2047], once[0]);
		assertEquals(data[2048], once[2048]);
		host.call("MediaStore", "decrypMedia", arg);
		assertArrayEquals(data, Files.readAllBytes(f.toPath()));
	}

	@Test
	public void resolveAddrNamesThePlaceAndAnswersTheErrorForABadCoordinate() throws Exception {
		PluginResult ok = host.call("GeoCoder", "resolveAddr", "[{\"lat\":31.2,\"lng\":121.5}]");
		assertEquals(PluginResult.Status.OK.ordinal(), ok.getStatus());
		assertEquals("31.200000,121.500000", json(ok).getJSONObject("content").getString("Name"));

		PluginResult bad = host.call("GeoCoder", "resolveAddr", "[{\"lat\":95,\"lng\":121.5}]");
		assertEquals(PluginResult.Status.ERROR.ordinal(), bad.getStatus());
		assertEquals(-1, json(bad).getInt("result"));
		assertEquals("the address is unknown", json(bad).getString("message"));
	}

	@Test
	public void activationCodeIsSixDigitsAndAnEmptyArgumentIsAnError() throws Exception {
		PluginResult ok = host.call("SecurityTokenUtils", "getActivationCode", "[\"SN0001:A1B2C3\",\"8888\"]");
		assertEquals(PluginResult.Status.OK.ordinal(), ok.getStatus());
		assertTrue(ok.getStrMessage(), ok.getStrMessage().matches("\\d{6}"));

		for (String args : new String[] {"[\"\"]", "[]"}) {
			PluginResult bad = host.call("SecurityTokenUtils", "getActivationCode", args);
			assertEquals(PluginResult.Status.ERROR.ordinal(), bad.getStatus());
			assertEquals("params is error", bad.getStrMessage());
		}
	}
}
