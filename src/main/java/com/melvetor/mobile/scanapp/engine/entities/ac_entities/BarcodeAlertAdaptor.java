/*
 * Stores and reads barcode alert settings in the barcode_alert SQLite table, converting each row
 * to and from a BarcodeAlert object. onCreate and onUpgrade are static and receive a database
 * directly. The instance methods first open a connection through the inherited getWritableDB or
 * getReadableDB, which set the inherited db field that later calls use. Each instance method wraps
 * its work in a transaction that is marked successful only when no exception occurs, so a failure
 * rolls the work back. Exceptions are printed and swallowed, so the caller gets a default return
 * value instead of an error.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;

import java.util.ArrayList;

/**
 * The Table Adaptor Class for the table BarcodeAlert
 **/

public class BarcodeAlertAdaptor extends BaseTableAdapter
{

    /**
     * These column names are used in three places: the create statement, the ContentValues keys in
     * add, and the query projections. BarcodeAlertTableMigrator spells the same names as literals,
     * so renaming one here means editing that schema string too.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_VIBRATE = "vibrate";
    public static final String KEY_PLAY_SOUND = "play_sound";
    public static final String KEY_DISPLAY_MESSAGE = "display_message";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_ACTION = "action";
    public static final String KEY_DELETED = "deleted";
    public static final String KEY_DATE_CREATED = "date_created";
    public static final String KEY_DATE_MODIFIED = "date_modified";
    public static final String FK_ACTION_CENTER_ID = "action_center_id";

    public static final String TABLE_NAME = "barcode_alert";

    public BarcodeAlertAdaptor(Context context)
    {
        super(context);
    }

    /**
     * Passes the old and new version numbers unchanged to BarcodeAlertTableMigrator. The
     * migrator's schema map, which holds only a version 32 entry, decides what gets rebuilt.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        BarcodeAlertTableMigrator migrator = new BarcodeAlertTableMigrator(db);
        migrator.doMigration(oldVersion, newVersion);
    }

    public static void onCreate(SQLiteDatabase db)
    {
        try
        {
            // The create runs in its own transaction. If execSQL throws, setTransactionSuccessful
            // is skipped and endTransaction in finally rolls the create back. The error is only
            // printed, so the caller is not told that the create failed.
            db.beginTransaction();
            db.execSQL("create table " + TABLE_NAME + " (\"" + KEY_ID + "\" INTEGER PRIMARY KEY  UNIQUE , \"" + KEY_VIBRATE + "\" INTEGER, \"" + KEY_PLAY_SOUND + "\" INTEGER, \"" + KEY_DISPLAY_MESSAGE + "\" INTEGER, \"" + KEY_MESSAGE + "\" TEXT, \"" + KEY_ACTION + "\" INTEGER, \"" + KEY_DELETED + "\" INTEGER, \"" + KEY_DATE_CREATED + "\" TEXT, \"" + KEY_DATE_MODIFIED + "\" TEXT, \"" + FK_ACTION_CENTER_ID + "\" INTEGER);");
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * Writes the alert as one row using replace, so a row whose _id already exists is deleted and
     * re-inserted instead of raising a conflict. Returns the row id from replace, or -1 if replace
     * reports an error. Returns 0 if an exception is thrown before replace returns.
     */
    public long add(BarcodeAlert barcodeAlert)
    {
        long result = 0;
        try
        {
            getWritableDB();
            db.beginTransaction();
            ContentValues value = new ContentValues();
            // The object's own id is written into the primary key column, so the stored _id comes
            // from the caller and is not assigned by SQLite.
            value.put(KEY_ID, barcodeAlert.get_id());
            // SQLite stores these booleans as 1 or 0, which is why the read methods convert them
            // back with == 1.
            value.put(KEY_VIBRATE, barcodeAlert.is_vibrate());
            value.put(KEY_PLAY_SOUND, barcodeAlert.is_playSound());
            value.put(KEY_DISPLAY_MESSAGE, barcodeAlert.is_displayMessage());
            value.put(KEY_MESSAGE, barcodeAlert.get_message());
            value.put(KEY_ACTION, barcodeAlert.get_action());
            value.put(KEY_DELETED, barcodeAlert.is_deleted());
            value.put(KEY_DATE_CREATED, barcodeAlert.get_dateCreated());
            value.put(KEY_DATE_MODIFIED, barcodeAlert.get_dateModified());
            value.put(FK_ACTION_CENTER_ID, barcodeAlert.get_fkActionCenterId());
            result = db.replace(TABLE_NAME, null, value);
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
        }
        return result;
    }

