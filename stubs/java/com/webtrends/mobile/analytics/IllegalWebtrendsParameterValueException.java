// Plain stand-in for the Webtrends analytics SDK (no registry serves it): thrown for an event
// parameter the collector can't take (a null value).
package com.webtrends.mobile.analytics;

public class IllegalWebtrendsParameterValueException extends Exception {

	private static final long serialVersionUID = 1L;

	public IllegalWebtrendsParameterValueException(String message) {
		super(message);
	}
}
