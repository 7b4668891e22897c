/*
 * Registers the create statement of the custom_property table under version 32 in the schemas map
 * that TableMigrator provides.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

public class CustomPropertyTableMigrator extends TableMigrator 
{
	public CustomPropertyTableMigrator(SQLiteDatabase db) 
	{
		super(db);
	}


	@Override
	public final void buildSchemaMap() 
	{
		schemas.put(32, schemaV32());
	}
	
	/**
	 * Builds the same columns and types as CustomPropertyAdaptor.TABLE_SCHEMA, but lists deleted
	 * before order_index. The adaptor reads columns by name, so this order does not affect its
	 * reads.
	 */
	private String schemaV32(){
		String schema = "create table " +  CustomPropertyAdaptor.TABLE_NAME
				+ " (\""+ CustomPropertyAdaptor.KEY_ID + "\""+ " INTEGER PRIMARY KEY  UNIQUE " + ", "
				+ "\"" + CustomPropertyAdaptor.KEY_ENTITY_STATE + "\""+ " INTEGER" + ", "
				+ "\"" + CustomPropertyAdaptor.KEY_NAME + "\""+ " TEXT" + ", "
				+ "\"" + CustomPropertyAdaptor.KEY_TYPE + "\""+ " INTEGER" + ", "
				+ "\"" + CustomPropertyAdaptor.KEY_DELETED + "\""+ " INTEGER" + ", "
				+ "\"" + CustomPropertyAdaptor.KEY_ORDER_INDEX + "\""+ " INTEGER" + ", "
				+ "\"" + CustomPropertyAdaptor.KEY_DATE_CREATED + "\""+ " TEXT" + ", "
				+ "\"" + CustomPropertyAdaptor.KEY_DATE_MODIFIED + "\""+ " TEXT" + ", "
				+ "\"" + CustomPropertyAdaptor.FK_ACTION_CENTER_ID + "\""+ " INTEGER"
				+ ");";
		return schema;
	}

}
