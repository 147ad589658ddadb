/*
 * Row of the LOCAL_LOG table, as LocalLogDao writes and reads it.
 */
package com.bellelor.eportal.vo;

/**
 * A log waiting in the local database until the server at its destination accepts it.
 */
public class LocalLog {
	/**
	 * Set from the database on insert or read; -1 after a failed insert.
	 */
	private long id;
	private String logDest;
	private String logString;
	private long logTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getLogDest() {
		return logDest;
	}

	public void setLogDest(String logDest) {
		this.logDest = logDest;
	}

	public String getLogString() {
		return logString;
	}

	public void setLogString(String logString) {
		this.logString = logString;
	}

	public long getLogTime() {
		return logTime;
	}

	public void setLogTime(long logTime) {
		this.logTime = logTime;
	}
}
