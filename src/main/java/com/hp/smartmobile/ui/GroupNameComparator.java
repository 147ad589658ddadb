/*
 * Orders SortModel rows by sort letter, then group, then name, each by String.compareTo. Case
 * therefore matters, '#' (code 35) comes before every letter, and null comes before any string.
 */
package com.hp.smartmobile.ui;

import java.util.Comparator;

/**
 * Orders rows by group letter ("#" first, as on the side bar), then group, then name.
 */
public class GroupNameComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		int c = compareText(o1.getSortLetters(), o2.getSortLetters());
		if (c == 0) {
			c = compareText(o1.getGroup(), o2.getGroup());
		}
		if (c == 0) {
			c = compareText(o1.getName(), o2.getName());
		}
		return c;
	}

	private static int compareText(String a, String b) {
		if (a == null || b == null) {
			// Null sorts before non-null, and two nulls are equal.
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		return a.compareTo(b);
	}
}
