/*
 * Narrows the generic data-access contract to App records and SMSQLiteOpenHelper.
 */
package com.hp.smartmobile.persistance;

import com.hp.smartmobile.domain.App;

abstract public class AppDao extends BaseDao<App> {
	
	public AppDao(SMSQLiteOpenHelper dbHelper){
		super(dbHelper);		
	}
}
