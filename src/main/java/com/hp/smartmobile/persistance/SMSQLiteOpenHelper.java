/*
 * Opens the app's SQLite database and owns the schema of the APP table that SMAppDao reads and
 * writes. The constructor takes the Android Context out of an IContextable, and the version number
 * passed in decides when the table is rebuilt.
 */
package com.hp.smartmobile.persistance;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hp.smartmobile.IContextable;

public class SMSQLiteOpenHelper extends SQLiteOpenHelper {

	public SMSQLiteOpenHelper(IContextable ctx, String dbName, int dbVersion) {
		// getRawContext must return an android Context or the cast throws; null selects the
		// default cursor factory.
		super((Context)ctx.getRawContext(), dbName, null, dbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE APP " +
				"(ID TEXT PRIMARY KEY," +
				"LABEL TEXT," +
				"LANG TEXT," +
				"VERSION TEXT," +
				"PATH TEXT," +
				"DESC TEXT," +
				"ICON TEXT," +
				"CATEGORY TEXT," +
				"STATUS INTEGER," +
				"UPDATE_TIME INTEGER," +
				"EXTENDS TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version increase drops APP and recreates it empty, so stored apps do not survive an
		// upgrade.
		db.execSQL("DROP TABLE APP");
		onCreate(db);
	}

}
