/*
 * Registers the ConfigTokens create-table statement for schema version 27 in the schemas map
 * inherited from TableMigrator; ConfigTokensAdaptor.onUpgrade constructs this class and calls
 * doMigration on it.
 */
package com.melvetor.mobile.scanapp.engine.database;

import android.database.sqlite.SQLiteDatabase;

public class ConfigTokensTableMigrator extends TableMigrator
{
    public ConfigTokensTableMigrator(SQLiteDatabase db)
    {
        super(db);
    }

    @Override
    public final void buildSchemaMap()
    {
        schemas.put(27, schemaV27());
    }

    private String schemaV27() {

        // Built from the adaptor's constants, this yields the same text that onCreate hard-codes;
        // renaming a column constant changes this schema but not onCreate's.
        final String createNewConfigTokens = "create table "
                + ConfigTokensAdaptor.TABLE_NAME
                + " (\""
                + ConfigTokensAdaptor.KEY_ID
                + "\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , \""
                + ConfigTokensAdaptor.KEY_EPI_NUMBER
                + "\" TEXT, \""
                + ConfigTokensAdaptor.KEY_KEY
                + "\" TEXT, \""
                + ConfigTokensAdaptor.KEY_VALUE
                + "\" TEXT);";

        return createNewConfigTokens;
    }
}
