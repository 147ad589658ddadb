/*
 * Turns the page's JSON option into the title, items and text extras that SearchListAct reads,
 * then lets SearchListAct build the list. The parsed items stay in mItems, so a click can map the
 * picked row back to its JSON object by index. Both ways out, a pick or Back, set a result before
 * finishing.
 */
package com.bellelor.mos.atmobile.uiwidget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bellelor.enterprise.portal.R;
import com.hp.smartmobile.ui.SearchListAct;
import com.hp.smartmobile.ui.SortModel;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The search list a page opens through NativeUIWidget: SearchListAct filled from the extra
 * "option" ({title, items:[{text, key, groupBy, ...}]}). A pick answers RESULT_OK with the extra
 * "result" = that item's JSON; Back answers RESULT_CANCELED.
 */
public class SearchListActivity extends SearchListAct {

	private static final String TAG = "SearchListActivity";
	/**
	 * Starts as an empty array, so a bad option still gives an empty list rather than a null
	 * array.
	 */
	private JSONArray mItems = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		String title = null;
		try {
			// A parse error or a missing items array is only logged, and the list is then built
			// from whatever mItems holds.
			JSONObject option = new JSONObject(intent.getStringExtra("option"));
			title = option.optString("title");
			mItems = option.getJSONArray("items");
		} catch (JSONException e) {
			Logger.getLogger(TAG).warn(e.toString(), e);
		}
		String[] text = new String[mItems.length()];
		for (int i = 0; i < text.length; i++) {
			JSONObject item = mItems.optJSONObject(i);
			// text[i] lines up with items index i, and an entry that is not an object gives a null
			// text.
			text[i] = item == null ? null : item.optString("text");
		}
		// The extras are written into the activity's own intent before super.onCreate, so they are
		// in place when the superclass's onCreate runs.
		intent.putExtra("title", title);
		intent.putExtra("items", mItems.toString());
		intent.putExtra("text", text);
		super.onCreate(savedInstanceState);

		((ListView) findViewById(R.id.country_lvcountry)).setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						SortModel picked = (SortModel) parent.getAdapter().getItem(position);
						Intent data = new Intent();
						// The SortModel id is taken as the item's index in mItems, so id "2"
						// returns items[2] as JSON. An id that is not a number throws
						// NumberFormatException.
						data.putExtra("result", mItems.optJSONObject(Integer.parseInt(picked.getId())).toString());
						setResult(Activity.RESULT_OK, data);
						finish();
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press counts, and repeats from a held key fall through to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
