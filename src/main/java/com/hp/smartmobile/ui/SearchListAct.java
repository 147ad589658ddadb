/*
 * An activity that lets the user pick one item from a list passed in the launching intent, and
 * returns the chosen index. onCreate parses the "items" JSON array into SortModel entries.
 * initViews then gives each entry an index letter from its group, builds the side bar's letter
 * set, sorts the list, and wires up the list, the side bar and the filter box. Tapping an item
 * looks its name up in the "text" string array and returns that index as the "choice" extra. The
 * back key returns the current choiceIndex.
 */
package com.hp.smartmobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hp.smartmobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;

public class SearchListAct extends Activity {

	
	private static final String TAG = "SearchListAct";
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	/**
	 * Static, so it is shared across instances and replaced on every onCreate.
	 */
	public static List<SortModel> sortModelList;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;
	String[] data = null;
	String choice;
	/**
	 * -1 means nothing was chosen; the back key returns it as the string "-1".
	 */
	int choiceIndex = -1;
	
	
	SearchListAct searchListAct;
	private List<SortModel> SourceDateList;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private GroupNameComparator pinyinComparator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchListAct = this;
		setContentView(R.layout.sm_searchlist);
		// The returned index comes from matching the tapped name against this array, so its
		// entries must equal the "text" values inside "items".
		data = (String[]) getIntent().getExtras().getSerializable("text");

		sortModelList = new ArrayList<SortModel>();
		String titleString = getIntent().getExtras().getString("title");
		String items = getIntent().getExtras().getString("items");
		// If parsing fails partway, the entries added before the failing element remain and are
		// still shown.
		try {
			JSONArray result =new JSONArray(items);
			for (int i = 0; i < result.length(); i++) {
				SortModel sortModel = new SortModel();
				sortModel.setName(result.getJSONObject(i).getString("text"));
				// The id is simply the entry's position in the JSON array.
				sortModel.setId(String.valueOf(i));
				String group = result.getJSONObject(i).optString("groupBy", null);
				String key = result.getJSONObject(i).optString("key", null);
				// TextUtils.isEmpty treats null and "" alike, so a missing or empty key or group
				// is stored as null.
				if(TextUtils.isEmpty(key)){
					sortModel.setKey(null);
				}else{
					sortModel.setKey(key);
				}
				if(TextUtils.isEmpty(group)){
					sortModel.setGroup(null);
				}else{
					sortModel.setGroup(group);
				}
				sortModelList.add(sortModel);
			}
		} catch (JSONException e) {

			getLogger().warn(e.toString(), e);
		}

		TextView title = (TextView) findViewById(R.id.searchlist_title);
		title.setText(titleString);

		findViewById(R.id.imageView_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The back image cancels with no result data, whereas the back key returns
						// RESULT_OK.
						setResult(Activity.RESULT_CANCELED, null);
						SearchListAct.this.finish();

					}
				});

		initViews(data, sortModelList);
	}

	private static Logger getLogger() {
		return Logger.getLogger(TAG);
	}

	private void initViews(final String[] data, List<SortModel> sortModelList) {
		SourceDateList = filledData(data, sortModelList);

		pinyinComparator = new GroupNameComparator();
		

		// Collects each entry's letter. For example, groups "beijing", "anhui" and "" give B, A,
		// #; removing duplicates and sorting gives "#", "A", "B", since '#' sorts before the
		// letters.
		List<String> groupFriStrings = new ArrayList<String>();
		for (int i = 0; i < SourceDateList.size(); i++) {
			groupFriStrings.add(SourceDateList.get(i).getSortLetters());
		}

		groupFriStrings = removeDuplicateWithOrder(groupFriStrings);

		String[] letters = new String[groupFriStrings.size()];
		for (int i = 0; i < groupFriStrings.size(); i++) {
			letters[i] = groupFriStrings.get(i);
		}
		Arrays.sort(letters);

		// A static field, so it is shared by every SideBar.
		SideBar.letters = letters;
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// getPositionForSection yields -1 when no entry has that letter, and in that case
				// the list is left where it is.
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
				choice = ((SortModel) adapter.getItem(position)).getName();

				// getIndexId compares the choice field set on the line above.
				choiceIndex = getIndexId(data, choice);
				// This local Intent hides the data array parameter from here to the end of the
				// method.
				Intent data = new Intent();
				data.putExtra("choice", String.valueOf(choiceIndex));
				SearchListAct.this.setResult(Activity.RESULT_OK, data);
				SearchListAct.this.finish();
			}
		});

		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});


		
	}

	/**
	 * 获取id在String数组位置
	 */
	public int getIndexId(String[] array, String value) {
		// The loop keeps going after a match, so with duplicate names the last matching index
		// wins; -1 is returned when nothing matches.
		int defaultvale = -1;
		for (int i = 0; i < array.length; i++) {
			// Compares the choice and data fields; the parameters only supply the loop length.
			if (choice.equals(data[i])) {
				defaultvale = i;
			}

		}
		return defaultvale;
	}

	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> filledData(String[] date,
			List<SortModel> sortModelList) {
		// Kept across iterations but only read when the current group is non-empty, in which case
		// it has just been set.
		String sortString = "";
		for (int i = 0; i < sortModelList.size(); i++) {
			String group = sortModelList.get(i).getGroup();
			if (!TextUtils.isEmpty(group)) {
				// For example, "beijing" gives "B", while "1abc" gives "1", which fails [A-Z] and
				// becomes "#".
				sortString = group.substring(0, 1).toUpperCase(Locale.ENGLISH);
			}
			
			
			// 正则表达式，判断首字母是否是英文字母
			if (TextUtils.isEmpty(group) || !sortString.matches("[A-Z]")) { // no letter: "#", as the side bar needs one
				sortModelList.get(i).setSortLetters("#");
			} else if (sortString.matches("[A-Z]")) {
				sortModelList.get(i).setSortLetters(
						sortString.toUpperCase(Locale.ENGLISH));
			}

		}
		// Returns the same list it was given, changed in place, so SourceDateList and
		// sortModelList are the same object.
		return sortModelList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		if (TextUtils.isEmpty(filterStr)) {
			// An empty filter restores the full source list.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// With no key this stays a single space, so the pinyin test matches only when the
				// filter is exactly one space.
				String pinyin = " ";
				
				if(!TextUtils.isEmpty(sortModel.getKey())){
					String[] key = sortModel.getKey().split(" ");
					// Takes the last space-separated word of the key, lowercased. For example, key
					// "bj beijing" gives "beijing", which filter "Bei" matches, whereas the name
					// test is a case-sensitive substring search.
					pinyin = key[key.length - 1].toLowerCase(Locale.ENGLISH);
				}
				
				if (name.indexOf(filterStr) != -1
						|| pinyin.startsWith(filterStr.toLowerCase(Locale.ENGLISH))) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	/**
	 * Keeps the first occurrence of each element in its original order, e.g. [B, A, B, #] becomes
	 * [B, A, #]. It rewrites the given list in place and returns that same list.
	 */
	public static List<String> removeDuplicateWithOrder(List<String> list) {
		HashSet<String> set = new HashSet<String>();
		List<String> newList = new ArrayList<String>();
		for (Iterator<String> iter = list.iterator(); iter.hasNext();) {
			String element = iter.next();
			if (set.add(element))
				newList.add(element);
		}

		list.clear();
		list.addAll(newList);
		return list;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first down event, not to repeats while the key is
		// held.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent data = new Intent();
			data.putExtra("choice", String.valueOf(choiceIndex));
			setResult(Activity.RESULT_OK, data);
			SearchListAct.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
