/*
 * Supplies per-version DDL for driver_certification to the inherited TableMigrator, which
 * DriverCertificationAdaptor.onUpgrade drives.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

public class DriverCertificationTableMigrator extends TableMigrator {

	public DriverCertificationTableMigrator(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * Registers the version 32 statement under key 32 in the inherited schemas map.
	 */
	@Override
	public final void buildSchemaMap() {
		schemas.put(32, schemaV32());
	}

	private String schemaV32() {
		// Must stay identical to the statement in DriverCertificationAdaptor.onCreate.
		String query = "create table driver_certification (\"_id\" INTEGER PRIMARY KEY  UNIQUE , \"entity_state\" INTEGER, \"name\" TEXT, \"type\" INTEGER, \"deleted\" INTEGER, \"order_index\" INTEGER, \"date_created\" TEXT, \"date_modified\" TEXT, \"action_center_id\" INTEGER);";
		return query;
	}
	
}
