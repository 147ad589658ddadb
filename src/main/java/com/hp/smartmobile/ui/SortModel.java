/*
 * Plain mutable holder of one row's strings, all null until set. GroupNameComparator orders rows
 * by sortLetters, group and name, and SortAdapter shows the name and uses sortLetters and group
 * for its headers.
 */
package com.hp.smartmobile.ui;

/**
 * One row of the search list: its name, id, search key, group and the group's letter.
 */
public class SortModel {

	private String name;
	private String id;
	private String key;
	private String group;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
