/*
 * Supplies the barcodelogger table's schema, keyed by database version, to the migration logic
 * inherited from TableMigrator. BarcodeLoggerAdaptor.onUpgrade builds this class with the database
 * handle and calls doMigration.
 */
package com.melvetor.mobile.scanapp.engine.database;

import android.database.sqlite.SQLiteDatabase;

public class BarcodeLoggerTableMigrator extends TableMigrator {

	public BarcodeLoggerTableMigrator(SQLiteDatabase db) {
		super(db);
	}

	@Override
	public final void buildSchemaMap() {
		// Only version 13 gets an entry in the inherited schemas map; its DDL must match
		// BarcodeLoggerAdaptor.onCreate column for column.
		schemas.put(13, schemaV13());
	}
	
	// Schema of database version 13
	private String schemaV13() {
		// create a table for barcode logger
	    String DATABASE_CREATE = "create table " + BarcodeLoggerAdaptor.TABLE_NAME + " ("
															+ "\"" + BarcodeLoggerAdaptor.KEY_ID + "\"" + " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE "
															+ ", \"" + BarcodeLoggerAdaptor.KEY_DATE + "\"" + " TEXT"
															+ ", \"" + BarcodeLoggerAdaptor.KEY_TIMESTAMP + "\"" + " TEXT"
															+ ", \"" + BarcodeLoggerAdaptor.KEY_BARCODE + "\"" + " TEXT"
															+ ", \"" + BarcodeLoggerAdaptor.KEY_ACTION + "\"" + " TEXT"
															+ ", \"" + BarcodeLoggerAdaptor.KEY_EVENT_ID + "\"" + " INTEGER"
															+ ", \"" + BarcodeLoggerAdaptor.KEY_EVENT_NAME + "\"" + " TEXT"
															+ ", \"" + BarcodeLoggerAdaptor.KEY_UNIX_TIME + "\"" + " LONG"
															+ ", \"" + BarcodeLoggerAdaptor.KEY_UPLOADING_STATUS + "\"" + " INTEGER" + " DEFAULT " + 0
															+");";
		return DATABASE_CREATE;
	}
}
