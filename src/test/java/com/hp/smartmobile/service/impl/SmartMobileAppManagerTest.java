package com.hp.smartmobile.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.hp.smartmobile.FrameworkStart;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.domain.App;
import com.hp.smartmobile.persistance.SMAppDao;
import com.hp.smartmobile.service.IAppManager;
import com.hp.smartmobile.service.IStorageManager;

import java.io.File;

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
		assertTrue(new File(app.getPath(), index).isFile());

		App stored = new SMAppDao(SmartMobile.singleton().getSMSQLiteOpenHelper()).findById("EPORTAL");
		assertEquals("Enterprise Portal", stored.getLabel());
		assertEquals(app.getPath(), stored.getPath());
		assertEquals(index, stored.getJsonExtends().getString("index"));
		IStorageManager storage = (IStorageManager) SmartMobile.singleton().getServiceLocator().lookupService("STORAGE_SERVICE");
		assertEquals("1.0", storage.getProperty("APP_VERSION"));
	}
}
