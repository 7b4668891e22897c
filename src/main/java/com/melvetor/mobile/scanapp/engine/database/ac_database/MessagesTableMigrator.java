/*
 * Supplies the schema history for messages_table to the inherited TableMigrator logic, which
 * MessagesAdaptor.onUpgrade drives through doMigration. buildSchemaMap registers one create
 * statement, under version 42, in the inherited schemas map. schemaV42 assembles that statement
 * from the column constants of MessagesAdaptor.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

public class MessagesTableMigrator extends TableMigrator{

	public MessagesTableMigrator(SQLiteDatabase db){
		super(db);
	}
	
	/**
	 * Declared final, so subclasses cannot alter the version map; supporting a new schema version
	 * means adding another put here.
	 */
	@Override
	public final void buildSchemaMap() {
		this.schemas.put(42, schemaV42());	
	}
	
	/**
	 * Produces the same columns and types as the literal statement in MessagesAdaptor.onCreate, so
	 * a table created either way matches, and the two must be edited together.
	 */
	private String schemaV42(){
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("create table %s (",MessagesAdaptor.TABLE_NAME));
		sb.append(String.format("\"%s\" INTEGER PRIMARY KEY  UNIQUE ", MessagesAdaptor.KEY_ID));
		sb.append(String.format(", \"%s\" INTEGER", MessagesAdaptor.KEY_ENTITY_STATE));
		sb.append(String.format(", \"%s\" TEXT", MessagesAdaptor.KEY_BODY));
		sb.append(String.format(", \"%s\" INTEGER", MessagesAdaptor.KEY_STATUS));
		sb.append(String.format(", \"%s\" TEXT", MessagesAdaptor.KEY_DATE_STATUS_CHANGED));
		sb.append(String.format(", \"%s\" TEXT", MessagesAdaptor.KEY_DATE_READ));
		sb.append(String.format(", \"%s\" INTEGER", MessagesAdaptor.KEY_DELETED));
		sb.append(String.format(", \"%s\" TEXT", MessagesAdaptor.KEY_DATE_CREATED));
		sb.append(String.format(", \"%s\" TEXT", MessagesAdaptor.KEY_DATE_MODIFIED));

		sb.append(String.format(", \"%s\" INTEGER", MessagesAdaptor.FK_AGENT_ID));
		sb.append(String.format(", \"%s\" INTEGER", MessagesAdaptor.FK_ACTION_CENTER_ID));
		
		sb.append(");");
		return sb.toString();
	}
	
}
