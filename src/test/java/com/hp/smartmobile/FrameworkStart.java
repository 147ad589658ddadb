package com.hp.smartmobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.hp.smartmobile.config.SmartMobileSettings;
import com.hp.smartmobile.domain.Status;
import com.hp.smartmobile.platform.AndroidContext;
import com.hp.smartmobile.service.DefaultServiceLocator;
import com.hp.smartmobile.service.SmartMobileService;
import com.hp.smartmobile.service.impl.SmartMobileAppManager;
import com.hp.smartmobile.service.impl.SmartMobileDownloadManager;
import com.hp.smartmobile.service.impl.SmartMobileResourceManager;
import com.hp.smartmobile.service.impl.SmartMobileStorageManager;
import com.hp.smartmobile.service.impl.SmartMobileUIManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Test support: starts SmartMobile with the framework's own services and waits until it is ready.
 */
public class FrameworkStart {

	public final List<String> events = new ArrayList<String>();

	public FrameworkStart() throws InterruptedException {
		AndroidContext ctx = new AndroidContext(RuntimeEnvironment.getApplication());
		SmartMobileSettings settings = new SmartMobileSettings();
		DefaultServiceLocator locator = new DefaultServiceLocator();
		locator.registerService("APP_SERVICE", new SmartMobileAppManager(ctx, settings));
		locator.registerService("DOWNLOAD_SERVICE", new SmartMobileDownloadManager(ctx));
		locator.registerService("RESOURCE_SERVICE", new SmartMobileResourceManager(ctx, settings));
		locator.registerService("UI_SERVICE", new SmartMobileUIManager(ctx));
		locator.registerService("STORAGE_SERVICE", new SmartMobileStorageManager(ctx));
		SmartMobile.singleton().init(ctx, settings, locator);
		SmartMobile.singleton().registerInitializationListener(new SmartMobileService.OnStatusChangeListener() {
			@Override
			public void onStatusChange(Status status) {
				events.add(status.getMessage());
			}

			@Override
			public void onReady(SmartMobileService service) {
				events.add("READY " + service);
			}

			@Override
			public void onFail(Exception exception) {
				events.add("FAIL " + exception);
			}
		});
		for (int i = 0; i < 200 && !events.contains("READY null"); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
