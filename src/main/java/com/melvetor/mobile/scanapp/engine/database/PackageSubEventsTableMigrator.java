/*
 * Supplies the upgrade steps for the packageSubEvents table, keyed by the database version that
 * introduced them. V5 creates the table with its first nine columns, and V6, V7 and V12 each add
 * one column. TableMigrator's constructor calls buildSchemaMap, and doMigration runs the steps
 * above the old version in ascending version order, so within one upgrade the CREATE runs before
 * the ALTERs.
 */
package com.melvetor.mobile.scanapp.engine.database;

import android.database.sqlite.SQLiteDatabase;

public class PackageSubEventsTableMigrator extends TableMigrator
{
    protected String TAG = "PackageSubEventsTableMigrator";

    public PackageSubEventsTableMigrator(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public final void buildSchemaMap(){
        schemas.put(5, schemaV5());
        schemas.put(6, schemaV6());
        schemas.put(7, schemaV7());
        schemas.put(12, schemaV12());
    }

    private String schemaV5() {
        // Create table with subevents
        StringBuffer strCreate = new StringBuffer();
        strCreate.append("CREATE TABLE " + PackageSubEventsAdapter.TABLE_NAME + " ("
                + "\"" + PackageSubEventsAdapter.KEY_ID + "\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , "
                + "\"" + PackageSubEventsAdapter.KEY_PACKAGE_ID + "\" INTEGER NOT NULL"
                + ", \"" + PackageSubEventsAdapter.KEY_SUBEVENT_ID + "\" INTEGER NOT NULL"
                + ", \"" + PackageSubEventsAdapter.KEY_SUBEVENT_TYPE + "\" INTEGER NOT NULL"
                + ", \"" + PackageSubEventsAdapter.KEY_INPUT_TEXT + "\" TEXT "
                + ", \"" + PackageSubEventsAdapter.KEY_INPUT_IMAGE + "\" BLOB "
                + ", \"" + PackageSubEventsAdapter.KEY_INPUT_SIGNATURE_NAME + "\" TEXT "
                + ", \"" + PackageSubEventsAdapter.KEY_INPUT_DATETIME + "\" INTEGER "
                + ", \"" + PackageSubEventsAdapter.KEY_INPUT_NUMBER + "\" REAL );");
        return strCreate.toString();
    }

    private String schemaV6(){
        StringBuffer str = new StringBuffer();
        str.append("ALTER TABLE " + PackageSubEventsAdapter.TABLE_NAME + " ADD COLUMN ");
        str.append(PackageSubEventsAdapter.KEY_INPUT_IMAGE_PATH +" TEXT;");

        return str.toString();
    }

    private String schemaV7(){
        StringBuffer str = new StringBuffer();
        str.append("ALTER TABLE " + PackageSubEventsAdapter.TABLE_NAME + " ADD COLUMN ");
        // DEFAULT 0 gives existing rows a false delete flag, matching the 1-or-0 value the adapter
        // writes and compares.
        str.append(PackageSubEventsAdapter.KEY_DELETE_INPUT_IMAGE +" INTEGER DEFAULT 0;");

        return str.toString();
    }

    private String schemaV12(){
        StringBuffer str = new StringBuffer();
        str.append("ALTER TABLE " + PackageSubEventsAdapter.TABLE_NAME + " ADD COLUMN ");
        str.append(PackageSubEventsAdapter.KEY_INPUT_IMAGE_TYPE +" INTEGER DEFAULT 0;");

        return str.toString();
    }

}
