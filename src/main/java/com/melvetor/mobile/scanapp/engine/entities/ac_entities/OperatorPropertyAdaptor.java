/*
 * Reads and writes OperatorProperty rows in the operator_property SQLite table and supplies the
 * static onCreate and onUpgrade hooks for its schema. Each instance method calls getReadableDB or
 * getWritableDB, then uses the inherited db field, wraps its one statement in a transaction and
 * ends that transaction in finally, so a thrown exception leaves it unmarked and it is rolled
 * back. Read methods map every column to the matching setter. Failures are printed and swallowed:
 * add returns -1, the lists come back empty or partial, the single-row getters return a default
 * instance, and the delete methods give no result.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

public class OperatorPropertyAdaptor extends BaseTableAdapter {

    private static final String TAG = "OperatorPropertyAdaptor";

    /**
     * These table and column names are shared with OperatorPropertyTableMigrator, whose schemaV32
     * builds its create statement from them.
     */
    public static final String TABLE_NAME = "operator_property";
    public static final String KEY_ID = "_id";
    public static final String KEY_ENTITY_STATE = "entity_state";
    public static final String KEY_VALUE = "value";
    public static final String KEY_DELETED = "deleted";
    public static final String KEY_DATE_CREATED = "date_created";
    public static final String KEY_DATE_MODIFIED = "date_modified";
    public static final String FK_OPERATOR_ID = "operator_id";
    public static final String FK_CUSTOM_PROPERTY_ID = "custom_property_id";

    public OperatorPropertyAdaptor(Context context) {

        super(context);
    }

    /**
     * Hands the whole upgrade to OperatorPropertyTableMigrator; this method adds no version checks
     * of its own.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        OperatorPropertyTableMigrator propertyMigrator = new OperatorPropertyTableMigrator(db);
        propertyMigrator.doMigration(oldVersion, newVersion);

    }

    public static void onCreate(SQLiteDatabase db) {

        // Builds the same column list as OperatorPropertyTableMigrator.schemaV32, so a column
        // change must be made in both. The two date columns are declared TEXT, while the entity
        // keeps them as long values.
        String update = "create table " + TABLE_NAME + " (" +
                "\"" + KEY_ID + "\" INTEGER PRIMARY KEY  UNIQUE , " +
                "\"" + KEY_ENTITY_STATE + "\" INTEGER, " +
                "\"" + KEY_VALUE + "\" TEXT, " +
                "\"" + KEY_DELETED + "\" INTEGER, " +
                "\"" + KEY_DATE_CREATED + "\" TEXT, " +
                "\"" + KEY_DATE_MODIFIED + "\" TEXT, " +
                "\"" + FK_OPERATOR_ID + "\" INTEGER, " +
                "\"" + FK_CUSTOM_PROPERTY_ID + "\" INTEGER" +
                ");";

        // If the create statement fails, the exception is only printed, endTransaction rolls back
        // and the table is not created.
        try {
            db.beginTransaction();
            SQLiteInstrumentation.execSQL(db, update);
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Inserts the row, or overwrites the row whose _id equals the entity's id. The id is written
     * as given, not generated. Returns the row id from replace, -1 if replace reports failure or
     * an exception was thrown.
     */
    public long add(OperatorProperty operatorProperty) {

        long newInstanceId = 0;

        try {

            getWritableDB();
            db.beginTransaction();
            ContentValues insertValues = new ContentValues();
            // Example: two entities both left at the default id -1 are written to the same _id -1
            // row, so the second add overwrites the first.
            insertValues.put(KEY_ID, operatorProperty.get_id());
            insertValues.put(KEY_ENTITY_STATE, operatorProperty.get_entityState());
            insertValues.put(KEY_VALUE, operatorProperty.get_value());
            // ContentValues stores the boolean as 1 or 0, which matches the == 1 test the read
            // methods use.
            insertValues.put(KEY_DELETED, operatorProperty.is_deleted());
            // The long timestamps go into TEXT columns; the read methods turn them back into
            // numbers with getLong.
            insertValues.put(KEY_DATE_CREATED, operatorProperty.get_dateCreated());
            insertValues.put(KEY_DATE_MODIFIED, operatorProperty.get_dateModified());
            insertValues.put(FK_OPERATOR_ID, operatorProperty.get_fkOperatorId());
            insertValues.put(FK_CUSTOM_PROPERTY_ID, operatorProperty.get_fkCustomPropertyId());
            newInstanceId = SQLiteInstrumentation.replace(db, TABLE_NAME, null, insertValues);
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            newInstanceId = -1;
        } finally {
            db.endTransaction();
        }

        return newInstanceId;
    }

    /**
     * Returns every row, including rows flagged deleted, because no where clause is given. If an
     * exception stops the loop, the rows read so far are still returned; an empty table gives an
     * empty list.
     */
    public ArrayList<OperatorProperty> getAll() {
        ArrayList<OperatorProperty> operatorPropertyArrayList = new ArrayList<>();

        Cursor cursor = null;

        try {
            getReadableDB();
            db.beginTransaction();
            String[] list = {KEY_ID, KEY_ENTITY_STATE, KEY_VALUE, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_OPERATOR_ID, FK_CUSTOM_PROPERTY_ID};
          cursor = SQLiteInstrumentation.query(db, TABLE_NAME, list, null, null, null, null, null);
            if (cursor != null) {
                // On an empty result moveToFirst leaves isAfterLast true, so the while test ends
                // the loop at once.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    OperatorProperty instance = new OperatorProperty();
                    instance.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
                    instance.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));
                    instance.set_value(cursor.getString(cursor.getColumnIndex(KEY_VALUE)));
                    // Only a stored 1 reads as deleted; any other number reads as false.
                    instance.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1);
                    instance.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
                    instance.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
                    instance.set_fkOperatorId(cursor.getLong(cursor.getColumnIndex(FK_OPERATOR_ID)));
                    instance.set_fkCustomPropertyId(cursor.getLong(cursor.getColumnIndex(FK_CUSTOM_PROPERTY_ID)));

                    operatorPropertyArrayList.add(instance);
                    cursor.moveToNext();
                }
            }
            db.setTransactionSuccessful();


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            // The cursor is closed after the transaction ends, whether the try finished or threw.
            if (cursor != null) {
                cursor.close();
            }
        }

        return operatorPropertyArrayList;
    }

    /**
     * Same mapping as getAll, restricted to rows whose operator_id equals the argument; the long
     * is concatenated into the where clause, so operatorId 7 gives operator_id=7. No match yields
     * an empty list.
     */
    public ArrayList<OperatorProperty> getAllByOperatorId(long operatorId) {
        ArrayList<OperatorProperty> operatorPropertyArrayList = new ArrayList<>();

        Cursor cursor = null;

        try {
            getReadableDB();
            db.beginTransaction();

            String whereClause =
                    FK_OPERATOR_ID + "=" + String.valueOf(operatorId);

            String[] list = {KEY_ID, KEY_ENTITY_STATE, KEY_VALUE, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_OPERATOR_ID, FK_CUSTOM_PROPERTY_ID};
            cursor = SQLiteInstrumentation.query(db, TABLE_NAME, list, whereClause, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    OperatorProperty instance = new OperatorProperty();
                    instance.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
                    instance.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));
                    instance.set_value(cursor.getString(cursor.getColumnIndex(KEY_VALUE)));
                    instance.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1);
                    instance.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
                    instance.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
                    instance.set_fkOperatorId(cursor.getLong(cursor.getColumnIndex(FK_OPERATOR_ID)));
                    instance.set_fkCustomPropertyId(cursor.getLong(cursor.getColumnIndex(FK_CUSTOM_PROPERTY_ID)));

                    operatorPropertyArrayList.add(instance);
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

        return operatorPropertyArrayList;
    }

    /**
     * Looks up one row by _id and fills a new OperatorProperty from it. When no row matches, or
     * the query throws, the returned object keeps its defaults, so get_id() is -1 and the value is
     * empty text; the result is never null.
     */
    public OperatorProperty get(long id) {
        OperatorProperty instance = new OperatorProperty();

        Cursor cursor = null;

        try {
            getReadableDB();
            db.beginTransaction();
            String whereClause = KEY_ID + "=" + String.valueOf(id);
            String[] list = {KEY_ID, KEY_ENTITY_STATE, KEY_VALUE, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_OPERATOR_ID, FK_CUSTOM_PROPERTY_ID};
            cursor = SQLiteInstrumentation.query( db, TABLE_NAME, list, whereClause, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                // Only the first row is read; _id is the primary key, so at most one row can
                // match.
                if (!cursor.isAfterLast()) {
                    instance.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
                    instance.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));
                    instance.set_value(cursor.getString(cursor.getColumnIndex(KEY_VALUE)));
                    instance.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1);
                    instance.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
                    instance.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
                    instance.set_fkOperatorId(cursor.getLong(cursor.getColumnIndex(FK_OPERATOR_ID)));
                    instance.set_fkCustomPropertyId(cursor.getLong(cursor.getColumnIndex(FK_CUSTOM_PROPERTY_ID)));
                }
            }
            db.setTransactionSuccessful();
            // The cursor is closed here on success and again in catch on failure, so it is
            // released whichever way the try ends.
            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } finally {
            db.endTransaction();
        }

        return instance;
    }

    /**
     * Finds the row that pairs one operator with one custom property, e.g. operatorId 3 and
     * propertyId 9 give operator_id=3 AND custom_property_id=9. The schema does not stop several
     * rows from sharing that pair; only the first row the query returns is used, and with no
     * orderBy that choice is not fixed. On no match, the default instance with id -1 comes back.
     */
    public OperatorProperty getByOperatorAndPropertyId(long operatorId, long propertyId){
        OperatorProperty instance = new OperatorProperty();

        Cursor cursor = null;

        try {
            getReadableDB();
            db.beginTransaction();
            String whereClause = FK_OPERATOR_ID + "=" + String.valueOf(operatorId) + " AND " + FK_CUSTOM_PROPERTY_ID + "=" + String.valueOf(propertyId);
            String[] list = {KEY_ID, KEY_ENTITY_STATE, KEY_VALUE, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_OPERATOR_ID, FK_CUSTOM_PROPERTY_ID};
            cursor = SQLiteInstrumentation.query(db, TABLE_NAME, list, whereClause, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    instance.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
                    instance.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));
                    instance.set_value(cursor.getString(cursor.getColumnIndex(KEY_VALUE)));
                    instance.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1);
                    instance.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
                    instance.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
                    instance.set_fkOperatorId(cursor.getLong(cursor.getColumnIndex(FK_OPERATOR_ID)));
                    instance.set_fkCustomPropertyId(cursor.getLong(cursor.getColumnIndex(FK_CUSTOM_PROPERTY_ID)));
                }
            }
            db.setTransactionSuccessful();
            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            if(cursor != null){
                cursor.close();
            }
        } finally {
            db.endTransaction();
        }

        return instance;
    }

    /**
     * Removes the row with the given _id; a missing row is not an error. Any failure is printed
     * and the method returns normally, so callers cannot tell whether a row was removed.
     */
    public void delete(long id){

        try{
            getWritableDB();
            db.beginTransaction();
            String whereClause = KEY_ID + "=\"" + id + "\"";
            SQLiteInstrumentation.delete(db, TABLE_NAME, whereClause, null);
            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
        }finally{
            db.endTransaction();
        }

    }

    /**
     * A null where clause deletes every row, flagged deleted or not, while the table itself
     * remains.
     */
    public void deleteAll(){

        try{
            getWritableDB();
            db.beginTransaction();
            SQLiteInstrumentation.delete(db, TABLE_NAME, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
        }finally{
            db.endTransaction();
        }

    }
}
