/*
 * Supplies the version 32 create statement for the operator photo table to the TableMigrator base
 * class, stored in its inherited schemas map under the version number. The statement is assembled
 * from OperatorPhotoAdaptor's column constants and matches that adaptor's onCreate.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

public class OperatorPhotoTableMigrator extends TableMigrator
{
    public OperatorPhotoTableMigrator(SQLiteDatabase db)
    {
        super(db);
    }

    @Override
    public final void buildSchemaMap() {
        // buildSchemaMap is final, so subclasses cannot add entries, and version 32 is the only
        // schema registered.
        schemas.put(32, schemaV32());
    }

    private String schemaV32() {
        String schema = "create table " + OperatorPhotoAdaptor.TABLE_NAME + " (" +
                "\"" + OperatorPhotoAdaptor.KEY_ID + "\" INTEGER PRIMARY KEY  UNIQUE , " +
                "\"" + OperatorPhotoAdaptor.KEY_ENTITY_STATE + "\" INTEGER, " +
                "\"" + OperatorPhotoAdaptor.KEY_PHOTO + "\" TEXT, " +
                "\"" + OperatorPhotoAdaptor.KEY_THUMBNAIL + "\" TEXT, " +
                "\"" + OperatorPhotoAdaptor.KEY_DELETED + "\" INTEGER, " +
                "\"" + OperatorPhotoAdaptor.KEY_DATE_CREATED + "\" TEXT, " +
                "\"" + OperatorPhotoAdaptor.KEY_DATE_MODIFIED + "\" TEXT" +
                ");";

        return schema;
    }
}
