/*
 * Supplies the vehicle_info CREATE statement to the inherited schemas map under version 32, so
 * that VehicleInfoAdaptor.onUpgrade can run migrations through this class.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

public class VehicleInfoTableMigrator extends TableMigrator {

	public VehicleInfoTableMigrator(SQLiteDatabase mDatabase) {
		super(mDatabase);
	}
	
	@Override
	public final void buildSchemaMap() {
		schemas.put( 32, schemaV32());
	}
	
	/**
	 * Must stay identical to VehicleInfoAdaptor.onCreate so that new and migrated databases get
	 * the same columns.
	 */
	private String schemaV32(){
		return "create table vehicle_info (\"_id\" INTEGER PRIMARY KEY  UNIQUE , \"entity_state\" INTEGER, \"name\" TEXT, \"deleted\" INTEGER, \"order_index\" INTEGER, \"date_created\" TEXT, \"date_modified\" TEXT, \"action_center_id\" INTEGER);";
		
	}

}
