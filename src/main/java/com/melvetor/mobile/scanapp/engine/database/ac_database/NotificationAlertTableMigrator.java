package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.TableMigrator;

/**
 * Class used for migrating the notification_alert DB table to the required schema by the version of the running product
 *
 * Method schemaV35() = schema for DB version 35
 */

public class NotificationAlertTableMigrator extends TableMigrator {

    public NotificationAlertTableMigrator(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Keyed by database version. Version 35 is the only entry, so its SQL must stay in step with
     * NotificationAlertAdaptor.onCreate.
     */
    @Override
    public final void buildSchemaMap() {
        schemas.put(35, schemaV35());
    }

    private String schemaV35(){
        // "if not exists" makes this a no-op when the table is present, so running it again
        // neither fails nor drops rows.
        String sqlCreate= "create table if not exists "+NotificationAlertAdaptor.TABLE_NAME+" ("+
                '\"'+NotificationAlertAdaptor.KEY_ID+'\"' +" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE  , "+
                '\"'+NotificationAlertAdaptor.KEY_LAST_UPDATE+'\"' +" TEXT, "+
                '\"'+NotificationAlertAdaptor.KEY_DATE_SAVED+'\"' +" TEXT, "+
                '\"'+NotificationAlertAdaptor.KEY_RETRY_COUNT+'\"' +" INTEGER, "+
                '\"'+NotificationAlertAdaptor.FK_ACTION_CENTER_ID+'\"' +" INTEGER);";

        return sqlCreate;
    }


}
