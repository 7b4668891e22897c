package com.melvetor.mobile.scanapp.engine.database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.util.Logger;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds version-to-SQL steps for one table. Each step is one statement, run inside the upgrade's transaction.
 */
public class TableMigrator {
    protected String TAG = "TableMigrator";
    protected Map<Integer, String> schemas = new HashMap<>();
    private SQLiteDatabase db;

    /**
     * buildSchemaMap runs here, before subclass field initializers, so overrides may only use the
     * schemas map and their own SQL.
     */
    public TableMigrator(SQLiteDatabase db){
        this.db = db;
        buildSchemaMap();
    }

    protected void buildSchemaMap(){

    }

    /**
     * Steps run in ascending version order, and only those with oldVersion < version <=
     * newVersion. For example, 5 -> 12 on sub-events runs 6, 7, 12. If oldVersion >= newVersion,
     * nothing runs.
     */
    public void doMigration(int oldVersion, int newVersion) {
        for (int i = oldVersion; i <= newVersion; i++) {
            if (schemas.get(i) != null) {
                int version = i;
                String schema = schemas.get(i);
                if (version > oldVersion && version <= newVersion) {
                    migrateSchema(schema, oldVersion, newVersion, version);
                }
            }
        }
    }

    /**
     * A failing step is logged; SQLite undoes that one statement and the upgrade's transaction goes
     * on, so doMigration carries on with later steps and one failed step does not stop the rest.
     */
    private void migrateSchema(String schema, int oldVersion, int newVersion, int version) {
        try {
            Logger.LogDebug(TAG, "Migrating V" + Integer.toString(oldVersion)
                    + " -> V" + Integer.toString(newVersion) + ". Schema version:"
                    + Integer.toString(version) + ". Schema:" + schema);
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(schema);
            }
            else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase) db, schema);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.LogError(TAG, "Error migrating from version " + Integer.toString(oldVersion)
                    + " to " + Integer.toString(newVersion));
            Logger.LogError(TAG, "Schema:" + schema);
        }
    }
}
