/*
 * Registers the SQL that creates the template_item table at database version 32 in the inherited
 * schemas map. No later version is registered for this table. The statement matches the one run by
 * TemplateItemAdaptor.onCreate.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

public class TemplateItemTableMigrator extends TableMigrator {
    public TemplateItemTableMigrator(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public final void buildSchemaMap() {
        schemas.put(32, schemaV32());
    }

    private String schemaV32() {
        return "create table template_item ("
                + "\"_id\" INTEGER PRIMARY KEY  UNIQUE , "
                + "\"event_id\" INTEGER, "
                + "\"order_index\" INTEGER, "
                + "\"selected\" INTEGER, "
                + "\"deleted\" INTEGER, "
                + "\"date_created\" TEXT, "
                + "\"date_modified\" TEXT, "
                + "\"events_template_id\" INTEGER);";
    }
}
