/*
 * Contract for reading the current wall-clock time in milliseconds.
 */
package com.bellelor.eportal.service;

public interface IOtherService {

	long currentTimeMillis();
}
