/*
 * Supplies the agent_photo schema to the TableMigrator base, which AgentPhotoAdaptor.onUpgrade
 * uses; buildSchemaMap registers a single create statement under version 32.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

/**
 * Handles the migration of the `agent_photo` table definition.
 */
public class AgentPhotoTableMigrator extends TableMigrator {

	public AgentPhotoTableMigrator(SQLiteDatabase db) {
		super(db);
	}

	@Override
	public final void buildSchemaMap() {
		schemas.put(32, schemaV32());
	}

	private String schemaV32() {
		// Must stay identical to the create statement in AgentPhotoAdaptor.onCreate, which builds
		// the same seven columns.
		String str = "create table agent_photo (\"_id\" INTEGER PRIMARY KEY  UNIQUE ,"
				+ " \"entity_state\" INTEGER,"
				+ " \"photo\" TEXT,"
				+ " \"thumbnail\" TEXT,"
				+ " \"deleted\" INTEGER," + " \"date_created\" TEXT,"
				+ " \"date_modified\" TEXT" + ");";

		return str;
	}

}
