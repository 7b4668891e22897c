/*
 * Supplies, keyed by schema version, the ALTER TABLE statements that give an older events table
 * the columns onCreate now creates.
 */
package com.melvetor.mobile.scanapp.engine.database;

import android.database.sqlite.SQLiteDatabase;

public class EventsTableMigrator extends TableMigrator {

	public EventsTableMigrator(SQLiteDatabase db) {
		super(db);
	}

	private String schemaV5() {
		return "ALTER TABLE events ADD COLUMN subactivity BLOB DEFAULT NULL;";
	}
	
	private String schemaV20() {
		return "ALTER TABLE events ADD COLUMN signature_closes_event INTEGER;";
	}
	
	private String schemaV23() {
		return "ALTER TABLE events ADD COLUMN string_subactivity TEXT;";
	}


	/**
	 * Versions 5, 20 and 23 each add one column to events.
	 */
	@Override
	public final void buildSchemaMap() {
		schemas.put(5, schemaV5());
		schemas.put(20, schemaV20());
		schemas.put(23, schemaV23());
	}

	protected String TAG = "EventsTableMigrator";

}
