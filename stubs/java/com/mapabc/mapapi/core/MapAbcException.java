// Plain stand-in for the MapABC map SDK (no registry serves it): the error its geocoder throws.
package com.mapabc.mapapi.core;

public class MapAbcException extends Exception {

	private static final long serialVersionUID = 1L;

	public MapAbcException(String message) {
		super(message);
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
