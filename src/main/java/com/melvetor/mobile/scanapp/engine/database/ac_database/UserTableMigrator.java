/*
 * Supplies TableMigrator with the user_table schema, keyed by database version.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

public class UserTableMigrator extends TableMigrator {

    public UserTableMigrator(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Registers only version 32, whose text is the same statement UserAdaptor.onCreate builds, so
     * the two describe the same table.
     */
    @Override
    public final void buildSchemaMap() {
        //
        // Current version
        //
        schemas.put(32, schemaV32());
    }

    private String schemaV32()
    {
        return "create table user_table (\"_id\" INTEGER PRIMARY KEY  UNIQUE , \"portrait_id\" INTEGER, \"deleted\" INTEGER, \"date_created\" TEXT, \"date_modified\" TEXT, \"action_center_id\" INTEGER);";
    }
}
