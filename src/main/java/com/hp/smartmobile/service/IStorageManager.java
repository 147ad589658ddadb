/*
 * Two calls only: read a value by key, and store a value under a key.
 */
package com.hp.smartmobile.service;

/**
 * Named string properties kept across starts of the app.
 */
public interface IStorageManager {

	public String getProperty(String key);

	public void setProperty(String key, String value);
}
