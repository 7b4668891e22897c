/*
 * Registers the agent_license schema by database version for the inherited TableMigrator, which
 * AgentLicenseAdaptor.onUpgrade calls with the old and new versions.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

public class AgentLicenseTableMigrator extends TableMigrator {
    public AgentLicenseTableMigrator(final SQLiteDatabase db) {
        super(db);
    }

    /**
     * Puts the version 32 create statement into the inherited schemas map under key 32.
     */
    @Override
    public final void buildSchemaMap() {
        this.schemas.put(32, schemaV32());
    }

    /**
     * Must stay in step with the create statement in AgentLicenseAdaptor.onCreate; both define the
     * same eight columns.
     */
    private String schemaV32() {
        return "create table " + AgentLicenseAdaptor.TABLE_NAME + " (\"_id\" INTEGER PRIMARY KEY  UNIQUE , "
                + "\"entity_state\" INTEGER, "                      // AgentLicenseAdaptor.KEY_ENTITY_STATE
                + "\"value\" TEXT, "                                // AgentLicenseAdaptor.KEY_VALUE
                + "\"deleted\" INTEGER, "                           // AgentLicenseAdaptor.KEY_DELETED
                + "\"date_created\" TEXT, "                         // AgentLicenseAdaptor.KEY_DATE_CREATED
                + "\"date_modified\" TEXT, "                        // AgentLicenseAdaptor.KEY_DATE_MODIFIED
                + "\"agent_id\" INTEGER, "                          // AgentLicenseAdaptor.FK_AGENT_ID
                + "\"license_id\" INTEGER);";                       // AgentLicenseAdaptor.FK_LICENSE_ID
    }
}
