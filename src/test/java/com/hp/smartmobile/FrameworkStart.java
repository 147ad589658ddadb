/*
 * Registers an initialization listener on the SmartMobile singleton and writes every status
 * message, ready notice and failure into events. It then drains the main looper every 25 ms until
 * "READY null" appears (string concatenation of a null service) or 400 rounds, about ten seconds,
 * pass. It returns even on failure or timeout, so callers check events themselves.
 */
package com.hp.smartmobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hp.smartmobile.domain.Status;
import com.hp.smartmobile.service.SmartMobileService;

import java.util.ArrayList;
import java.util.List;

/**
 * Test support: loads the services the application set up in SmartMobile and waits until they
 * are ready, recording what the listener heard.
 */
public class FrameworkStart {

	public final List<String> events = new ArrayList<String>();

	public FrameworkStart() throws InterruptedException {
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
		for (int i = 0; i < 400 && !events.contains("READY null"); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
