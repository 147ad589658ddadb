package com.bellelor.enterprise.portal;

public final class BuildConfig {
	public static final String APPLICATION_ID = "com.bellelor.enterprise.portal";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "armv7";
	public static final int VERSION_CODE = 1022;
	public static final String VERSION_NAME = "1.2";
	public static final boolean DEBUG = false;
}
