/*
 * Registers the agent_table schema history with the TableMigrator base. buildSchemaMap maps
 * version 32 to a full create statement, and maps versions 36, 46 and 47 each to a single ALTER
 * TABLE statement that adds one column. This class only stores the statements in schemas; running
 * them is left to the base class, driven by the versions passed to doMigration.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

/**
 * Handles the migration of the `agent_table` table definition.
 */
public class AgentTableMigrator extends TableMigrator {

	public AgentTableMigrator(SQLiteDatabase db) {
		super(db);
	}

	@Override
	public final void buildSchemaMap() {
		schemas.put(32, schemaV32());
		schemas.put(36, schemaV36());
		schemas.put(46, schemaV46());	
		schemas.put(47, schemaV47());		
	}

	private String schemaV32() {
		String str = "create table agent_table (\"_id\" INTEGER PRIMARY KEY  UNIQUE ," +
															" \"entity_state\" INTEGER," + 
															" \"name\" TEXT," + 
															" \"invite_key\" TEXT," + 
															" \"email\" TEXT," + 
															" \"phone\" TEXT," + 
															" \"current_operator_id\" INTEGER," +
															" \"current_operator_name\" TEXT," + 
															" \"device_id\" TEXT," + 
															" \"date_operator_changed\" INTEGER," + 
															" \"shared_position\" INTEGER," + 
															" \"tag\" TEXT," + 													
															" \"deleted\" INTEGER," +
															" \"date_created\" TEXT,"+ 
															" \"date_modified\" TEXT" + ");"; 

		return str;
	}

	
	private String schemaV36() {
		// ALTER TABLE ADD COLUMN gives every existing row NULL in the new column.
		return "ALTER TABLE agent_table ADD COLUMN shared_position INTEGER;";
	}
	
	
	private String schemaV46() {
		// event_position_enabled is the only column in this history that the version-32 create
		// statement does not define.
		return "ALTER TABLE agent_table ADD COLUMN event_position_enabled INTEGER;";
	}

	private String schemaV47() {
		return "ALTER TABLE agent_table ADD COLUMN tag TEXT;";
	}
}
