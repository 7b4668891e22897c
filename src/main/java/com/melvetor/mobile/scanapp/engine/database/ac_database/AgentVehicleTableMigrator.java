/*
 * Supplies the create statement for agent_vehicle_table to the inherited schemas map under key 32.
 * Unlike the agent_vehicle_info migrator, it writes table and column names as literals, so any
 * rename of these columns has to be edited in this string directly.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

public class AgentVehicleTableMigrator extends TableMigrator {

    public AgentVehicleTableMigrator(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public final void buildSchemaMap() {
        schemas.put(32, schemaV32());
    }
    
    private String schemaV32() {
        // capacity is DOUBLE and date_capacity_changed is INTEGER, while date_created and
        // date_modified are TEXT.
        String newSchema = "create table agent_vehicle_table (\"_id\" " +
                "INTEGER PRIMARY KEY  UNIQUE , \"entity_state\" INTEGER, \"capacity\" " +
                "DOUBLE, \"date_capacity_changed\" INTEGER, \"deleted\" INTEGER, \"date_created\" " +
                "TEXT, \"date_modified\" TEXT, \"vehicle_id\" INTEGER);";
        
        return newSchema;
    }

}
