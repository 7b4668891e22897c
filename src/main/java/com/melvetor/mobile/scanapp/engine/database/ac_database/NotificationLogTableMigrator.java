/*
 * Builds the SQL statements that bring the notification_log table up to date and stores each one
 * in the inherited schemas map, keyed by the schema version it belongs to. Version 35 creates the
 * table with six columns. Versions 38 to 41 rebuild it: they rename it to notification_log_temp,
 * create a fresh table with the same columns, copy the rows across and drop the temporary table.
 * The four rebuild statements only work in ascending key order, because each one relies on the
 * table state the previous one leaves.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

public class NotificationLogTableMigrator extends TableMigrator {

    public NotificationLogTableMigrator(SQLiteDatabase database) {
        super(database);
    }

    @Override
    public final void buildSchemaMap() {
        // The "if not exists" clause makes this statement do nothing when notification_log already
        // exists.
        schemas.put(35, schemaV35());
        schemas.put(38, schemaV38());
        schemas.put(39, schemaV39());
        schemas.put(40, schemaV40());
        schemas.put(41, schemaV41());
    }

    private String schemaV35() {
        String schema = "create table if not exists notification_log (";
        schema += "\"_id\" INTEGER PRIMARY KEY  NOT NULL  UNIQUE  , ";
        schema += "\"entity_name\" TEXT, ";
        schema += "\"entity_id\" INTEGER, ";
        schema += "\"date_modified\" TEXT, ";
        schema += "\"retry_count\" INTEGER, ";
        schema += "\"action_center_id\" INTEGER);";
        return schema;
    }

    private String schemaV38() {
        // The rename has to run before version 39, because that create statement has no "if not
        // exists" and would fail while the old table still holds the name.
        String schema = "ALTER TABLE notification_log RENAME TO notification_log_temp;";
        return schema;
    }

    private String schemaV39() {
        String schema = "create table notification_log (";
        schema += "\"_id\" INTEGER PRIMARY KEY  NOT NULL  UNIQUE , ";
        schema += "\"entity_name\" TEXT, ";
        schema += "\"entity_id\" INTEGER, ";
        schema += "\"date_modified\" TEXT, ";
        schema += "\"retry_count\" INTEGER, ";
        schema += "\"action_center_id\" INTEGER);";
        return schema;
    }

    private String schemaV40() {
        // Both column lists name the same six columns in the same order, so every row keeps its
        // _id and other values.
        String schema = "INSERT INTO notification_log (";
        schema += "\"_id\", ";
        schema += "\"entity_name\", ";
        schema += "\"entity_id\", ";
        schema += "\"date_modified\", ";
        schema += "\"retry_count\", ";
        schema += "\"action_center_id\") ";
        schema += "SELECT  ";
        schema += "\"_id\", ";
        schema += "\"entity_name\", ";
        schema += "\"entity_id\", ";
        schema += "\"date_modified\", ";
        schema += "\"retry_count\", ";
        schema += "\"action_center_id\" ";
        schema += "FROM notification_log_temp;";
        return schema;
    }

    private String schemaV41() {
        String schema = "DROP TABLE notification_log_temp;";
        return schema;
    }

}
