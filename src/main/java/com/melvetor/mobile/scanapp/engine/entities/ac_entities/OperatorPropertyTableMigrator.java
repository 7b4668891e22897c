/*
 * Supplies the versioned create statement for the operator_property table to the TableMigrator
 * base class, which OperatorPropertyAdaptor.onUpgrade constructs and runs.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

public class OperatorPropertyTableMigrator extends TableMigrator {

    public OperatorPropertyTableMigrator(SQLiteDatabase database) {
        super(database);
    }

    @Override
    public final void buildSchemaMap() {

        // Registers the statement under schema version 32 in the inherited schemas map; no other
        // version has an entry.
        schemas.put(32, schemaV32());

    }

    /**
     * Built from OperatorPropertyAdaptor's constants, with the same column list as its onCreate.
     */
    private String schemaV32(){
        return "create table " + OperatorPropertyAdaptor.TABLE_NAME + " (" +
                "\"" + OperatorPropertyAdaptor.KEY_ID + "\" INTEGER PRIMARY KEY  UNIQUE , " +
                "\"" + OperatorPropertyAdaptor.KEY_ENTITY_STATE + "\" INTEGER, " +
                "\"" + OperatorPropertyAdaptor.KEY_VALUE + "\" TEXT, " +
                "\"" + OperatorPropertyAdaptor.KEY_DELETED + "\" INTEGER, " +
                "\"" + OperatorPropertyAdaptor.KEY_DATE_CREATED + "\" TEXT, " +
                "\"" + OperatorPropertyAdaptor.KEY_DATE_MODIFIED + "\" TEXT, " +
                "\"" + OperatorPropertyAdaptor.FK_OPERATOR_ID + "\" INTEGER, " +
                "\"" + OperatorPropertyAdaptor.FK_CUSTOM_PROPERTY_ID + "\" INTEGER" +
                ");";
    }

}
