/*
 * Supplies the action_center schema history to TableMigrator as SQL statements keyed by database
 * version: the full create statement at 32, then one added column each at 37 and 51.
 * ActionCenterAdaptor.onUpgrade builds this migrator and calls doMigration with the old and new
 * versions.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

public class ActionCenterTableMigrator extends TableMigrator {

	public ActionCenterTableMigrator(SQLiteDatabase db) {
		super(db);
	}

	@Override
	public final void buildSchemaMap() {
		// The keys are database versions, and each value is the statement belonging to that
		// version.
		schemas.put(32, schemaV32());
		schemas.put(37, schemaV37());
		schemas.put(51, schemaV51());
	}


	private String schemaV32(){
		return "create table " + ActionCenterAdaptor.TABLE_NAME + " ("
				+ "\"" + ActionCenterAdaptor.KEY_ID + "\" INTEGER PRIMARY KEY  UNIQUE , " 
				+ "\"" + ActionCenterAdaptor.KEY_NAME + "\" TEXT, " 
				+ "\"" + ActionCenterAdaptor.KEY_CODE + "\" TEXT, " 
				+ "\"" + ActionCenterAdaptor.KEY_SCANAPP_NAME + "\" TEXT, "
						
				+ "\"" + ActionCenterAdaptor.KEY_INVITE_SIGNATURE+ "\" TEXT, "
				+ "\"" + ActionCenterAdaptor.KEY_ALLOW_AGENTS_TO_INVITE + "\" INTEGER, " 
				
				+ "\"" + ActionCenterAdaptor.KEY_TAG + "\" TEXT, "

				+ "\"" + ActionCenterAdaptor.KEY_DELETED + "\" INTEGER, "
				+ "\"" + ActionCenterAdaptor.KEY_ORDER_INDEX + "\" INTEGER, "

				+ "\"" + ActionCenterAdaptor.KEY_DATE_CREATED + "\" TEXT, " 
				+ "\"" + ActionCenterAdaptor.KEY_DATE_MODIFIED + "\" TEXT);";
	}
	
	/**
	 * Adds allow_agents_to_invite as INTEGER, the same type the create statement gives it.
	 */
	private String schemaV37(){
		return "ALTER TABLE " + ActionCenterAdaptor.TABLE_NAME + " ADD COLUMN " + ActionCenterAdaptor.KEY_ALLOW_AGENTS_TO_INVITE + " INTEGER;";
	}
	
	/**
	 * Adds tag as TEXT, the same type the create statement gives it.
	 */
	private String schemaV51(){
		return "ALTER TABLE " + ActionCenterAdaptor.TABLE_NAME + " ADD COLUMN " + ActionCenterAdaptor.KEY_TAG + " TEXT;";
	}
	

}
