/*
 * Generic contract for lookup, insert, update, remove and full listing of one record type, backed
 * by a SQLite helper that subclasses keep for opening the database.
 */
package com.hp.smartmobile.persistance;

import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

abstract public class BaseDao<T> {

	protected SQLiteOpenHelper dbHelper;
	
	public BaseDao(SQLiteOpenHelper dbHelper){
		this.dbHelper = dbHelper;
	}
	
	abstract public T findById(Object id);
	
	abstract public long insert(T vo);
	
	abstract public long update(T vo);
	
	abstract public long remove(T vo);
	
	abstract public List<T> findAll();
	
}
