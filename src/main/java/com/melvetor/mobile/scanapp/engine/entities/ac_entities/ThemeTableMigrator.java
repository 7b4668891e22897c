/*
 * Supplies the theme table's create statement to the TableMigrator base class, which stores it
 * under key 32 in the inherited schemas map when buildSchemaMap runs.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

public class ThemeTableMigrator extends TableMigrator
{

	public ThemeTableMigrator(SQLiteDatabase db)
	{
		super(db);
	}

	@Override
	public final void buildSchemaMap()
	{
		schemas.put(32, schemaV32());
	}
	
	private String schemaV32()
	{
		return "create table theme (\"_id\" INTEGER PRIMARY KEY  UNIQUE , \"entity_state\" INTEGER, \"logo\" TEXT, \"navbar_bg_color\" TEXT, \"navbar_text_color\" TEXT, \"buttons_bg_color\" TEXT, \"buttons_text_color\" TEXT, \"app_title\" TEXT, \"deleted\" INTEGER, \"date_created\" TEXT, \"date_modified\" TEXT, \"action_center_id\" INTEGER);";
	}
}
