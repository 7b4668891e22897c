/*
 * Supplies the events template table's creation statement to the shared table migration logic,
 * registered under schema version 32.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

public class EventsTemplateTableMigrator extends TableMigrator {
	
	public EventsTemplateTableMigrator(SQLiteDatabase database) {
		super(database);
	}

	@Override
	public final void buildSchemaMap() {
		schemas.put(32, schemaV32());
	}
	
	private String schemaV32() {
		return "create table " + EventsTemplateAdaptor.TABLE_NAME + " (" + 
			"\"" + EventsTemplateAdaptor.KEY_ID + "\" INTEGER PRIMARY KEY  UNIQUE , " +
			"\"" + EventsTemplateAdaptor.KEY_NAME + "\" TEXT, " +
			"\"" + EventsTemplateAdaptor.KEY_DELETED + "\" INTEGER, " +
			"\"" + EventsTemplateAdaptor.KEY_DATE_CREATED + "\" TEXT, " +
			"\"" + EventsTemplateAdaptor.KEY_DATE_MODIFIED + "\" TEXT, " +
			"\"" + EventsTemplateAdaptor.FK_ACTION_CENTER_ID + "\" INTEGER" +
			");";
	}

}
