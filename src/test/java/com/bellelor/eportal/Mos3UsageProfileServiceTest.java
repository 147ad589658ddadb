/*
 * Checks that the usage-profile service found under "USAGEPROFILE_SERVICE" answers endTrack with
 * an empty string while no track is open, and otherwise returns the begun track as JSON exactly
 * once, so a second call finds the track gone.
 */
package com.bellelor.eportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bellelor.eportal.service.IUsageProfileService;
import com.hp.smartmobile.SmartMobile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Mos3UsageProfileServiceTest {

	@Test
	public void endTrackReturnsTheBegunTrackOnceAndElseEmpty() throws Exception {
		IUsageProfileService service = (IUsageProfileService) SmartMobile.singleton()
				.getServiceLocator().lookupService("USAGEPROFILE_SERVICE");
		assertEquals("", service.endTrack());

		service.beginTrack("", "EPORTAL", "device-1", "1.0", "1.2");
		JSONObject track = new JSONObject(service.endTrack());
		assertEquals("EPORTAL", track.getString("mobiletId"));
		assertEquals("device-1", track.getString("deviceId"));
		assertEquals("1.0", track.getString("appVersion"));
		assertEquals("1.2", track.getString("containerVersion"));
		// Only the order of the two timestamps is checked, because both come from the clock at run
		// time.
		assertTrue(track.getLong("endTime") >= track.getLong("beginTime"));
		assertEquals("", service.endTrack());
	}
}
