package com.hp.smartmobile.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.hp.smartmobile.platform.AndroidContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmartMobileStorageManagerTest {

	@Test
	public void propertiesSurviveANewServiceInstance() {
		AndroidContext ctx = new AndroidContext(RuntimeEnvironment.getApplication());
		new SmartMobileStorageManager(ctx).setProperty("APP_VERSION", "2.5");
		SmartMobileStorageManager restarted = new SmartMobileStorageManager(ctx);
		assertEquals("2.5", restarted.getProperty("APP_VERSION"));
		assertNull(restarted.getProperty("NEVER_SET"));
	}
}
