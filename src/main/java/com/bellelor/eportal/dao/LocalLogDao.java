/*
 * Data access for the pending-log table of LogDatabase. Every method is synchronized on the dao,
 * so one instance serializes its own inserts, reads and deletes. Logs are written with insert,
 * read back in id order by findAll, and removed one at a time by id.
 */
package com.bellelor.eportal.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellelor.eportal.persist.LogDatabase;
import com.bellelor.eportal.vo.LocalLog;

import java.util.ArrayList;

public class LocalLogDao {
	private LogDatabase logDatabase;

	public LocalLogDao(LogDatabase logDatabase) {
		this.logDatabase = logDatabase;
	}

	/**
	 * Stores the log and returns it with the id the database gave it.
	 */
	public synchronized LocalLog insert(LocalLog log) {
		ContentValues values = new ContentValues();
		values.put("LOG_DEST", log.getLogDest());
		values.put("LOG_STRING", log.getLogString());
		values.put("LOG_TIME", log.getLogTime());
		SQLiteDatabase db = logDatabase.getWritableDatabase();
		// SQLiteDatabase.insert returns -1 on failure, so that is the id the log then carries.
		log.setId(db.insert(LogDatabase.TABLE_LOCAL_LOG, null, values));
		return log;
	}

	/**
	 * Every stored log, oldest first.
	 */
	public synchronized ArrayList<LocalLog> findAll() {
		ArrayList<LocalLog> logs = new ArrayList<LocalLog>();
		SQLiteDatabase db = logDatabase.getReadableDatabase();
		// The column order here fixes the cursor indexes 0 to 3 read below, and ordering by the
		// autoincrement ID gives insertion order.
		Cursor cursor = db.query(LogDatabase.TABLE_LOCAL_LOG, new String[] {
				"ID", "LOG_DEST", "LOG_STRING", "LOG_TIME" }, null, null, null, null, "ID");
		try {
			while (cursor.moveToNext()) {
				LocalLog log = new LocalLog();
				log.setId(cursor.getLong(0));
				log.setLogDest(cursor.getString(1));
				log.setLogString(cursor.getString(2));
				log.setLogTime(cursor.getLong(3));
				logs.add(log);
			}
		} finally {
			// Closed in finally, so a failing getter does not leave the cursor open.
			cursor.close();
		}
		return logs;
	}

	public synchronized int delete(LocalLog log) {
		SQLiteDatabase db = logDatabase.getWritableDatabase();
		// Returns the number of rows removed: 1 when the id is stored, 0 when it is not.
		return db.delete(LogDatabase.TABLE_LOCAL_LOG, "ID=?",
				new String[] { String.valueOf(log.getId()) });
	}
}
