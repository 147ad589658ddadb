package com.hp.smartmobile.domain;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClientResultTest {

	@Test
	public void jsonCarriesCodeMessageOfItsStringAndContent() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		JSONObject ok = ClientResult.generateClientResult(app, 0,
				Collections.singletonMap("id", "EPORTAL")).toJSONObject();
		assertEquals(0, ok.getInt("result"));
		assertEquals(app.getString(com.hp.smartmobile.R.string.smart_mobile_plugin_result_0), ok.getString("message"));
		assertEquals("EPORTAL", ok.getJSONObject("content").getString("id"));

		JSONObject cancelled = ClientResult.generateClientResult(app, -2, null).toJSONObject();
		assertEquals(-2, cancelled.getInt("result"));
		assertEquals(app.getString(com.hp.smartmobile.R.string.smart_mobile_plugin_result_2_), cancelled.getString("message"));
		assertEquals(JSONObject.NULL, cancelled.get("content"));
	}
}
