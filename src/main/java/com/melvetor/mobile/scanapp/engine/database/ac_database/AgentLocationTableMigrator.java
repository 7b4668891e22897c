package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

/**
 * Performs table agent_location level changes
 *
 */
public class AgentLocationTableMigrator extends TableMigrator {

    public AgentLocationTableMigrator(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public final void buildSchemaMap(){
        // The key is the schema version the SQL belongs to. Key 32 holds the create statement for
        // the table.
        schemas.put(32, schemaV32());// initial structure of agent_location_new_table table
        // Key 42 holds the statement that drops the agent_location table.
        schemas.put(42, schemaV43());// remove table agent_location
    }

    /**
     * Creates agent_location_new_table table
     * @return
     * SQL string for table creation
     */
    private String schemaV32() {
    	// Unlike AgentLocationAdaptor.onCreate, this _id has no AUTOINCREMENT.
    	String SCHEMA_V32 =
    			"create table " + AgentLocationAdaptor.TABLE_NAME + " (" +
                		"\"" + AgentLocationAdaptor.KEY_ID + "\" INTEGER PRIMARY KEY  UNIQUE , " +
        				"\"" + AgentLocationAdaptor.KEY_LATITUDE + "\" DOUBLE, " +
        				"\"" + AgentLocationAdaptor.KEY_LONGITUDE + "\" DOUBLE, " +
        				"\"" + AgentLocationAdaptor.KEY_SPEED + "\" DOUBLE, " +
        				"\"" + AgentLocationAdaptor.KEY_DIRECTION + "\" DOUBLE, " +
        				"\"" + AgentLocationAdaptor.KEY_ACCURACY + "\" DOUBLE, " +
        				
        				"\"" + AgentLocationAdaptor.KEY_DELETED + "\" INTEGER, " +
        				
        				"\"" + AgentLocationAdaptor.KEY_DATE_CREATED + "\" TEXT, " +
        				"\"" + AgentLocationAdaptor.KEY_DATE_MODIFIED + "\" TEXT" +
    				");";
    	
    	return SCHEMA_V32;
    }

    /**
     * Drops the old table in this new version
     * @return query string to drop table
     */
    private String schemaV43() {
        String SCHEMA_V43 =
                "DROP TABLE agent_location;";
        return SCHEMA_V43;
    }

}
