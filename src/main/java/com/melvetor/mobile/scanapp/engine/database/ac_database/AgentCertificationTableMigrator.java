/*
 * Supplies the agent_certification schema to the TableMigrator base, which
 * AgentCertificationAdaptor.onUpgrade drives through doMigration.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

public class AgentCertificationTableMigrator extends TableMigrator {

    public AgentCertificationTableMigrator(SQLiteDatabase database) {
        super(database);
    }

    @Override
    public final void buildSchemaMap() {
        // Registers the create statement under version 32 in the inherited schemas map; its SQL
        // matches the statement AgentCertificationAdaptor.onCreate runs.
        schemas.put(32, schemaV32());
    }

    private String schemaV32() {

        String schema = "create table agent_certification (\"_id\" INTEGER PRIMARY KEY  UNIQUE , \"entity_state\" INTEGER, \"value\" TEXT, \"deleted\" INTEGER, \"date_created\" TEXT, \"date_modified\" TEXT, \"agent_id\" INTEGER, \"certification_id\" INTEGER);";
        return schema;
    }

}
