/*
 * Registers the SQL steps for connection_table in the inherited schemas map, keyed by schema
 * version. The steps are the table creation at 32, an added column at 36, and indexes at 38 and
 * 39. The table and column names are written out as literals, so a rename must be applied in every
 * statement.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

public class ConnectionTableMigrator extends TableMigrator{

	public ConnectionTableMigrator(SQLiteDatabase db) {
		super(db);
	}

	@Override
	public final void buildSchemaMap() {
		schemas.put(32, schemaV32());
		schemas.put(36, schemaV36());
		schemas.put(38, indexing_V38());
		// The index registered for 39 leads with agent_id, so it serves lookups by agent_id alone
		// or by agent_id with action_center_id. The 38 index serves lookups by action_center_id
		// alone.
		schemas.put(39, indexing_V39());

	}

	private String indexing_V38(){
		// Builds the statement "create index connection_table_action_center_id_idx on
		// connection_table(action_center_id);".
		StringBuilder builder = new StringBuilder();
		builder.append("create index connection_table")
		.append("_action_center_id")
		.append("_idx on connection_table(");
		builder.append("action_center_id");
		builder.append(");");
		return builder.toString();
	}

	private String indexing_V39(){
		// Builds a two-column index named connection_table_agent_id_action_center_id_idx on
		// agent_id then action_center_id. The column order matters for which queries can use it.
		StringBuilder builder = new StringBuilder();
		builder.append("create index connection_table")
		.append("_agent_id")
		.append("_action_center_id")
		.append("_idx on connection_table(");
		builder.append("agent_id");
		builder.append(", action_center_id");
		builder.append(");");
		return builder.toString();
	}

	private String schemaV32(){
		return "create table connection_table " +
				"(\"_id\" INTEGER PRIMARY KEY UNIQUE , " +
				"\"entity_state\" INTEGER, " +
				"\"status\" INTEGER, " +
				"\"on_duty\" INTEGER, " +
				"\"date_on_duty_changed\" INTEGER, " +
				"\"date_status_changed\" INTEGER, " +
				"\"expire_date\" INTEGER, " +
				"\"last_scan_date\" INTEGER, " +
				"\"ready_to_load\" INTEGER, " +
				"\"deleted\" INTEGER, " +
				"\"date_created\" TEXT, " +
				"\"date_modified\" TEXT, " +
				"\"action_center_id\" INTEGER, " +
				"\"agent_id\" INTEGER, " +
				"\"invite_id\" INTEGER, " +
				"\"events_template_id\" INTEGER" +
				");";
	}

	/**
	 * ALTER TABLE ADD COLUMN adds the column to the end of the table. Existing rows hold NULL in
	 * it until they are written again.
	 */
	private String schemaV36(){
		return "ALTER TABLE connection_table ADD COLUMN " +
				"ready_to_load INTEGER;";
	}

}
