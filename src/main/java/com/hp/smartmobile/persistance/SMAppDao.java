/*
 * Maps App objects to rows of the APP table and back, using a readable database for the two
 * lookups and a writable one for insert, update and remove. Column names here must match the
 * schema created by SMSQLiteOpenHelper. The EXTENDS column stores the app's extra JSON object as
 * text, which is parsed back on read.
 */
package com.hp.smartmobile.persistance;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.hp.smartmobile.domain.App;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class SMAppDao extends AppDao {
	private static final String TAG = "SMAppDao";
	
	public SMAppDao(SMSQLiteOpenHelper dbHelper) {
		super(dbHelper);
	}

	/**
	 * Returns the row whose ID equals id.toString(), or null when no row matches; a null id throws
	 * before any query runs. The id is copied from the argument rather than read back from the
	 * row.
	 */
	public App findById(Object id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cr = null;
		App app = null;
		try {
		    cr = db.query("APP", null,
					"ID=?", 
					new String[]{id.toString()}, null, null, null);
			// This check guards against a null cursor, so a failed query yields null instead of an
			// exception.
			if (cr == null) {
				return null;
			}
			// Only the first matching row is used, since ID is the primary key.
			if (cr.moveToFirst()) {
				app = new App();
				app.setId(id.toString());
				app.setLabel(cr.getString(cr.getColumnIndex("LABEL")));
				app.setLang(cr.getString(cr.getColumnIndex("LANG")));
				app.setVersion(cr.getString(cr.getColumnIndex("VERSION")));
				app.setPath(cr.getString(cr.getColumnIndex("PATH")));
				app.setDescription(cr.getString(cr.getColumnIndex("DESC")));
				app.setIcon(cr.getString(cr.getColumnIndex("ICON")));
				app.setCategory(cr.getString(cr.getColumnIndex("CATEGORY")));
				app.setStatus(cr.getInt(cr.getColumnIndex("STATUS")));
				app.setUpdateTime(cr.getLong(cr.getColumnIndex("UPDATE_TIME")));
				
				String json = cr.getString(cr.getColumnIndex("EXTENDS"));
				// A NULL or empty EXTENDS column leaves jsonExtends unset. Malformed JSON is only
				// logged, so the app is still returned with its other fields filled.
				if (!TextUtils.isEmpty(json)) {
					try {
						app.setJsonExtends(new JSONObject(json));
					} catch (JSONException e) {
						getLogger().error("findById jsonExtends error", e);
					}
				}				
			}
		} finally {
			// The cursor is closed on every path, including the early null return and any
			// exception.
			if (cr != null) {
				cr.close();
			}
		}
		return app;		
	}
	
	/**
	 * Returns the new row id, or -1 when the insert fails, for example because a row with the same
	 * ID already exists.
	 */
	public long insert(App vo) {
		ContentValues cv = new ContentValues();
		cv.put("ID", vo.getId());
		cv.put("LABEL", vo.getLabel());
		cv.put("LANG", vo.getLang());
		cv.put("VERSION", vo.getVersion());
		cv.put("PATH", vo.getPath());
		cv.put("DESC", vo.getDescription());
		cv.put("ICON", vo.getIcon());
		cv.put("CATEGORY", vo.getCategory());
		cv.put("STATUS", vo.getStatus());
		cv.put("UPDATE_TIME", vo.getUpdateTime());
		// With no extras the EXTENDS key is left out, so the column stays NULL and reads back as
		// an unset jsonExtends.
		if (vo.getJsonExtends() != null)
			cv.put("EXTENDS", vo.getJsonExtends().toString());
		return dbHelper.getWritableDatabase().insert("APP", null, cv);
	}
	
	/**
	 * Rewrites every column except ID for the row matching vo's id and returns the number of rows
	 * changed: 0 when no row has that id, otherwise 1.
	 */
	public long update(App vo) {
		ContentValues cv = new ContentValues();
		cv.put("LABEL", vo.getLabel());
		cv.put("LANG", vo.getLang());
		cv.put("VERSION", vo.getVersion());
		cv.put("PATH", vo.getPath());
		cv.put("DESC", vo.getDescription());
		cv.put("ICON", vo.getIcon());
		cv.put("CATEGORY", vo.getCategory());
		cv.put("STATUS", vo.getStatus());
		cv.put("UPDATE_TIME", vo.getUpdateTime());
		// Leaving EXTENDS out when extras are null keeps the stored JSON, so passing null cannot
		// clear it.
		if (vo.getJsonExtends() != null)
			cv.put("EXTENDS", vo.getJsonExtends().toString());
		return dbHelper.getWritableDatabase().update("APP", cv, "ID=?",
				new String[]{vo.getId()});
	}

	/**
	 * Only the id of vo is used; the return is the count of rows deleted, 0 when none matched.
	 */
	public long remove(App vo) {
		return dbHelper.getWritableDatabase().delete("APP", "ID=?",
				new String[]{vo.getId()});
	}

	/**
	 * Builds one App per row, in whatever order SQLite returns, since no ORDER BY is given; an
	 * empty table yields an empty list, not null.
	 */
	public List<App> findAll() {
		Cursor cr = null;
		List<App> mobis = new ArrayList<App>();
		try {
			cr = dbHelper.getReadableDatabase().query("APP", null, null,
					null, null, null, null);

			while (cr.moveToNext()) {
				App app = new App();
				app.setId(cr.getString(cr.getColumnIndex("ID")));
				app.setLabel(cr.getString(cr.getColumnIndex("LABEL")));
				app.setLang(cr.getString(cr.getColumnIndex("LANG")));
				app.setVersion(cr.getString(cr.getColumnIndex("VERSION")));
				app.setPath(cr.getString(cr.getColumnIndex("PATH")));
				app.setDescription(cr.getString(cr.getColumnIndex("DESC")));
				app.setIcon(cr.getString(cr.getColumnIndex("ICON")));
				app.setCategory(cr.getString(cr.getColumnIndex("CATEGORY")));
				app.setStatus(cr.getInt(cr.getColumnIndex("STATUS")));
				app.setUpdateTime(cr.getLong(cr.getColumnIndex("UPDATE_TIME")));
				
				String json = cr.getString(cr.getColumnIndex("EXTENDS"));
				if (!TextUtils.isEmpty(json)) {
					try {
						app.setJsonExtends(new JSONObject(json));
					} catch (JSONException e) {						
						getLogger().error("getAllMobiApp jsonExtends error", e);
					}
				}
				mobis.add(app);
			}
		} finally {
			if (cr != null)
				cr.close();
		}
		return mobis;
	}
	
	/**
	 * Looks up the logger by TAG on each call instead of keeping it in a field.
	 */
	public Logger getLogger() {
		return Logger.getLogger(TAG);
	}

}
