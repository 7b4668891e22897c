/*
 * Stores notification alert records in the notification_alert SQLite table and reads them back as
 * NotificationAlert objects. The static onCreate and onUpgrade hooks build the table or pass
 * schema changes to NotificationAlertTableMigrator. Each instance method first calls getWritableDB
 * or getReadableDB, then uses the inherited db field to run one statement inside its own
 * transaction. Exceptions are caught and printed or logged rather than thrown, so on failure
 * callers get 0, an alert with unset fields, or an empty list.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.NotificationAlert;
import com.melvetor.mobile.scanapp.engine.util.Logger;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Calendar;

public class NotificationAlertAdaptor extends BaseTableAdapter {

    public static final String KEY_ID = "_id";
    public static final String KEY_LAST_UPDATE = "last_update";
    /**
     * Holds the epoch milliseconds that add writes and that cleanUpOldData compares against its
     * cutoff.
     */
    public static final String KEY_DATE_SAVED = "date_saved";
    /**
     * A value of 0 is what getAllNew selects on.
     */
    public static final String KEY_RETRY_COUNT = "retry_count";
    public static final String FK_ACTION_CENTER_ID = "action_center_id";
    public static final String TABLE_NAME = "notification_alert";


    public NotificationAlertAdaptor(Context context) {
        super(context);
    }

    /**
     * Hands the version range to NotificationAlertTableMigrator. Its schema map has a single
     * entry, version 35, which is a create table if not exists statement with the same five
     * columns as onCreate. Which entries run for a given range is decided by
     * TableMigrator.doMigration.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        NotificationAlertTableMigrator migrator = new NotificationAlertTableMigrator(db);
        migrator.doMigration(oldVersion, newVersion);
    }

    /**
     * Creates the table inside a transaction. If execSQL throws, the stack trace is printed and
     * the transaction ends without being marked successful, so it rolls back.
     */
    public static void onCreate(SQLiteDatabase db) {

        try {
            db.beginTransaction();

            //Create Table
            String table_creation_sql = "create table " + NotificationAlertAdaptor.TABLE_NAME + " (" +
                                    '\"' + KEY_ID + '\"' + " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE  , " +
                                    '\"' + KEY_LAST_UPDATE + '\"' + " TEXT, " +
                                    '\"' + KEY_DATE_SAVED + '\"' + " TEXT, " +
                                    '\"' + KEY_RETRY_COUNT +  '\"' + " INTEGER, " +
                                    '\"' + FK_ACTION_CENTER_ID + '\"' + " INTEGER);";

            // The parameter is declared SQLiteDatabase, so this test is true for any non-null
            // handle and the statement goes through SQLiteInstrumentation.execSQL.
            if(!(db instanceof  SQLiteDatabase)){
                db.execSQL(table_creation_sql);
            }else{
                SQLiteInstrumentation.execSQL(db, table_creation_sql);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Log tag that cleanUpOldData passes to Logger.
     */
    private static final String TAG = "NotificationLogAdaptor";

    /**
     * Add a NotificationAlert to the database
     *
     * @param notificationAlert
     */
    public long add(NotificationAlert notificationAlert) {
        // On success this becomes the row id that replace returns. It stays 0 if an exception is
        // thrown before replace returns.
        long returnID = 0;
        try {
            // This must run before any use of db, because db is the field that these calls
            // prepare.
            getWritableDB();
            db.beginTransaction();

            // _id is left out, so AUTOINCREMENT assigns a new id and replace always adds a new
            // row. date_saved is set to the current time in epoch milliseconds.
            ContentValues values = new ContentValues();
            values.put(KEY_DATE_SAVED, System.currentTimeMillis());
            // The retry count and last-update value come from the caller's entity, while
            // date_saved comes from the clock.
            values.put(KEY_RETRY_COUNT, notificationAlert.get_retryCount());
            values.put(KEY_LAST_UPDATE, notificationAlert.get_lastUpdate());
            values.put(FK_ACTION_CENTER_ID, notificationAlert.get_fkActionCenterId());

            if(!(db instanceof SQLiteDatabase)){
                returnID = db.replace(TABLE_NAME, null, values);
            }else{
                returnID = SQLiteInstrumentation.replace(db, TABLE_NAME, null, values);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return returnID;
    }

    /**
     * Remove old notification alerts
     * @param daysBack
     */
    public void cleanUpOldData(int daysBack) {
        // The cutoff is the current time minus daysBack calendar days. With daysBack = 7 it is one
        // week ago in epoch milliseconds; 0 gives the current moment.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -daysBack);
        try {
            getWritableDB();
            db.beginTransaction();

            if(!(db instanceof SQLiteDatabase)){
                // The cutoff is bound as a string argument, and every row whose date_saved is at
                // or before it is removed.
                db.delete(TABLE_NAME,  KEY_DATE_SAVED + "<=?", new String[] { String.valueOf(cal.getTimeInMillis()) });
            }else{
                SQLiteInstrumentation.delete(db, TABLE_NAME,  KEY_DATE_SAVED + "<=?", new String[] { String.valueOf(cal.getTimeInMillis()) });
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Unlike the other methods, this one reports failure through Logger, including the
            // cutoff value and the exception message.
            Logger.LogError(TAG, "Error cleaning up barcodeLogs older then " + String.valueOf(cal.getTimeInMillis()));
            Logger.LogError(TAG, "Exception:" + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Get a specific NotificationAlert based on the Alert ID
     *
     * @param idRequested
     * @return NotificationAlert
     */
    public NotificationAlert get(long idRequested) {
        // This object is returned untouched when no row matches or when the query fails, so
        // callers never get null and must check its fields instead.
        NotificationAlert notificationAlert = new NotificationAlert();
        Cursor cursor = null;
        try {
            getReadableDB();
            db.beginTransaction();
            // The long id is concatenated straight into the clause. For example, 12 gives _id=12.
            String where = KEY_ID + "=" + String.valueOf(idRequested);

            String[] columns = {
                    KEY_ID,
                    KEY_LAST_UPDATE,
                    KEY_DATE_SAVED,
                    KEY_RETRY_COUNT,
                    FK_ACTION_CENTER_ID
            };

            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query(TABLE_NAME, columns, where, null, null, null,
                        null);
            }else{
                cursor = SQLiteInstrumentation.query(db, TABLE_NAME, columns, where, null, null,
                        null, null);
            }

            if (cursor != null) {
                // On an empty cursor moveToFirst leaves isAfterLast true, so a missing id skips
                // the copy below.
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    notificationAlert.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
                    // last_update is read with getLong, so it is expected to hold a number.
                    notificationAlert.set_lastUpdate(cursor.getLong(cursor.getColumnIndex(KEY_LAST_UPDATE)));
                    notificationAlert.set_dateSaved(cursor.getLong(cursor.getColumnIndex(KEY_DATE_SAVED)));
                    notificationAlert.set_retryCount(cursor.getInt(cursor.getColumnIndex(KEY_RETRY_COUNT)));
                    notificationAlert.set_fkActionCenterId(cursor.getLong(cursor.getColumnIndex(FK_ACTION_CENTER_ID)));
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the transaction ends. A null cursor, from an early
            // exception, is skipped.
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }

        return notificationAlert;
    }

    /**
     * Get all the NotificationAlerts from the internal database
     *
     * @return ArrayList<NotificationAlert>
     */
    public ArrayList<NotificationAlert> getAll() {
        // Stays empty when the table has no rows or when the query throws.
        ArrayList<NotificationAlert> notificationAlerts = new ArrayList<NotificationAlert>();
        Cursor cursor = null;
        try {
            getReadableDB();
            db.beginTransaction();

            String[] columns = {
                    KEY_ID,
                    KEY_LAST_UPDATE,
                    KEY_DATE_SAVED,
                    KEY_RETRY_COUNT,
                    FK_ACTION_CENTER_ID
            };

            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query(TABLE_NAME, columns, null, null,
                    null, null, null);
            }else{
                cursor = SQLiteInstrumentation.query(db, TABLE_NAME, columns, null, null,
                        null, null, null);
            }

            if (cursor != null) {
                cursor.moveToFirst();
                // Walks every row in cursor order and builds a fresh NotificationAlert for each,
                // using the same column mapping as get.
                while (!cursor.isAfterLast()) {
                    NotificationAlert notificationAlert = new NotificationAlert();
                    notificationAlert.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
                    notificationAlert.set_lastUpdate(cursor.getLong(cursor.getColumnIndex(KEY_LAST_UPDATE)));
                    notificationAlert.set_dateSaved(cursor.getLong(cursor.getColumnIndex(KEY_DATE_SAVED)));
                    notificationAlert.set_retryCount(cursor.getInt(cursor.getColumnIndex(KEY_RETRY_COUNT)));
                    notificationAlert.set_fkActionCenterId(cursor.getLong(cursor.getColumnIndex(FK_ACTION_CENTER_ID)));
                    notificationAlerts.add(notificationAlert);
                    cursor.moveToNext();
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Here the transaction ends before the cursor is closed, the reverse of the order in
            // get.
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return notificationAlerts;
    }

    /**
     * Retrieve ALL the NotificationAlerts from the internal database whose retry count is zero
     *
     * @return
     */
    public ArrayList<NotificationAlert> getAllNew() {
        ArrayList<NotificationAlert> notificationAlerts = new ArrayList<NotificationAlert>();
        Cursor cursor = null;
        try {
            getReadableDB();
            db.beginTransaction();
            // Rows whose retry_count is NULL do not satisfy = 0 in SQL, so they are excluded along
            // with every nonzero count.
            String where = KEY_RETRY_COUNT + " = 0";
            String[] columns = {
                    KEY_ID,
                    KEY_LAST_UPDATE,
                    KEY_DATE_SAVED,
                    KEY_RETRY_COUNT,
                    FK_ACTION_CENTER_ID
            };

            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query(TABLE_NAME, columns, where, null, null, null,
                        null);
            }else{
                cursor = SQLiteInstrumentation.query(db, TABLE_NAME, columns, where, null, null,
                        null, null);
            }

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    NotificationAlert notificationAlert = new NotificationAlert();
                    notificationAlert.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
                    notificationAlert.set_lastUpdate(cursor.getLong(cursor.getColumnIndex(KEY_LAST_UPDATE)));
                    notificationAlert.set_dateSaved(cursor.getLong(cursor.getColumnIndex(KEY_DATE_SAVED)));
                    notificationAlert.set_retryCount(cursor.getInt(cursor.getColumnIndex(KEY_RETRY_COUNT)));
                    notificationAlert.set_fkActionCenterId(cursor.getLong(cursor.getColumnIndex(FK_ACTION_CENTER_ID)));
                    notificationAlerts.add(notificationAlert);
                    cursor.moveToNext();
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return notificationAlerts;
    }

    /**
     * Remove a specific NotificationAlert from the internal database
     *
     * @param idDelete
     */
    public void delete(long idDelete) {
        try {
            getWritableDB();
            db.beginTransaction();
            // The id is wrapped in double quotes. For example, 42 gives the clause _id="42".
            String where = KEY_ID + "=\"" + idDelete + "\"";

            if(!(db instanceof SQLiteDatabase)){
                // If no row matches, nothing is deleted and no error is raised.
                db.delete(TABLE_NAME, where, null);
            }else{
                SQLiteInstrumentation.delete(db, TABLE_NAME, where, null);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Delete all NotificationAlerts
     */
    public void deleteAll() {
        try {
            getWritableDB();
            db.beginTransaction();

            if(!(db instanceof SQLiteDatabase)){
                // A null where clause removes every row but leaves the table in place.
                db.delete(TABLE_NAME, null, null);
            }else{
                SQLiteInstrumentation.delete(db, TABLE_NAME, null, null);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
