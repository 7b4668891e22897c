/*
 * Gives the table migration base class the create statement for the operator_license table, keyed
 * by schema version 32, the only version registered. Its columns, types and order match the
 * statement in OperatorLicenseAdaptor.onCreate, so a schema change has to be made in both places.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

public class OperatorLicenseTableAdaptor extends TableMigrator
{
    public OperatorLicenseTableAdaptor(SQLiteDatabase db)
    {
        super(db);
    }

    /**
     * Adds version 32 to the inherited schemas map. A new schema version would need its own entry
     * here.
     */
    @Override
    public final void buildSchemaMap()
    {
        schemas.put(Integer.valueOf(32), schemaV32());
    }

    /**
     * @return the statement to create version 32 of this table schema.
     */
    private String schemaV32()
    {
        final StringBuilder query = new StringBuilder();

        // The built statement begins with create table operator_license ("_id" INTEGER PRIMARY KEY
        // UNIQUE , and names each column in quotes.
        query.append("create table ")
             .append(OperatorLicenseAdaptor.TABLE_NAME).append(" (")
             .append("\"").append(OperatorLicenseAdaptor.KEY_ID).append("\" INTEGER PRIMARY KEY  UNIQUE , ")
             .append("\"").append(OperatorLicenseAdaptor.KEY_ENTITY_STATE).append("\" INTEGER, ")
             .append("\"").append(OperatorLicenseAdaptor.KEY_VALUE).append("\" TEXT, ")
             .append("\"").append(OperatorLicenseAdaptor.KEY_DELETED).append("\" INTEGER, ")
             .append("\"").append(OperatorLicenseAdaptor.KEY_DATE_CREATED).append("\" TEXT, ")
             .append("\"").append(OperatorLicenseAdaptor.KEY_DATE_MODIFIED).append("\" TEXT, ")
             .append("\"").append(OperatorLicenseAdaptor.FK_OPERATOR_ID).append("\" INTEGER, ")
             .append("\"").append(OperatorLicenseAdaptor.FK_LICENSE_ID).append("\" INTEGER")
             .append(");");

        return query.toString();
    }
}
