/*
 * Checks that the screen picks one of two paths from the safeMode extra. With "1" it hands the url
 * and title on to RemoteCordovaWebView and finishes itself. With any other value it loads the page
 * in its own OriginProgressWebView and shows the title with the risk drawable. Both tests build
 * the activity through open, which passes the same url and title so that only the mode differs.
 */
package com.bellelor.eportal.cordova.plugin.appbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.hp.smartmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OriginWebViewActivityTest {

	@Test
	public void safeModeForwardsToTheCordovaScreen() {
		OriginWebViewActivity act = open("1");
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(RemoteCordovaWebView.class.getName(), next.getComponent().getClassName());
		assertEquals("https://site.example/", next.getStringExtra("url"));
		assertEquals("Site", next.getStringExtra("title"));
		assertTrue(act.isFinishing());
	}

	@Test
	public void otherModeLoadsThePageWithTheRiskMark() {
		OriginWebViewActivity act = open("0");
		assertEquals("https://site.example/", shadowOf((OriginProgressWebView) act.findViewById(R.id.cordovaWebView)).getLastLoadedUrl());
		TextView title = (TextView) act.findViewById(R.id.tvTitle);
		assertEquals("Site", title.getText().toString());
		// getCompoundDrawables returns left, top, right and bottom in that order, so index 2 is
		// the drawable to the right of the title.
		assertEquals(R.drawable.risk, shadowOf(title.getCompoundDrawables()[2]).getCreatedFromResId());
	}

	private static OriginWebViewActivity open(String safeMode) {
		Intent i = new Intent().putExtra("url", "https://site.example/").putExtra("title", "Site").putExtra("safeMode", safeMode);
		return Robolectric.buildActivity(OriginWebViewActivity.class, i).setup().get();
	}
}
