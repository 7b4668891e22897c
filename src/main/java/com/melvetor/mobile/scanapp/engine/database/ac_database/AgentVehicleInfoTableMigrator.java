/*
 * Supplies the migration schema for the agent_vehicle_info table by putting its create statement
 * into the inherited schemas map under key 32. The statement is built from the
 * AgentVehicleInfoAdaptor column constants, so it matches the statement that
 * AgentVehicleInfoAdaptor.onCreate runs.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

public class AgentVehicleInfoTableMigrator extends TableMigrator {

    public AgentVehicleInfoTableMigrator(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public final void buildSchemaMap() {
        schemas.put(32, schemaV32());
    }
    
    /**
     * The column types must stay in step with onCreate: dates are TEXT, while ids, state and the
     * deleted flag are INTEGER.
     */
    private String schemaV32() {
        String newSchema = "create table " + AgentVehicleInfoAdaptor.TABLE_NAME
                + " (\"" + AgentVehicleInfoAdaptor.KEY_ID + "\" INTEGER PRIMARY KEY  UNIQUE , \"" 
                + AgentVehicleInfoAdaptor.KEY_ENTITY_STATE + "\" INTEGER, \"" 
                + AgentVehicleInfoAdaptor.KEY_DELETED + "\" INTEGER, \"" 
                + AgentVehicleInfoAdaptor.KEY_DATE_CREATED + "\" TEXT, \"" 
                + AgentVehicleInfoAdaptor.KEY_DATE_MODIFIED	+"\" TEXT, \"" 
                + AgentVehicleInfoAdaptor.FK_AGENT_VEHICLE_ID + "\" INTEGER, \"" 
                + AgentVehicleInfoAdaptor.FK_VEHICLE_INFO_ID + "\" INTEGER);";
        
        return newSchema;
    }

}
