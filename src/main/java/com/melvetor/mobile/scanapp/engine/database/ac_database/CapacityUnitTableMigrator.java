/*
 * Registers the SQL that builds capacity_unit, filed under schema version 32 in the schemas map
 * inherited from TableMigrator. CapacityUnitAdaptor.onUpgrade creates this class and calls
 * doMigration with the old and new versions.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

public class CapacityUnitTableMigrator extends TableMigrator{

	public CapacityUnitTableMigrator(SQLiteDatabase db) {
		super(db);
	}

	@Override
	public final void buildSchemaMap() {
		schemas.put(32, schemaV32());

	}
	
	/**
	 * This statement repeats the one in CapacityUnitAdaptor.onCreate, so any column change must be
	 * made in both places.
	 */
	private String schemaV32(){
		return "create table " + CapacityUnitAdaptor.TABLE_NAME + " "
				+ "(\"" + CapacityUnitAdaptor.KEY_ID + "\" INTEGER PRIMARY KEY  UNIQUE , " + "\"" + CapacityUnitAdaptor.KEY_NAME + "\" TEXT, "
				+ "\"" + CapacityUnitAdaptor.KEY_CODE + "\" TEXT, " + "\"" + CapacityUnitAdaptor.KEY_DELETED + "\" INTEGER, "
				+ "\"" + CapacityUnitAdaptor.KEY_DATE_CREATED + "\" TEXT, "
				+ "\"" + CapacityUnitAdaptor.KEY_DATE_MODIFIED + "\" TEXT" + ");";
	}

}
