/*
 * Supplies the ErrorInfo table's migration schemas to TableMigrator: buildSchemaMap maps version
 * 11 to the same create statement used by ErrorInfoTableAdapter.onCreate.
 */
package com.melvetor.mobile.scanapp.engine.database;

import android.database.sqlite.SQLiteDatabase;

public class ErrorInfoTableMigrator extends TableMigrator {
	protected String TAG = "ErrorInfoTableMigrator";
	
	public ErrorInfoTableMigrator(SQLiteDatabase db) {
		super(db);
	}

	@Override
	public final void buildSchemaMap() {
		// Only version 11 has an entry, keyed by its schema version number.
		schemas.put(11, schemaV11());
	}

	private String schemaV11() {
		String sql = null;
		sql = "create table ErrorInfo (\"id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , \"Uploading\" TEXT, \"DeviceId\" TEXT, \"ExceptionDateTime\" TEXT, \"DeviceModel\" TEXT, \"ScanAppVersion\" TEXT, \"OSVersion\" TEXT, \"Exception\" TEXT, \"StackTrace\" TEXT);";
		return sql;
	}
}
