/*
 * Supplies the version-keyed SQL scripts used to migrate the event_list table. buildSchemaMap
 * fills the inherited schemas map with the create statement at version 32 and the parent_id index
 * at version 38. EventListAdaptor.onUpgrade builds this migrator with the open database and calls
 * doMigration, so these scripts must stay in step with EventListAdaptor.onCreate and
 * createIndexes.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

public class EventListTableMigrator extends TableMigrator {

	public EventListTableMigrator(SQLiteDatabase db) {
		super(db);
	}

	@Override
	public final void buildSchemaMap() {
		
		// The keys are schema versions, and each script is stored under the version that
		// introduced it.
		schemas.put(32, schemaV32());	
		schemas.put(38, indexing_V38());
	}
	
	private String schemaV32(){
		String CREATE_EVENT_LIST_TABLE = "create table "+EventListAdaptor.TABLE_NAME+" (\"" + EventListAdaptor.KEY_ID + "\" INTEGER PRIMARY KEY  UNIQUE , \"" 	 
				+ EventListAdaptor.KEY_TITLE + "\" TEXT, \""                
				+ EventListAdaptor.KEY_MANDATORY_SELECTION + "\" INTEGER, \"" 
				+ EventListAdaptor.KEY_PARENT_ID + "\" INTEGER, \""                  
				+ EventListAdaptor.KEY_DELETED + "\" INTEGER, \""
				+ EventListAdaptor.KEY_DATE_CREATED + "\" TEXT, \""
				+ EventListAdaptor.KEY_DATE_MODIFIED + "\" TEXT);";

		return CREATE_EVENT_LIST_TABLE;

	}
	
	private String indexing_V38(){
		String sqlQuery 	= "create index "+EventListAdaptor.TABLE_NAME+"_parent_id_idx on "+EventListAdaptor.TABLE_NAME+"("+EventListAdaptor.KEY_PARENT_ID+");";
				
	return sqlQuery;
	}
}
