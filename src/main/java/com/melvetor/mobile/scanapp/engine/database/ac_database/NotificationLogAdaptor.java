/*
 * Persists notification log entries in the notification_log SQLite table and maps them back to
 * NotificationLog objects. The static onCreate builds the table, and onUpgrade hands version
 * changes to NotificationLogTableMigrator. Each instance method calls getWritableDB or
 * getReadableDB first, then runs a single statement on the inherited db field inside its own
 * transaction. Errors are caught and printed or logged, so callers receive 0, an unfilled object
 * or an empty list instead of an exception. Unlike the alert table, row ids here come from the
 * caller.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.NotificationLog;
import com.melvetor.mobile.scanapp.engine.util.Logger;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Calendar;

public class NotificationLogAdaptor extends BaseTableAdapter {

    /**
     * Filled from the caller's NotificationLog in add rather than generated by the table.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_ENTITY_NAME = "entity_name";
    public static final String KEY_ENTITY_ID = "entity_id";
    /**
     * cleanUpOldData compares this against its day-based cutoff in epoch milliseconds.
     */
    public static final String KEY_DATE_MODIFIED = "date_modified";
    /**
     * Rows where this is 0 are the ones getAllNew returns.
     */
    public static final String KEY_RETRY_COUNT = "retry_count";
    public static final String FK_ACTION_CENTER_ID = "action_center_id";
    public static final String TABLE_NAME = "notification_log";


    public NotificationLogAdaptor(Context context) {
        super(context);
    }

    /**
     * Delegates the whole old-to-new version step to NotificationLogTableMigrator.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        NotificationLogTableMigrator migrator = new NotificationLogTableMigrator(db);
        migrator.doMigration(oldVersion, newVersion);
    }

    /**
     * Builds the table in a transaction. Unlike notification_alert, the _id column has no
     * AUTOINCREMENT. A thrown exception is printed and the transaction rolls back.
     */
    public static void onCreate(SQLiteDatabase db) {

        try {
            db.beginTransaction();

            //Create Table
            String table_creation_sql = "create table " + TABLE_NAME + " (" +
                    '\"' + KEY_ID + '\"' + " INTEGER PRIMARY KEY NOT NULL  UNIQUE  , " +
                    '\"' + KEY_ENTITY_NAME + '\"' + " TEXT, " +
                    '\"' + KEY_ENTITY_ID + '\"' + " INTEGER, " +
                    '\"' + KEY_DATE_MODIFIED + '\"' + " TEXT, " +
                    '\"' + KEY_RETRY_COUNT +  '\"' + " INTEGER, " +
                    '\"' + FK_ACTION_CENTER_ID + '\"' + " INTEGER);";

            // The parameter's declared type makes this test true for any non-null handle, so
            // execution goes through SQLiteInstrumentation.execSQL.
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
     * Tag used for the Logger calls in cleanUpOldData.
     */
    private static final String TAG = "NotificationLogAdaptor";

    /**
     * Add a NotificationLog to the database
     *
     * @param notificationlog
     */
    public long add(NotificationLog notificationlog) {
        // Holds the id that replace reports on success, or stays 0 if an exception is thrown
        // first.
        long returnID = 0;
        try {
            getWritableDB();
            db.beginTransaction();

            ContentValues values = new ContentValues();
            // The caller's id is written explicitly. Because _id is the primary key, adding a log
            // whose id already exists replaces that row instead of creating a second one.
            values.put(KEY_ID, notificationlog.get_id());
            values.put(KEY_ENTITY_NAME, notificationlog.get_entityName());
            values.put(KEY_ENTITY_ID, notificationlog.get_entityId());
            values.put(KEY_DATE_MODIFIED, notificationlog.get_dateModified());
            values.put(KEY_RETRY_COUNT, notificationlog.get_retryCount());
            values.put(FK_ACTION_CENTER_ID, notificationlog.get_fkActionCenterId());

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
     * Remove old notification logs
     * @param daysBack
     */
    public void cleanUpOldData(int daysBack) {
        // For daysBack = 30 the cutoff is thirty calendar days before the current time, expressed
        // in epoch milliseconds.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -daysBack);
        try {
            getWritableDB();
            db.beginTransaction();

            if(!(db instanceof SQLiteDatabase)){
                // Removes each row whose date_modified is at or before the cutoff. Note that
                // date_modified holds whatever value the caller supplied in add, not a time
                // stamped by this class.
                db.delete(TABLE_NAME,  KEY_DATE_MODIFIED + "<=?", new String[] { String.valueOf(cal.getTimeInMillis()) });
            }else{
                SQLiteInstrumentation.delete(db, TABLE_NAME,  KEY_DATE_MODIFIED + "<=?", new String[] { String.valueOf(cal.getTimeInMillis()) });
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Failure is reported through Logger with the cutoff value, and the transaction is
            // left unmarked so it rolls back.
            Logger.LogError(TAG, "Error cleaning up barcodeLogs older then " + String.valueOf(cal.getTimeInMillis()));
            Logger.LogError(TAG, "Exception:" + e.getMessage());
        } finally {
             db.endTransaction();
        }
    }

    /**
     * Get all the NotificationLogs from the internal database
     *
     * @return ArrayList<NotificationLog>
     */
    public ArrayList<NotificationLog> getAll() {
        // Returned empty if the table has no rows or the query throws.
        ArrayList<NotificationLog> notificationLogs = new ArrayList<NotificationLog>();
        Cursor cursor = null;
        try {
            getReadableDB();
            db.beginTransaction();

            String[] columns = {KEY_ID, KEY_ENTITY_NAME, KEY_ENTITY_ID, KEY_DATE_MODIFIED, KEY_RETRY_COUNT, FK_ACTION_CENTER_ID};

            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query(TABLE_NAME, columns, null, null,
                        null, null, null);
            }else{
                cursor = SQLiteInstrumentation.query(db, TABLE_NAME, columns, null, null,
                        null, null, null);
            }


            if (cursor != null) {
                cursor.moveToFirst();
                // An empty cursor is after-last right after moveToFirst, so the loop body never
                // runs and the list stays empty.
                while (!cursor.isAfterLast()) {
                    NotificationLog notificationLog = new NotificationLog();
                    notificationLog.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
                    // entity_name is the only column read as a string. The others are read as long
                    // or int.
                    notificationLog.set_entityName(cursor.getString(cursor.getColumnIndex(KEY_ENTITY_NAME)));
                    notificationLog.set_entityId(cursor.getLong(cursor.getColumnIndex(KEY_ENTITY_ID)));
                    notificationLog.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
                    notificationLog.set_retryCount(cursor.getInt(cursor.getColumnIndex(KEY_RETRY_COUNT)));
                    notificationLog.set_fkActionCenterId(cursor.getLong(cursor.getColumnIndex(FK_ACTION_CENTER_ID)));
                    notificationLogs.add(notificationLog);
                    cursor.moveToNext();
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The transaction ends before the cursor is closed. The null check covers an exception
            // thrown before the query.
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }

        return notificationLogs;
    }

    /**
     * Returns only logs whose retry_count is exactly 0, using the same row-to-object mapping as
     * getAll. Rows with a NULL retry count do not match.
     */
    public ArrayList<NotificationLog> getAllNew() {
        ArrayList<NotificationLog> notificationLogs = new ArrayList<NotificationLog>();
        Cursor cursor = null;
        try {
            getReadableDB();
            db.beginTransaction();
            String[] columns = {
                    KEY_ID,
                    KEY_ENTITY_NAME,
                    KEY_ENTITY_ID,
                    KEY_DATE_MODIFIED,
                    KEY_RETRY_COUNT,
                    FK_ACTION_CENTER_ID
            };
            String where = KEY_RETRY_COUNT + " = 0";

            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query(TABLE_NAME, columns, where, null, null, null,
                        null);
            }else{
                 cursor = SQLiteInstrumentation.query(db, TABLE_NAME, columns, where, null, null, null,
                        null);
            }

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    NotificationLog notificationLog = new NotificationLog();
                    notificationLog.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
                    notificationLog.set_entityName(cursor.getString(cursor.getColumnIndex(KEY_ENTITY_NAME)));
                    notificationLog.set_entityId(cursor.getLong(cursor.getColumnIndex(KEY_ENTITY_ID)));
                    notificationLog.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
                    notificationLog.set_retryCount(cursor.getInt(cursor.getColumnIndex(KEY_RETRY_COUNT)));
                    notificationLog.set_fkActionCenterId(cursor.getLong(cursor.getColumnIndex(FK_ACTION_CENTER_ID)));
                    notificationLogs.add(notificationLog);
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
        return notificationLogs;
    }

    /**
     * Get a specific NotificationLog based on the log ID
     *
     * @param logID
     * @return NotificationLog
     */
    public NotificationLog get(long logID) {
        // Given back with unset fields when no row has the requested id or the query fails, so
        // null is never returned.
        NotificationLog notificationLog = new NotificationLog();
        Cursor cursor = null;
        try {
            getReadableDB();
            db.beginTransaction();
            // The numeric id goes directly into the clause. For example, 7 gives _id=7.
            String where = KEY_ID + "=" + String.valueOf(logID);
            String[] columns = {
                    KEY_ID,
                    KEY_ENTITY_NAME,
                    KEY_ENTITY_ID,
                    KEY_DATE_MODIFIED,
                    KEY_RETRY_COUNT,
                    FK_ACTION_CENTER_ID
            };

            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query(TABLE_NAME, columns, where, null, null, null,
                        null);
            }else{
                 cursor = SQLiteInstrumentation.query(db, TABLE_NAME, columns, where, null, null, null,
                        null);
            }

            if (cursor != null) {
                cursor.moveToFirst();
                // Copies at most the first matching row. Since _id is unique, at most one row can
                // match.
                if (!cursor.isAfterLast()) {
                    notificationLog.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
                    notificationLog.set_entityName(cursor.getString(cursor.getColumnIndex(KEY_ENTITY_NAME)));
                    notificationLog.set_entityId(cursor.getLong(cursor.getColumnIndex(KEY_ENTITY_ID)));
                    notificationLog.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
                    notificationLog.set_retryCount(cursor.getInt(cursor.getColumnIndex(KEY_RETRY_COUNT)));
                    notificationLog.set_fkActionCenterId(cursor.getLong(cursor.getColumnIndex(FK_ACTION_CENTER_ID)));
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Here the cursor is closed before the transaction ends, the reverse of the order in
            // getAll.
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }

        return notificationLog;
    }

    /**
     * Delete a NotificationLog from the database
     *
     * @param idDelete
     */
    public void delete(long idDelete) {
        try {
            getWritableDB();
            db.beginTransaction();
            // The id is quoted in the clause. For example, 42 becomes _id="42".
            String where = KEY_ID + "=\"" + idDelete + "\"";

            if(!(db instanceof SQLiteDatabase)){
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
     * Delete all NotificationLogs
     */
    public void deleteAll() {
        try {
            getWritableDB();
            db.beginTransaction();
            if(!(db instanceof SQLiteDatabase)){
                // Passing no where clause deletes every log row while keeping the table.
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
