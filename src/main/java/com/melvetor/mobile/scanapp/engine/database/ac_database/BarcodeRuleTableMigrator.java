/*
 * Gives the TableMigrator base class the barcode_rule create statement for each schema revision,
 * which BarcodeRuleAdaptor.onUpgrade uses through doMigration.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

/**
 * BarcodeRuleTableMigrator class 
 */

public class BarcodeRuleTableMigrator extends TableMigrator {

    public BarcodeRuleTableMigrator(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Each key in the inherited schemas map is a revision number; the only entry here is revision
     * 32.
     */
    @Override
    public final void buildSchemaMap() {
        //Revision 32
        schemas.put(32, schemaV32());
    }
    
    /**
     * Matches the create statement in BarcodeRuleAdaptor.onCreate column for column, so a fresh
     * install and a migrated database end up with the same table.
     */
    private String schemaV32() {
        String result = "create table " 		+ "barcode_rule"
                + " (" + "\"_id\" INTEGER PRIMARY KEY  UNIQUE , " 
                + "\"prefix\" TEXT, "
                + "\"suffix\" TEXT, "
                + "\"length\" INTEGER, "
                + "\"contains\" TEXT, "
                + "\"order_index\" INTEGER, "
                + "\"enabled\" INTEGER, " 
                + "\"deleted\" INTEGER, "   
                + "\"date_created\" TEXT, "
                + "\"date_modified\" TEXT, "
                + "\"action_center_id\" INTEGER"
                + ");";
        return result;
    }

}
