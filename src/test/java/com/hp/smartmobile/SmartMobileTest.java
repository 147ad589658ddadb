/*
 * Starts the framework through FrameworkStart and checks what the SmartMobile singleton reports.
 * Each named service announces it is ready, and ready is heard only once. A late listener is told
 * at once, the folders fall back when there is no external storage, and the device type is judged
 * by physical size. resources looks the resource service up by name from the service locator.
 */
package com.hp.smartmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.hp.smartmobile.domain.ServiceInfo;
import com.hp.smartmobile.domain.Status;
import com.hp.smartmobile.service.IResourceManager;
import com.hp.smartmobile.service.SmartMobileService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmartMobileTest {

	@Test
	public void applicationServicesLoadOnceAndReportReadyOnTheUiThread() throws Exception {
		FrameworkStart start = new FrameworkStart();
		// Ready must be the last event, after the status messages of all the services.
		assertEquals("READY null", start.events.get(start.events.size() - 1));
		for (String name : new String[] {"APP_SERVICE", "DOWNLOAD_SERVICE", "RESOURCE_SERVICE", "UI_SERVICE", "STORAGE_SERVICE",
				"LOG_SERVICE", "MOBILET_SERVICE", "OTHER_SERVICE", "USAGEPROFILE_SERVICE", "CRASH_REPORT_SERVICE"}) {
			assertTrue(name, start.events.contains(name + " is ready."));
		}
		// A second ready notice would mean the services were loaded twice.
		assertEquals(1, count(start.events, "READY null"));

		// a listener registered later hears ready at once, without a second load
		final List<String> late = new ArrayList<String>();
		SmartMobile.singleton().registerInitializationListener(new SmartMobileService.OnStatusChangeListener() {
			public void onStatusChange(Status status) {
				late.add(status.getMessage());
			}

			public void onReady(SmartMobileService service) {
				late.add("READY");
			}

			public void onFail(Exception exception) {
			}
		});
		// Idle lets a ready notice posted to the UI thread arrive; late must then hold ready
		// alone, with no status messages from a second load.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[READY]", late.toString());
	}

	@Test
	public void withoutExternalStorageTheFoldersFallBackToInternalOnesAndApksStayReadable() throws Exception {
		// MEDIA_UNKNOWN makes external storage unavailable, so the folders must come from internal
		// storage, with the resize-image folder directly inside the source path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
		FrameworkStart start = new FrameworkStart();
		assertEquals("READY null", start.events.get(start.events.size() - 1));
		ServiceInfo info = resources().getServiceInfo();
		assertEquals(info.getSourcePath(), new File(info.getResizeImagePath()).getParent());
		// OTHERS_READ on the APK folder keeps its files readable by other users.
		assertTrue(Files.getPosixFilePermissions(new File(info.getApkDirPath()).toPath()).contains(PosixFilePermission.OTHERS_READ));
	}

	@Test
	@Config(qualifiers = "w480dp-h640dp-large-mdpi")
	public void aLargeLayoutUnderSevenInchesIsAPhone() {
		assertEquals("phone", resources().getContainerInfo().getDeviceType());
	}

	private static IResourceManager resources() {
		return (IResourceManager) SmartMobile.singleton().getServiceLocator().lookupService("RESOURCE_SERVICE");
	}

	private static int count(List<String> list, String value) {
		int n = 0;
		for (String s : list) {
			if (s.equals(value)) n++;
		}
		return n;
	}
}
