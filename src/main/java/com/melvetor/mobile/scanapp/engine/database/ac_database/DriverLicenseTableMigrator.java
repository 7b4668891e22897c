/*
 * Supplies the driver_license table definition to the shared TableMigrator, which
 * DriverLicenseAdaptor.onUpgrade drives through doMigration.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

public class DriverLicenseTableMigrator extends TableMigrator
{
	public DriverLicenseTableMigrator(SQLiteDatabase db_) {
		super(db_);
	}
	@Override
	public final void buildSchemaMap()
	{
		// Only version 32 has an entry. Its SQL matches DriverLicenseAdaptor.onCreate, so the two
		// must be edited together to keep new and migrated tables alike.
		schemas.put(32, schemaV32());
	}
	private String schemaV32()
	{
		return "create table "+ DriverLicenseAdaptor.TABLE_NAME + " (" +
		"\"" + DriverLicenseAdaptor.KEY_ID + "\" INTEGER PRIMARY KEY  UNIQUE , " +
		"\"" + DriverLicenseAdaptor.KEY_ENTITY_STATE + "\" INTEGER, " +
		"\"" + DriverLicenseAdaptor.KEY_NAME + "\" TEXT, " +
		"\"" + DriverLicenseAdaptor.KEY_TYPE + "\" INTEGER, " +
		"\"" + DriverLicenseAdaptor.KEY_DELETED + "\" INTEGER, "  +
		"\"" + DriverLicenseAdaptor.KEY_ORDER_INDEX + "\" INTEGER, "  +
		"\"" + DriverLicenseAdaptor.KEY_DATE_CREATED + "\" TEXT, "    +
		"\"" + DriverLicenseAdaptor.KEY_DATE_MODIFIED + "\" TEXT, " +
		//FKs
		"\"" + DriverLicenseAdaptor.FK_ACTION_CENTER_ID + "\" INTEGER);";
	}
}