    /**
     * The query has no where clause, so this reads every row, including rows whose deleted flag is
     * set. An empty table gives an empty list. An error part way through returns only the alerts
     * built before it.
     */
    public ArrayList<BarcodeAlert> getAll()
    {
        Cursor c = null;
        ArrayList<BarcodeAlert> result = new ArrayList<BarcodeAlert>();
        try
        {
            getReadableDB();
            db.beginTransaction();
            // Columns are looked up by name with getColumnIndex below, so this projection's order
            // does not have to match the table's column order.
            c = db.query(TABLE_NAME, new String[]{KEY_ID, KEY_VIBRATE, KEY_PLAY_SOUND, KEY_DISPLAY_MESSAGE, KEY_ACTION, KEY_MESSAGE, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_ACTION_CENTER_ID}, null, null, null, null, null);
            if (c != null)
            {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
                {
                    BarcodeAlert barcodeAlert = new BarcodeAlert();
                    barcodeAlert.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
                    barcodeAlert.set_vibrate(c.getInt(c.getColumnIndex(KEY_VIBRATE)) == 1);
                    barcodeAlert.set_playSound(c.getInt(c.getColumnIndex(KEY_PLAY_SOUND)) == 1);
                    barcodeAlert.set_displayMessage(c.getInt(c.getColumnIndex(KEY_DISPLAY_MESSAGE)) == 1);
                    barcodeAlert.set_action(c.getInt(c.getColumnIndex(KEY_ACTION)));
                    barcodeAlert.set_message(c.getString(c.getColumnIndex(KEY_MESSAGE)));
                    barcodeAlert.set_deleted(c.getInt(c.getColumnIndex(KEY_DELETED)) == 1);
                    barcodeAlert.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
                    barcodeAlert.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));
                    barcodeAlert.set_fkActionCenterId(c.getLong(c.getColumnIndex(FK_ACTION_CENTER_ID)));
                    result.add(barcodeAlert);
                }
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
            if (c != null)
            {
                c.close();
            }
        }
        return result;
    }

    /**
     * Looks up one row by primary key. If no row matches or an error occurs, the result is the
     * unfilled BarcodeAlert created at the start, not null. Callers must inspect its fields to
     * tell a miss from a hit.
     */
    public BarcodeAlert get(long id)
    {
        Cursor c = null;
        BarcodeAlert result = new BarcodeAlert();
        try
        {
            getReadableDB();
            db.beginTransaction();
            // The id is a long, so concatenating it yields a bare number, for example _id=42.
            String whereClause = KEY_ID + "=" + String.valueOf(id);
            c = db.query(TABLE_NAME, new String[]{KEY_ID, KEY_VIBRATE, KEY_PLAY_SOUND, KEY_DISPLAY_MESSAGE, KEY_ACTION, KEY_MESSAGE, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_ACTION_CENTER_ID}, whereClause, null, null, null, null);
            if (c != null)
            {
                c.moveToFirst();
                // On an empty cursor moveToFirst fails and leaves the cursor after the last row,
                // so this check skips the copy when nothing matched.
                if (!c.isAfterLast())
                {
                    result.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
                    result.set_vibrate(c.getInt(c.getColumnIndex(KEY_VIBRATE)) == 1);
                    result.set_playSound(c.getInt(c.getColumnIndex(KEY_PLAY_SOUND)) == 1);
                    result.set_displayMessage(c.getInt(c.getColumnIndex(KEY_DISPLAY_MESSAGE)) == 1);
                    result.set_action(c.getInt(c.getColumnIndex(KEY_ACTION)));
                    result.set_message(c.getString(c.getColumnIndex(KEY_MESSAGE)));
                    result.set_deleted(c.getInt(c.getColumnIndex(KEY_DELETED)) == 1);
                    result.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
                    result.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));
                    result.set_fkActionCenterId(c.getLong(c.getColumnIndex(FK_ACTION_CENTER_ID)));
                }
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
            db.endTransaction();
        }
        return result;
    }

    /**
     * Works like get but filters on the action center foreign key. If several rows share that id,
     * only the first row the cursor returns is copied and the rest are ignored.
     */
    public BarcodeAlert getByActionCenterId(long id)
    {
        Cursor c = null;
        BarcodeAlert result = new BarcodeAlert();
        try
        {
            getReadableDB();
            db.beginTransaction();
            String whereClause = FK_ACTION_CENTER_ID + "=" + String.valueOf(id);
            c = db.query(TABLE_NAME, new String[]{KEY_ID, KEY_VIBRATE, KEY_PLAY_SOUND, KEY_DISPLAY_MESSAGE, KEY_ACTION, KEY_MESSAGE, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_ACTION_CENTER_ID}, whereClause, null, null, null, null);
            if (c != null)
            {
                c.moveToFirst();
                if (!c.isAfterLast())
                {
                    result.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
                    result.set_vibrate(c.getInt(c.getColumnIndex(KEY_VIBRATE)) == 1);
                    result.set_playSound(c.getInt(c.getColumnIndex(KEY_PLAY_SOUND)) == 1);
                    result.set_displayMessage(c.getInt(c.getColumnIndex(KEY_DISPLAY_MESSAGE)) == 1);
                    result.set_action(c.getInt(c.getColumnIndex(KEY_ACTION)));
                    result.set_message(c.getString(c.getColumnIndex(KEY_MESSAGE)));
                    result.set_deleted(c.getInt(c.getColumnIndex(KEY_DELETED)) == 1);
                    result.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
                    result.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));
                    result.set_fkActionCenterId(c.getLong(c.getColumnIndex(FK_ACTION_CENTER_ID)));
                }
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
            db.endTransaction();
        }
        return result;
    }

    /**
     * Removes the row with the given id; for id 42 the clause reads _id="42". An id with no
     * matching row removes nothing and raises no error.
     */
    public void delete(long id)
    {
        try
        {
            getWritableDB();
            db.beginTransaction();
            String whereClause = KEY_ID + "=\"" + id + "\"";
            db.delete(TABLE_NAME, whereClause, null);
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * Empties the table in one transaction but keeps the table itself. Rows are removed whatever
     * their deleted flag.
     */
    public void deleteAll()
    {
        try
        {
            getWritableDB();
            db.beginTransaction();
            db.delete(TABLE_NAME, null, null);
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
        }
    }
}
