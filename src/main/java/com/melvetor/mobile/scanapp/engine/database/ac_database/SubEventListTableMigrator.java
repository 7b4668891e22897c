/*
 * Registers the SQL that builds the subevent_list table with the inherited migrator, keyed by
 * database version: the table itself at version 32 and an index on parent_id at version 38, both
 * placed in the inherited schemas map.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

public class SubEventListTableMigrator extends TableMigrator {
    public SubEventListTableMigrator(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public final void buildSchemaMap() {
        schemas.put(32, schemaV32());
        // The index lets lookups of subevent_list rows by parent_id avoid scanning the whole
        // table.
        schemas.put(38, indexing_V38());
    }

    private String indexing_V38() {
        return "create index subevent_list_parent_id_idx on subevent_list(parent_id);";
    }

    private String schemaV32() {
        return "create table subevent_list ("
                + "\"_id\" INTEGER PRIMARY KEY  UNIQUE , "
                + "\"title\" TEXT, "
                + "\"mandatory_selection\" INTEGER, "
                + "\"parent_id\" INTEGER, "
                + "\"deleted\" INTEGER, "
                + "\"date_created\" TEXT, "
                + "\"date_modified\" TEXT);";
    }
}
