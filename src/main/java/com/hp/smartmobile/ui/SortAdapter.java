/*
 * Adapts a replaceable list of SortModel rows to items inflated from sm_searchlist_item. Each row
 * shows its name. A header above the row, showing the group or else the letter, appears only on
 * the first row with that letter, which getPositionForSection finds by a linear scan. Headers fall
 * on group boundaries only when rows sharing a letter are adjacent, as after sorting with
 * GroupNameComparator.
 */
package com.hp.smartmobile.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hp.smartmobile.R;

import java.util.List;

/**
 * Shows the rows of the search list; the first row of each letter shows the letter above it.
 */
public class SortAdapter extends BaseAdapter {

	private List<SortModel> list;
	private Context mContext;

	public SortAdapter(Context context, List<SortModel> list) {
		this.mContext = context;
		this.list = list;
	}

	/**
	 * Shows a new list, e.g. the filtered one.
	 */
	public void updateListView(List<SortModel> list) {
		// Keeps the given list itself rather than a copy, then asks the list view to redraw.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Inflates a row only when the list view offers no recycled one to reuse.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.sm_searchlist_item, parent, false);
		}
		SortModel model = list.get(position);
		TextView catalog = (TextView) view.findViewById(R.id.catalog);
		TextView title = (TextView) view.findViewById(R.id.title);
		String letter = model.getSortLetters();
		// Visibility is set in both branches, because a recycled view still carries the previous
		// row's header state.
		if (letter != null && position == getPositionForSection(letter.charAt(0))) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(model.getGroup() != null ? model.getGroup() : letter);
		} else {
			catalog.setVisibility(View.GONE);
		}
		title.setText(model.getName());
		return view;
	}

	/**
	 * The first position whose letter is section, or -1.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String letter = list.get(i).getSortLetters();
			// Compares the upper-cased first character with section, which callers pass as a
			// character code ('A' is 65), and skips null or empty letters. Each call scans the
			// list from the start.
			if (letter != null && letter.length() > 0 && letter.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
