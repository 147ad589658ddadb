/*
 * Opens eportal_log.db with a single table of pending logs.
 */
package com.bellelor.eportal.persist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bellelor.eportal.AppProps;

/**
 * Local store of the logs AsynLogUser has not yet posted.
 */
public class LogDatabase extends SQLiteOpenHelper {
	private static final String DB_NAME = "eportal_log.db";
	public static final String TABLE_LOCAL_LOG = "LOCAL_LOG";

	public LogDatabase(Context context) {
		// The schema version comes from AppProps; raising it runs onUpgrade below, which drops
		// every stored log.
		super(context, DB_NAME, null, AppProps.singleton().getDbVersion());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_LOCAL_LOG +
				" (ID INTEGER PRIMARY KEY AUTOINCREMENT," +
				"LOG_DEST TEXT," +
				"LOG_STRING TEXT," +
				"LOG_TIME INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades do not migrate data: the table is dropped and created empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCAL_LOG);
		onCreate(db);
	}
}
