/*
 * Supplies the device_table schema to the inherited migration logic. buildSchemaMap stores the
 * same create statement that DeviceAdaptor.onCreate runs, under key 32 in the inherited schemas
 * map. DeviceAdaptor.onUpgrade builds this migrator and calls its doMigration.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

public class DeviceTableMigrator extends TableMigrator {
	public DeviceTableMigrator (SQLiteDatabase db){
		super(db);
	}
	@Override
	public final void buildSchemaMap(){
		schemas.put(32, schemaV32());
	}
	
	
    private String schemaV32(){
    	return "create table device_table (\"_id\" INTEGER PRIMARY KEY  UNIQUE , \"deleted\" INTEGER, \"device_guid\" TEXT, \"os_type\" TEXT, \"os_version\" TEXT, \"date_created\" TEXT, \"date_modified\" TEXT, \"agent_id\" INTEGER);";
    }
}
