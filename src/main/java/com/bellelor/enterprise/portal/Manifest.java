/*
 * Declares one permission name string, scoped under the application's package name.
 */
package com.bellelor.enterprise.portal;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.bellelor.enterprise.portal.permission.JPUSH_MESSAGE";
	}
}
