/*
 * Registers the SQL for the subevent_table table with the inherited migrator through its schemas
 * map, keyed by database version. Version 32 creates the table, and version 38 adds a composite
 * index over four of its columns.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

public class SubEventTableMigrator extends TableMigrator {
    public SubEventTableMigrator(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public final void buildSchemaMap() {
        schemas.put(32, schemaV32());
        schemas.put(38, indexing_V38());
    }

    /**
     * SQLite can use this composite index only for filters on a leading run of its columns, such
     * as parent_id alone or parent_id with parent_type. A filter on group_id or order_index alone
     * cannot use it, so reordering the columns changes which queries it helps.
     */
    private String indexing_V38() {
        return "create index subevent_table_parent_id_parent_type_group_id_order_index_idx on subevent_table(parent_id, parent_type," +
                "group_id, order_index);";
    }

    private String schemaV32() {
        // The min and max columns declared DOUBLE get REAL affinity in SQLite. The date columns
        // are declared TEXT.
        return "create table subevent_table ("
                + "\"_id\" INTEGER PRIMARY KEY  UNIQUE , "
                + "\"name\" TEXT, "
                + "\"mandatory\" INTEGER, "
                + "\"mandatory_group\" INTEGER, "
                + "\"type\" INTEGER, "
                + "\"group_id\" INTEGER, "
                + "\"placeholder\" TEXT, "
                + "\"scannable\" INTEGER, "
                + "\"input_format\" INTEGER, "
                + "\"image_type\" INTEGER, "
                + "\"min\" DOUBLE, "
                + "\"max\" DOUBLE, "
                + "\"order_index\" INTEGER, "
                + "\"parent_id\" INTEGER, "
                + "\"parent_type\" INTEGER, "
                + "\"deleted\" INTEGER, "
                + "\"date_created\" TEXT, "
                + "\"date_modified\" TEXT, "
                + "\"event_list_id\" INTEGER);";
    }
}
