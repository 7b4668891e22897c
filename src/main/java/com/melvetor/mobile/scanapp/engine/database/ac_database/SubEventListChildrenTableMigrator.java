/*
 * Supplies the migrator with the create statement for version 32 of subevent_list_children, the
 * same statement SubEventListChildrenAdaptor.onCreate runs.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

public class SubEventListChildrenTableMigrator extends TableMigrator{

    public SubEventListChildrenTableMigrator(SQLiteDatabase mDb) {
        super(mDb);
    }

    /**
     * Registers a single schema entry, keyed by version 32.
     */
    @Override
    public final void buildSchemaMap() {

         schemas.put(32, schemaV32());
    }

    private String schemaV32(){

        return "create table subevent_list_children (\"_id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , " +
                "\"subevent_list_id\" INTEGER, \"subevent_id;\" INTEGER);";
    }
}
