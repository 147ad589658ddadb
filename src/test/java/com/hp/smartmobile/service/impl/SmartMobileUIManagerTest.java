/*
 * Follows the UI service's searchlist from the call to the callback. The call starts
 * ServiceAgentAct, which starts SearchListAct for a result, and the pick flows back through the
 * agent to the UIManagerCallBack. Robolectric records started intents without launching them, so
 * the test builds each screen from the intent its parent started.
 */
package com.hp.smartmobile.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.hp.smartmobile.FrameworkStart;
import com.hp.smartmobile.R;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.service.IUIManager;
import com.hp.smartmobile.service.ServiceAgentAct;
import com.hp.smartmobile.ui.SearchListAct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SmartMobileUIManagerTest {

	@Test
	public void searchListPicksAnItemAndFilters() throws Exception {
		new FrameworkStart();
		Application app = RuntimeEnvironment.getApplication();
		IUIManager ui = (IUIManager) SmartMobile.singleton().getServiceLocator().lookupService("UI_SERVICE");
		final List<Object> results = new ArrayList<Object>();
		// Five entries: one has no key and the last has no text.
		ui.searchlist(app, "Cities", new JSONArray("[{\"text\":\"Beijing\",\"groupBy\":\"B\",\"key\":\"bei jing\"},"
				+ "{\"text\":\"Shanghai\",\"groupBy\":\"S\",\"key\":\"shang hai\"},{\"text\":\"Baoding\",\"groupBy\":\"B\"},{\"text\":\"Other\",\"groupBy\":\"\u5317\"},{\"groupBy\":\"N\"}]"),
				new IUIManager.UIManagerCallBack() {
					public void ecSuccess(Object markData) {
						results.add(markData);
					}

					public void ecFail(Object message) {
						results.add("fail");
					}
				});

		Intent agentIntent = shadowOf(app).getNextStartedActivity();
		ActivityController<ServiceAgentAct> agent = Robolectric.buildActivity(ServiceAgentAct.class, agentIntent).setup();
		Intent listIntent = shadowOf(agent.get()).getNextStartedActivityForResult().intent;
		SearchListAct list = Robolectric.buildActivity(SearchListAct.class, listIntent).setup().get();

		ListView lv = (ListView) list.findViewById(R.id.country_lvcountry);
		assertEquals(4, lv.getAdapter().getCount()); // the entry without text ends the list
		((EditText) list.findViewById(R.id.filter_edit)).setText("ha");
		assertEquals(1, lv.getAdapter().getCount());

		// The single remaining row is clicked; the list must finish with a result for the agent.
		lv.performItemClick(null, 0, 0);
		assertTrue(list.isFinishing());
		// Hands the list's result to the agent, as Android would; the agent must pass it to the
		// callback and then finish itself.
		shadowOf(agent.get()).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("[1]", results.toString());
		assertTrue(agent.get().isFinishing());
	}
}
