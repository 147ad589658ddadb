/*
 * Two static values exposed through getters only, with no setter in this class.
 */
package com.hp.smartmobile.config;

/**
 * The brand client's key and secret that Utils signs server requests with.
 */
public class ServiceConfig {

	private static String brandClientKey = "";
	private static String brandClientSec = "";

	public static String getBrandClientKey() {
		return brandClientKey;
	}

	public static String getBrandClientSec() {
		return brandClientSec;
	}
}
