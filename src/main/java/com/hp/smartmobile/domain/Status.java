/*
 * A mutable holder for one message, passed to each OnStatusChangeListener.onStatusChange.
 */
package com.hp.smartmobile.domain;

/**
 * A progress line reported while the services load.
 */
public class Status {

	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
