/*
 * Holds the two upgrade steps for the tracking table: V17 adds uploading with default 0, and V18
 * adds speed with REAL affinity. Upgrading from 17 runs only the V18 step.
 */
package com.melvetor.mobile.scanapp.engine.database;

import android.database.sqlite.SQLiteDatabase;

public class TrackerTableMigrator extends TableMigrator
{
    protected String TAG = "TrackerTableMigrator";

    public TrackerTableMigrator(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public final void buildSchemaMap(){
        schemas.put(17, schemaV17());
        schemas.put(18, schemaV18());
    }

    private String schemaV17() {
        return "ALTER TABLE tracking ADD COLUMN " +
                "uploading INTEGER DEFAULT 0" + ";";
    }

    private String schemaV18(){
        StringBuffer str = new StringBuffer();
        str.append("ALTER TABLE tracking ADD COLUMN ");
        str.append("speed DOUBLE;");

        return str.toString();
    }
}
