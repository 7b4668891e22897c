/*
 * Registers the vehicle_table CREATE statement under version 32 in the inherited schemas map, for
 * the TableMigrator base to use during migration.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

public class VehicleTableMigrator extends TableMigrator {

	public VehicleTableMigrator(SQLiteDatabase mDatabase) {
		super(mDatabase);
	}
	
	@Override
	public final void buildSchemaMap() {
		schemas.put( 32, schemaV32());
	}
	
	/**
	 * The columns capacity (DOUBLE) and capacity_unit_id sit beside the same state, order,
	 * deletion, date and action-center columns used by vehicle_info.
	 */
	private String schemaV32(){
		return "create table vehicle_table (\"_id\" INTEGER PRIMARY KEY  UNIQUE , \"entity_state\" INTEGER, \"name\" TEXT, \"capacity\" DOUBLE, \"order_index\" INTEGER, \"deleted\" INTEGER, \"date_created\" TEXT, \"date_modified\" TEXT, \"capacity_unit_id\" INTEGER, \"action_center_id\" INTEGER);";
		
	}

}
