/*
 * Gives the shared TableMigrator the barcode_alert create statement, registered under version 32
 * in the inherited schemas map.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

public class BarcodeAlertTableMigrator extends TableMigrator
{
    public BarcodeAlertTableMigrator(SQLiteDatabase db)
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
        // Has the same columns as BarcodeAlertAdaptor.onCreate but places action before message;
        // the adaptor reads columns by name.
        return "create table barcode_alert (\"_id\" INTEGER PRIMARY KEY  UNIQUE , \"vibrate\" INTEGER, \"play_sound\" INTEGER, \"display_message\" INTEGER, \"action\" INTEGER, \"message\" TEXT, \"deleted\" INTEGER, \"date_created\" TEXT, \"date_modified\" TEXT, \"action_center_id\" INTEGER);";
    }
}
