/*
 * Gives TableMigrator the create statement for the agent_property table, keyed by schema version;
 * AgentPropertyAdaptor.onUpgrade builds this migrator over the open database and calls doMigration
 * with the old and new versions.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

public class AgentPropertyTableMigrator extends TableMigrator {

    /**
     * 	Basic Constructor
     *
     *  Mandatory: All Migrator Must Pass the SQLiteDatabase to the parent Class
     *
     * @param DB database to migrate
     */
    public AgentPropertyTableMigrator(SQLiteDatabase DB) {
        super(DB);
    }

    /**
     * Registers version 32 only, in the schemas map inherited from TableMigrator; a new schema
     * version needs its own entry here.
     */
    @Override
    public final void buildSchemaMap(){
        schemas.put(32, schemaV32());
    }

    /**
     * Builds the same statement as AgentPropertyAdaptor.onCreate from the same column constants,
     * so a change to one must be made in the other as well.
     */
    private String schemaV32(){
        StringBuilder temp = new StringBuilder("create table ");
        temp.append(AgentPropertyAdaptor.TABLE_NAME);
        temp.append(" (");

        temp.append('"').append(AgentPropertyAdaptor.KEY_ID).append('"').append(" INTEGER PRIMARY KEY  UNIQUE , ");
        temp.append('"').append(AgentPropertyAdaptor.KEY_ENTITY_STATE).append('"').append(" INTEGER, ");
        temp.append('"').append(AgentPropertyAdaptor.KEY_VALUE).append('"').append(" TEXT, ");
        temp.append('"').append(AgentPropertyAdaptor.KEY_DELETED).append('"').append(" INTEGER, ");
        temp.append('"').append(AgentPropertyAdaptor.KEY_DATE_CREATED).append('"').append(" TEXT, ");
        temp.append('"').append(AgentPropertyAdaptor.KEY_DATE_MODIFIED).append('"').append(" TEXT, ");
        temp.append('"').append(AgentPropertyAdaptor.FK_AGENT_ID).append('"').append(" INTEGER, ");
        temp.append('"').append(AgentPropertyAdaptor.FK_CUSTOM_PROPERTY_ID).append('"').append(" INTEGER);");

        return temp.toString();

    }
}
