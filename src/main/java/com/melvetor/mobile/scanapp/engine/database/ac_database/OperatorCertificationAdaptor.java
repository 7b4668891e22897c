/*
 * Stores and loads OperatorCertification records in the SQLite table operator_certification, one
 * row per record, each carrying an operator id and a certification id. Static onCreate builds the
 * table on a fresh database, and static onUpgrade hands version changes to
 * OperatorCertificationTableMigrator. The instance methods read and write rows through the db
 * handle inherited from BaseTableAdapter. Each instance method first calls getWritableDB or
 * getReadableDB, then works inside its own transaction, which is marked successful only when no
 * exception is thrown. Exceptions are printed and swallowed, so callers get a default result
 * rather than an error.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.OperatorCertification;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

public class OperatorCertificationAdaptor extends BaseTableAdapter {

    private static final String TAG = "OperatorCertificationAdaptor";

    /**
     * The table and column names are public so the migrator builds its DDL from the same constants
     * that onCreate and the queries here use.
     */
    public static final String TABLE_NAME = "operator_certification";

    public static final String KEY_ID = "_id";
    public static final String KEY_ENTITY_STATE = "entity_state";
    public static final String KEY_VALUE = "value";
    public static final String KEY_DELETED = "deleted";
    public static final String KEY_DATE_CREATED = "date_created";
    public static final String KEY_DATE_MODIFIED = "date_modified";
    /**
     * The two FK_ columns are plain INTEGER columns in the DDL; no foreign key constraint ties
     * them to other tables.
     */
    public static final String FK_OPERATOR_ID = "operator_id";
    public static final String FK_CERTIFICATION_ID = "certification_id";

    public OperatorCertificationAdaptor(Context ctx) {
        super(ctx);
    }

    /**
     * Passes both version numbers to OperatorCertificationTableMigrator, which decides what to run
     * for this table.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new OperatorCertificationTableMigrator(db).doMigration(oldVersion,newVersion);
    }

    public static void onCreate(SQLiteDatabase db) {
        String sql = "";
        try {
            db.beginTransaction();
            // Column names are wrapped in double quotes as SQL identifiers; the finished statement
            // is the same text that OperatorCertificationTableMigrator.schemaV32 builds.
            sql = "create table " + TABLE_NAME + " (";
            sql += '"' + KEY_ID + '"' + " INTEGER PRIMARY KEY  UNIQUE" + " , ";
            sql += '"' + KEY_ENTITY_STATE + '"' + " INTEGER" + ", ";
            sql += '"' + KEY_VALUE + '"' + " TEXT" + ", ";
            sql += '"' + KEY_DELETED + '"' + " INTEGER" + ", ";
            sql += '"' + KEY_DATE_CREATED + '"' + " TEXT" + ", ";
            sql += '"' + KEY_DATE_MODIFIED + '"' + " TEXT" + ", ";
            sql += '"' + FK_OPERATOR_ID + '"' + " INTEGER" + ", ";
            sql += '"' + FK_CERTIFICATION_ID + '"' + " INTEGER" + ");";
            SQLiteInstrumentation.execSQL(db, sql);
            db.setTransactionSuccessful();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes the record with SQLite REPLACE, so a row with the same _id is deleted and the new
     * values are inserted in its place, e.g. adding _id 7 twice leaves one row holding the second
     * values. Returns the row id from replace, -1 if replace reports failure, or 0 if an exception
     * is thrown before replace returns.
     */
    public long add(OperatorCertification objOrtCertification) {
        Long lRetVal = 0l;
        try {
            getWritableDB();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(KEY_ID, objOrtCertification.get_id());
            values.put(KEY_ENTITY_STATE, objOrtCertification.get_entityState());
            values.put(KEY_VALUE, objOrtCertification.get_value());
            // The boolean is stored as 1 or 0, and the read methods turn it back into a boolean by
            // comparing the stored value with 1.
            values.put(KEY_DELETED, objOrtCertification.is_deleted());
            values.put(KEY_DATE_CREATED, objOrtCertification.get_dateCreated());
            values.put(KEY_DATE_MODIFIED, objOrtCertification.get_dateModified());
            values.put(FK_OPERATOR_ID, objOrtCertification.get_fkOperatorId());
            values.put(FK_CERTIFICATION_ID, objOrtCertification.get_fkCertificationId());
            lRetVal = SQLiteInstrumentation.replace(db, TABLE_NAME, null, values);
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return (lRetVal);
    }

    /**
     * Returns every row, including rows whose deleted flag is 1. An empty table gives an empty
     * list, because moveToFirst on an empty cursor leaves isAfterLast true and the loop never
     * runs.
     */
    public ArrayList<OperatorCertification> getAll() {
        ArrayList<OperatorCertification> arrData = new ArrayList<>();
        Cursor mCursor = null ;
        try {
            getReadableDB();
            db.beginTransaction();
            mCursor = SQLiteInstrumentation.query(db, TABLE_NAME, new String[]{KEY_ID, KEY_VALUE, KEY_ENTITY_STATE, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_OPERATOR_ID, FK_CERTIFICATION_ID}, null, null, null, null, null);
            if (mCursor != null) {
                mCursor.moveToFirst();
                while (mCursor.isAfterLast() == false) {
                    OperatorCertification objOC = new OperatorCertification();
                    // Columns are looked up by name through getColumnIndex, so the order of the
                    // projection array does not matter.
                    objOC.set_id(mCursor.getLong(mCursor.getColumnIndex(KEY_ID)));
                    objOC.set_entityState(mCursor.getInt(mCursor.getColumnIndex(KEY_ENTITY_STATE)));
                    objOC.set_value(mCursor.getString(mCursor.getColumnIndex(KEY_VALUE)));
                    objOC.set_deleted((mCursor.getInt(mCursor.getColumnIndex(KEY_DELETED)) == 1));
                    objOC.set_dateCreated(mCursor.getLong(mCursor.getColumnIndex(KEY_DATE_CREATED)));
                    objOC.set_dateModified(mCursor.getLong(mCursor.getColumnIndex(KEY_DATE_MODIFIED)));
                    objOC.set_fkOperatorId(mCursor.getLong(mCursor.getColumnIndex(FK_OPERATOR_ID)));
                    objOC.set_fkCertificationId(mCursor.getLong(mCursor.getColumnIndex(FK_CERTIFICATION_ID)));
                    arrData.add(objOC);
                    mCursor.moveToNext();
                }
            }

            db.setTransactionSuccessful();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            // The cursor is closed in finally so it is released even when reading a row throws.
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return (arrData);
    }

    /**
     * Looks up one row by _id and copies it into a fresh OperatorCertification. When no row
     * matches, or an exception occurs, the object is returned as the default constructor left it,
     * so a miss never shows up as null.
     */
    public OperatorCertification get(long id) {
        OperatorCertification objOperatorCertification = new OperatorCertification();
        Cursor mCursor = null;
        try {
            getReadableDB();
            db.beginTransaction();
            // The id is a long concatenated as digits, e.g. _id=42, so no selection arguments are
            // needed.
            String whereClause = KEY_ID + "=" + String.valueOf(id);
            mCursor = SQLiteInstrumentation.query(db, TABLE_NAME, new String[]{KEY_ID, KEY_VALUE, KEY_ENTITY_STATE, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_OPERATOR_ID, FK_CERTIFICATION_ID}, whereClause, null, null, null, null);
            if (mCursor != null) {
                mCursor.moveToFirst();
                // The loop breaks after its first pass, so it works as an if and reads only the
                // first row.
                while (mCursor.isAfterLast() == false) {
                    objOperatorCertification.set_id(mCursor.getLong(mCursor.getColumnIndex(KEY_ID)));
                    objOperatorCertification.set_entityState(mCursor.getInt(mCursor.getColumnIndex(KEY_ENTITY_STATE)));
                    objOperatorCertification.set_value(mCursor.getString(mCursor.getColumnIndex(KEY_VALUE)));
                    objOperatorCertification.set_deleted((mCursor.getInt(mCursor.getColumnIndex(KEY_DELETED)) == 1));
                    objOperatorCertification.set_dateCreated(mCursor.getLong(mCursor.getColumnIndex(KEY_DATE_CREATED)));
                    objOperatorCertification.set_dateModified(mCursor.getLong(mCursor.getColumnIndex(KEY_DATE_MODIFIED)));
                    objOperatorCertification.set_fkOperatorId(mCursor.getLong(mCursor.getColumnIndex(FK_OPERATOR_ID)));
                    objOperatorCertification.set_fkCertificationId(mCursor.getLong(mCursor.getColumnIndex(FK_CERTIFICATION_ID)));
                    break;
                }
            }

            db.setTransactionSuccessful();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            db.endTransaction();
        }
        return (objOperatorCertification);

    }

    /**
     * Finds the row for one operator and certification pair, reading it the same way get does. If
     * several rows share the pair, only the first row the unordered query returns is used; a miss
     * returns a default-constructed object.
     */
    public OperatorCertification getByOperatorAndCertificationId(long fkOperatorId, long fkCertificationId) {
        OperatorCertification objOperatorCertification = new OperatorCertification();
        Cursor mCursor = null;
        try {
            getReadableDB();
            db.beginTransaction();
            String whereClause = FK_OPERATOR_ID + "=" + String.valueOf(fkOperatorId) + " AND " + FK_CERTIFICATION_ID + "=" + String.valueOf(fkCertificationId);
            mCursor = SQLiteInstrumentation.query(db, TABLE_NAME, new String[]{KEY_ID, KEY_VALUE, KEY_ENTITY_STATE, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_OPERATOR_ID, FK_CERTIFICATION_ID}, whereClause, null, null, null, null);
            if (mCursor != null) {
                mCursor.moveToFirst();
                while (mCursor.isAfterLast() == false) {
                    objOperatorCertification.set_id(mCursor.getLong(mCursor.getColumnIndex(KEY_ID)));
                    objOperatorCertification.set_entityState(mCursor.getInt(mCursor.getColumnIndex(KEY_ENTITY_STATE)));
                    objOperatorCertification.set_value(mCursor.getString(mCursor.getColumnIndex(KEY_VALUE)));
                    objOperatorCertification.set_deleted((mCursor.getInt(mCursor.getColumnIndex(KEY_DELETED)) == 1));
                    objOperatorCertification.set_dateCreated(mCursor.getLong(mCursor.getColumnIndex(KEY_DATE_CREATED)));
                    objOperatorCertification.set_dateModified(mCursor.getLong(mCursor.getColumnIndex(KEY_DATE_MODIFIED)));
                    objOperatorCertification.set_fkOperatorId(mCursor.getLong(mCursor.getColumnIndex(FK_OPERATOR_ID)));
                    objOperatorCertification.set_fkCertificationId(mCursor.getLong(mCursor.getColumnIndex(FK_CERTIFICATION_ID)));
                    break;
                }
            }

            db.setTransactionSuccessful();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            db.endTransaction();
        }
        return (objOperatorCertification);

    }

    /**
     * Removes the row with the given _id; an id that is not present affects no rows and raises no
     * error.
     */
    public void delete(long id) {
        try {
            getWritableDB();
            db.beginTransaction();
            // For id 5 the clause reads _id="5"; SQLite treats the double-quoted token as a string
            // literal because no column has that name, and the INTEGER column's affinity makes it
            // compare equal to 5.
            String whereClause = KEY_ID + "=" + '"' + id + '"';
            SQLiteInstrumentation.delete(db, TABLE_NAME, whereClause, null);
            db.setTransactionSuccessful();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A null where clause deletes every row but keeps the table itself.
     */
    public void deleteAll() {
        try {
            getWritableDB();
            db.beginTransaction();
            SQLiteInstrumentation.delete(db, TABLE_NAME, null, null);
            db.setTransactionSuccessful();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
