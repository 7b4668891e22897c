/*
 * Supplies the version-keyed SQL scripts used to migrate event_table. buildSchemaMap fills the
 * inherited schemas map with the table create statement at version 32, a composite index at
 * version 38, and ALTER TABLE column additions at versions 44, 45 and 48, which doMigration from
 * TableMigrator works through. Unlike EventListTableMigrator, the table and column names here are
 * written as literals, so a renamed column must be changed by hand in each script that names it.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

public class EventTableMigrator extends TableMigrator {

	public EventTableMigrator(SQLiteDatabase db) {
		super(db);
	}

	@Override
	public final void buildSchemaMap() {
		
		// Each key is the schema version that introduced the script, from the initial table at 32
		// up to the barcode_suffix column at 48.
		schemas.put(32, schemaV32());	
		schemas.put(38, indexing_V38());
		schemas.put(44, schemaV44());	
		schemas.put(45, schemaV45());	
		schemas.put(48, schemaV48());	
	}
	
	private String schemaV32(){
		String CREATE_EVENT_TABLE = "create table event_table (\"_id\" INTEGER PRIMARY KEY  UNIQUE , \"" 	 
				+ "type\" INTEGER, \""                
				+ "name\" TEXT, \"" 
				+ "visibility\" INTEGER, \""                  
				+ "history_type\" INTEGER, \""
				+ "need_signature\" INTEGER, \"" 
				+ "need_signature_name\" INTEGER, \"" 
				+ "hide_signature\" INTEGER, \"" 
				+ "need_weight\" INTEGER, \"" 
				+ "hide_weight\" INTEGER, \"" 
				+ "take_picture\" INTEGER, \"" 
				+ "hide_picture\" INTEGER, \"" 
				+ "need_dimensions\" INTEGER, \"" 
				+ "hide_dimensions\" INTEGER, \"" 
				+ "need_comment\" INTEGER, \"" 
				+ "hide_comment\" INTEGER, \"" 
				+ "signature_closes_event\" INTEGER, \"" 
				+ "order_index\" INTEGER, \"" 
				+ "deleted\" INTEGER, \""
				+ "date_created\" TEXT, \""
				+ "date_modified\" TEXT, \""
				+ "action_center_id\" INTEGER);";

		return CREATE_EVENT_TABLE;

	}
	
	private String indexing_V38(){
		// The index key lists order_index first and action_center_id second.
		String sqlQuery 	= "create index event_table_order_index_action_center_id_idx on event_table("
				+ "order_index, action_center_id);";
				
	return sqlQuery;
	}
	
	private String schemaV44(){
		String CREATE_EVENT_TABLE = "ALTER TABLE event_table ADD COLUMN "
				+ "need_signature_name INTEGER;";

		return CREATE_EVENT_TABLE;

	}
	
	/**
	 * Adding a column with ALTER TABLE keeps the rows already in the table; those rows get NULL in
	 * need_container_id.
	 */
	private String schemaV45(){
		String CREATE_EVENT_TABLE = "ALTER TABLE event_table ADD COLUMN "
				+ "need_container_id INTEGER;";

		return CREATE_EVENT_TABLE;

	}
	
	private String schemaV48(){
		String CREATE_EVENT_TABLE = "ALTER TABLE event_table ADD COLUMN "
				+ "barcode_suffix TEXT;";

		return CREATE_EVENT_TABLE;

	}
}
