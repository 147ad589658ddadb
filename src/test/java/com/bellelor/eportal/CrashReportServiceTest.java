/*
 * Follows a crash from the uncaught-exception handler to the server. CrashHandler records the
 * crash and passes it on to the handler it replaced, and CrashReportService, started when
 * PortalStart loads the services, posts it as postLog JSON. Running the service's onCreate again
 * and then forcing a send with postEvent must not post the crash a second time.
 */
package com.bellelor.eportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.service.SmartMobileService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashReportServiceTest {
	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	@Test
	public void aStoredCrashIsSentOnce() throws Exception {
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// Installed before init, so CrashHandler takes this recorder as the handler to pass
		// crashes on to, and the test run does not end.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				handedOn.add(e);
			}
		});
		try {
			CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
			IllegalStateException crash = new IllegalStateException("boom");
			// Calls the handler directly instead of crashing a real thread.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, handedOn.get(0));
		} finally {
			// Restores the runner's own handler even if an assert fails.
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}

		// loading the services starts CrashReportService
		PortalStart start = new PortalStart(data.getRoot()).loadServices();
		try {
			JSONObject log = new JSONObject(start.posts("postLog", 1).get(0));
			assertEquals("java.lang.IllegalStateException", log.getString("errName"));
			assertEquals("boom", log.getString("errMsg"));
			// The stack text names this test class, because the exception was created here.
			assertTrue(log.getString("errStack").contains("CrashReportServiceTest"));
			// the next start finds nothing left to send
			Method onCreate = SmartMobileService.class.getDeclaredMethod("onCreate");
			// onCreate is protected, so it is called by reflection, as a fresh start would call
			// it.
			onCreate.setAccessible(true);
			onCreate.invoke(SmartMobile.singleton().getServiceLocator().lookupService("CRASH_REPORT_SERVICE"));
			// A posted event sends stored logs first, and waiting for logEvent ensures that pass
			// has ended before postLog is counted.
			AsynLogUser.getInstance(RuntimeEnvironment.getApplication()).postEvent(AppProps.singleton().getServerUrl(), "{}");
			start.posts("logEvent", 1);
			// Still exactly one postLog, so the stored crash was not sent again.
			assertEquals(1, start.posts("postLog", 1).size());
		} finally {
			start.server.stop();
		}
	}
}
