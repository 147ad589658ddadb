/*
 * Drives GuidePageActivity with Robolectric. Paging through its five pages must move the lit dot,
 * reveal the go-main button, and show the last page's animated channel; the button must then start
 * MainActivity and finish the guide. A second test checks that a double Back exits.
 */
package com.bellelor.eportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.bellelor.enterprise.portal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuidePageActivityTest {

	@Test
	public void swipeToTheLastPageThenGoMain() {
		GuidePageActivity act = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
		ViewPager pager = (ViewPager) act.findViewById(R.id.viewpager);
		View goMain = act.findViewById(R.id.bt_gomain);
		LinearLayout points = (LinearLayout) act.findViewById(R.id.ll_points);
		// Before each move, checks that the button is hidden and only dot page-1 is enabled; the
		// loop ends with page index 4 selected.
		for (int page = 1; page < 5; page++) {
			assertEquals(View.INVISIBLE, goMain.getVisibility());
			// only the current page's dot is lit, from the first page on
			for (int i = 0; i < 5; i++)
				assertEquals(i == page - 1, points.getChildAt(i).isEnabled());
			pager.setCurrentItem(page);
		}
		// After the last move, only the fifth dot is lit.
		for (int i = 0; i < 5; i++)
			assertEquals(i == 4, points.getChildAt(i).isEnabled());
		View last = null;
		// The last page is found by a view that only it contains, not by its child index.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).findViewById(R.id.rl_level4) != null)
				last = pager.getChildAt(i);
		View channel = last.findViewById(R.id.ib_channel7);
		assertEquals(View.VISIBLE, channel.getVisibility());
		// A non-null animation shows the channel was animated in when the page was reached.
		assertNotNull(channel.getAnimation());
		assertEquals(View.VISIBLE, goMain.getVisibility());
		goMain.performClick();
		// The started activity is read from the shadow, because nothing really launches under
		// Robolectric.
		assertEquals(MainActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());
	}

	@Test
	public void secondBackWithinTwoSecondsExits() {
		GuidePageActivity act = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
		// The first Back only arms the exit; the second follows at once, well within two seconds,
		// and finishes the activity.
		act.onBackPressed();
		assertFalse(act.isFinishing());
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}
}
