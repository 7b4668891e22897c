/*
 * Registers the version 32 create statement for operator_table in the inherited schemas map that
 * TableMigrator uses. Unlike the photo migrator, the table and column names are written as
 * literals, so they follow no adaptor constants.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

public class OperatorTableMigrator extends TableMigrator {

    public OperatorTableMigrator(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public final void buildSchemaMap() {
        // Version 32 is the only key, and the final method blocks subclasses from adding more.
        schemas.put(32, schemaV32());
    }

    private String schemaV32() {
        String schema = "create table operator_table (" +
                "\"_id\" INTEGER PRIMARY KEY UNIQUE , " +
                "\"entity_state\" INTEGER, " +
                "\"name\" TEXT, " +
                "\"deleted\" INTEGER, " +
                "\"date_created\" TEXT, " +
                "\"date_modified\" TEXT, " +
                "\"agent_id\" INTEGER" +
                ");";

        return schema;
    }
}
