/*
 * Stores and reads operator-to-license link rows in the SQLite table operator_license. The static
 * onCreate builds the table directly, while onUpgrade hands version changes to
 * OperatorLicenseTableAdaptor, whose version 32 statement has the same columns. Instance methods
 * call getWritableDB or getReadableDB and then use the inherited db field. Each method wraps its
 * statement in a transaction and maps a row to or from OperatorLicense field by field. Failures
 * are printed and swallowed, so callers get 0, an empty or partial list, or an unpopulated entity
 * instead of an exception.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.OperatorLicense;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

public class OperatorLicenseAdaptor extends BaseTableAdapter
{
    private static final String TAG = "OperatorLicenseAdaptor";

    public static final String TABLE_NAME = "operator_license";

    /**
     * _id is declared INTEGER PRIMARY KEY, which makes it SQLite's rowid alias, so the row id that
     * add returns is this same value.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_ENTITY_STATE = "entity_state";
    public static final String KEY_VALUE = "value";
    public static final String KEY_DELETED = "deleted";
    public static final String KEY_DATE_CREATED = "date_created";
    public static final String KEY_DATE_MODIFIED = "date_modified";
    /**
     * Both link columns are plain INTEGER columns, and the create statement declares no REFERENCES
     * clause, so the database never checks that the operator or license row exists.
     */
    public static final String FK_OPERATOR_ID = "operator_id";
    public static final String FK_LICENSE_ID = "license_id";

    public OperatorLicenseAdaptor(Context context)
    {
        super(context);
    }

    /**
     * Builds a migrator on the open database handle and passes the version range through
     * unchanged.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        OperatorLicenseTableAdaptor migrator = new OperatorLicenseTableAdaptor(db);
        migrator.doMigration(oldVersion, newVersion);
    }

    /**
     * Runs the create statement in its own transaction. If execSQL throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back, so a failed create leaves
     * no table. The exception is only printed and never reaches the caller.
     */
    public static void onCreate(SQLiteDatabase database)
    {
        try
        {
            database.beginTransaction();
            // The column list must stay in step with schemaV32 in OperatorLicenseTableAdaptor,
            // which is the statement the onUpgrade migrator registers for version 32.
            SQLiteInstrumentation.execSQL(database, "create table " + TABLE_NAME + " (" +
                    "\"" + KEY_ID + "\" INTEGER PRIMARY KEY  UNIQUE , " +
                    "\"" + KEY_ENTITY_STATE + "\" INTEGER, " +
                    "\"" + KEY_VALUE + "\" TEXT, " +
                    "\"" + KEY_DELETED + "\" INTEGER, " +
                    "\"" + KEY_DATE_CREATED + "\" TEXT, " +
                    "\"" + KEY_DATE_MODIFIED + "\" TEXT, " +
                    "\"" + FK_OPERATOR_ID + "\" INTEGER, "+
                    "\"" + FK_LICENSE_ID + "\" INTEGER" + ");");

            database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            database.endTransaction();
        }
    }

    //insert
    public long add(OperatorLicense license)
    {
        // Stays 0 if an exception is thrown before replace runs. Because replace returns -1 on a
        // failed write, both 0 and -1 mean nothing was stored.
        long success = 0;
        try
        {
            this.getWritableDB();
            db.beginTransaction();

            ContentValues initialValues = new ContentValues();
            // The id comes from the entity rather than being generated here, so the caller is
            // responsible for keeping _id values distinct.
            initialValues.put(KEY_ID, license.get_id());
            initialValues.put(KEY_ENTITY_STATE, license.get_entityState());
            initialValues.put(KEY_VALUE, license.get_value());
            initialValues.put(KEY_DELETED, license.is_deleted());
            initialValues.put(KEY_DATE_CREATED, license.get_dateCreated());
            initialValues.put(KEY_DATE_MODIFIED, license.get_dateModified());
            initialValues.put(FK_OPERATOR_ID, license.get_fkOperatorId());
            initialValues.put(FK_LICENSE_ID, license.get_fkLicenseId());

            // replace acts as INSERT OR REPLACE: a row with the same _id is removed and rewritten
            // with these values. For example, calling add twice with id 12 leaves one row and
            // returns 12 both times.
            success = SQLiteInstrumentation.replace(db, TABLE_NAME, null, initialValues);
            // Only reached after replace returns. Without this call, endTransaction would roll the
            // write back.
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
        return success;
    }

    //get all
    public ArrayList<OperatorLicense> getAll()
    {
        Cursor cursor = null;
        ArrayList<OperatorLicense> result = new ArrayList<OperatorLicense>();

        try
        {
            this.getReadableDB();
            db.beginTransaction();
            // No selection, order or limit is given, so every row is returned, including rows
            // flagged deleted, in whatever order SQLite yields them.
            cursor = SQLiteInstrumentation.query(db,
                    TABLE_NAME,
                    new String[]{
                            KEY_ID,
                            KEY_DELETED,
                            KEY_ENTITY_STATE,
                            KEY_VALUE,
                            KEY_DATE_CREATED,
                            KEY_DATE_MODIFIED,
                            FK_OPERATOR_ID,
                            FK_LICENSE_ID
                    },
                    null,
                    null,
                    null,
                    null,
                    null);
            if (cursor != null)
            {
                // On an empty table moveToFirst leaves the cursor past the end, so the loop body
                // never runs and an empty list is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    OperatorLicense licenseAgreement = new OperatorLicense();
                    licenseAgreement.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
                    licenseAgreement.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));
                    licenseAgreement.set_value(cursor.getString(cursor.getColumnIndex(KEY_VALUE)));
                    // Any stored value other than 1 reads as not deleted.
                    licenseAgreement.set_deleted((cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1));
                    licenseAgreement.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
                    licenseAgreement.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
                    licenseAgreement.set_fkOperatorId(cursor.getLong(cursor.getColumnIndex(FK_OPERATOR_ID)));
                    licenseAgreement.set_fkLicenseId(cursor.getLong(cursor.getColumnIndex(FK_LICENSE_ID)));

                    result.add(licenseAgreement);
                    cursor.moveToNext();
                }
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            // An exception in the middle of the loop still returns the rows read before it.
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Uses the same column mapping as getAll but filters on operator_id. For example, operatorId
     * 42 gives the selection operator_id=42, which needs no quoting because the value is a number.
     */
    public ArrayList<OperatorLicense> getAllByOperatorId(long operatorId)
    {
        Cursor cursor = null;
        ArrayList<OperatorLicense> result = new ArrayList<OperatorLicense>();

        try
        {
            this.getReadableDB();
            db.beginTransaction();
            String condition = FK_OPERATOR_ID + "=" + String.valueOf(operatorId);

            cursor = SQLiteInstrumentation.query(db,
                                                 TABLE_NAME,
                                                 new String[]{
                                                         KEY_ID,
                                                         KEY_DELETED,
                                                         KEY_ENTITY_STATE,
                                                         KEY_VALUE,
                                                         KEY_DATE_CREATED,
                                                         KEY_DATE_MODIFIED,
                                                         FK_OPERATOR_ID,
                                                         FK_LICENSE_ID
                                                 },
                                                 condition,
                                                 null,
                                                 null,
                                                 null,
                                                 null);
            if (cursor != null)
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    OperatorLicense licenseAgreement = new OperatorLicense();
                    licenseAgreement.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
                    licenseAgreement.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));
                    licenseAgreement.set_value(cursor.getString(cursor.getColumnIndex(KEY_VALUE)));
                    licenseAgreement.set_deleted((cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1));
                    licenseAgreement.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
                    licenseAgreement.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
                    licenseAgreement.set_fkOperatorId(cursor.getLong(cursor.getColumnIndex(FK_OPERATOR_ID)));
                    licenseAgreement.set_fkLicenseId(cursor.getLong(cursor.getColumnIndex(FK_LICENSE_ID)));

                    result.add(licenseAgreement);
                    cursor.moveToNext();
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
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return result;
    }

    //get one by id
    public OperatorLicense get(long id)
    {
        Cursor cursor = null;
        // When no row has this id, this fresh OperatorLicense is returned with nothing set from
        // the table. The result is never null, so callers must inspect its fields to tell a miss
        // from a hit.
        OperatorLicense result = new OperatorLicense();
        try
        {
            this.getReadableDB();
            db.beginTransaction();
            // For example, id 9 gives the selection _id=9.
            String condition = KEY_ID + "=" + String.valueOf(id);
            cursor = SQLiteInstrumentation.query(db,
                    TABLE_NAME,
                    new String[]{
                            KEY_ID,
                            KEY_DELETED,
                            KEY_ENTITY_STATE,
                            KEY_VALUE,
                            KEY_DATE_CREATED,
                            KEY_DATE_MODIFIED,
                            FK_OPERATOR_ID,
                            FK_LICENSE_ID
                    },
                    condition,
                    null,
                    null,
                    null,
                    null);
            if (cursor != null)
            {
                cursor.moveToFirst();
                // Only the first row is read; because _id is the primary key, at most one row can
                // match.
                if (!cursor.isAfterLast())
                {
                    result.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
                    result.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));
                    result.set_value(cursor.getString(cursor.getColumnIndex(KEY_VALUE)));
                    result.set_deleted((cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1));
                    result.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
                    result.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
                    result.set_fkOperatorId(cursor.getLong(cursor.getColumnIndex(FK_OPERATOR_ID)));
                    result.set_fkLicenseId(cursor.getLong(cursor.getColumnIndex(FK_LICENSE_ID)));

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
            // The cursor is closed before the transaction ends, so no cursor stays open past
            // endTransaction.
            if (cursor != null)
            {
                cursor.close();
            }
            db.endTransaction();
        }
        return result;
    }

    /**
     * Looks up the link for one operator and license pair; operatorId 7 and licenseId 3 give
     * operator_id=7 AND license_id=3. The schema has no unique constraint on this pair, so if
     * several rows match only the first one returned is used. When none match, an unpopulated
     * entity comes back, as in get.
     */
    public OperatorLicense getByOperatorAndLicenseId(long operatorId, long licenseId)
    {
        Cursor cursor = null;
        OperatorLicense result = new OperatorLicense();
        try
        {
            this.getReadableDB();
            db.beginTransaction();
            String condition = FK_OPERATOR_ID + "=" + String.valueOf(operatorId)+ " AND "+FK_LICENSE_ID + "=" + String.valueOf(licenseId);
            cursor = SQLiteInstrumentation.query(db,
                    TABLE_NAME,
                    new String[]{
                            KEY_ID,
                            KEY_DELETED,
                            KEY_ENTITY_STATE,
                            KEY_VALUE,
                            KEY_DATE_CREATED,
                            KEY_DATE_MODIFIED,
                            FK_OPERATOR_ID,
                            FK_LICENSE_ID
                    },
                    condition,
                    null,
                    null,
                    null,
                    null);
            if (cursor != null)
            {
                cursor.moveToFirst();
                if (!cursor.isAfterLast())
                {
                    result.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
                    result.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));
                    result.set_value(cursor.getString(cursor.getColumnIndex(KEY_VALUE)));
                    result.set_deleted((cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1));
                    result.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
                    result.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
                    result.set_fkOperatorId(cursor.getLong(cursor.getColumnIndex(FK_OPERATOR_ID)));
                    result.set_fkLicenseId(cursor.getLong(cursor.getColumnIndex(FK_LICENSE_ID)));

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
            if (cursor != null)
            {
                cursor.close();
            }
            db.endTransaction();
        }
        return result;
    }

    //DELETE

    public void delete(long id)
    {
        try
        {
            this.getWritableDB();
            db.beginTransaction();
            // The id is wrapped in double quotes, so id 5 produces the clause _id="5". An id with
            // no matching row deletes nothing and raises no error.
            SQLiteInstrumentation.delete(db, TABLE_NAME, KEY_ID + "=" + "\"" + id + "\"", null);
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

    //DELETE ALL
    public void deleteAll()
    {
        try
        {
            this.getWritableDB();
            db.beginTransaction();
            // A null where clause removes every row but leaves the table in place.
            SQLiteInstrumentation.delete(db, TABLE_NAME, null, null);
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
