/*
 * Registers the CREATE TABLE statement for operator_certification under schema version 32 in the
 * schemas map inherited from TableMigrator. OperatorCertificationAdaptor.onUpgrade creates this
 * migrator and calls doMigration.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

public class OperatorCertificationTableMigrator extends TableMigrator {
    public OperatorCertificationTableMigrator(SQLiteDatabase db) {
        super(db);
    }

    /**
     * buildSchemaMap is final, so subclasses cannot change the single version 32 entry.
     */
    @Override
    public final void buildSchemaMap() {
        schemas.put(32,schemaV32());
    }

    /**
     * Builds the same statement text as OperatorCertificationAdaptor.onCreate, from the same
     * column constants.
     */
    private String schemaV32(){
        String sql = "";
        sql = "create table " + OperatorCertificationAdaptor.TABLE_NAME + " (";
        sql += '"' + OperatorCertificationAdaptor.KEY_ID + '"' + " INTEGER PRIMARY KEY  UNIQUE" + " , ";
        sql += '"' + OperatorCertificationAdaptor.KEY_ENTITY_STATE + '"' + " INTEGER" + ", ";
        sql += '"' + OperatorCertificationAdaptor.KEY_VALUE + '"' + " TEXT" + ", ";
        sql += '"' + OperatorCertificationAdaptor.KEY_DELETED + '"' + " INTEGER" + ", ";
        sql += '"' + OperatorCertificationAdaptor.KEY_DATE_CREATED + '"' + " TEXT" + ", ";
        sql += '"' + OperatorCertificationAdaptor.KEY_DATE_MODIFIED + '"' + " TEXT" + ", ";
        sql += '"' + OperatorCertificationAdaptor.FK_OPERATOR_ID + '"' + " INTEGER" + ", ";
        sql += '"' + OperatorCertificationAdaptor.FK_CERTIFICATION_ID + '"' + " INTEGER" + ");";
        return sql;
    }
}
