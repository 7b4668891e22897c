/*
 * Stores Vehicle records in the vehicle_table SQLite table and reads them back. The static
 * onCreate builds the table, and onUpgrade passes version changes to VehicleTableMigrator.
 * Instance methods fetch the inherited db through getWritableDB or getReadableDB first, then run
 * one statement inside a transaction. getAll and getAllNotDeletedByAcID both sort by order_index
 * ascending; the second keeps only undeleted rows of one action center. Any exception is printed
 * and caught, so the transaction ends without being marked successful and the caller gets a
 * default result rather than an error.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Vehicle;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

public class VehicleAdaptor extends BaseTableAdapter
{
    private static final String TAG = VehicleAdaptor.class.getSimpleName();

    /**
     * Column names are shared by onCreate, add and every query projection; the readers look each
     * column up by these names, so a rename must stay consistent across all of them.
     */
    public static final String TABLE_NAME               = "vehicle_table";

    public static final String KEY_ID	                = "_id";
    public static final String KEY_ENTITY_STATE         = "entity_state";
    public static final String KEY_NAME                 = "name";
    public static final String KEY_CAPACITY             = "capacity";
    public static final String KEY_ORDER_INDEX          = "order_index";
    public static final String KEY_DELETED				= "deleted";
    public static final String KEY_DATE_CREATED			= "date_created";
    public static final String KEY_DATE_MODIFIED		= "date_modified";
    public static final String FK_CAPACITY_UNIT_ID      = "capacity_unit_id";
    public static final String FK_ACTION_CENTER_ID      = "action_center_id";

    public VehicleAdaptor(Context context)
    {
        super(context);
    }

    /**
     * This is static so it works from the database alone; VehicleTableMigrator.doMigration
     * receives both version numbers unchanged and does all upgrade work.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        new VehicleTableMigrator(db).doMigration(oldVersion, newVersion);
    }

    /**
     * Builds create table vehicle_table ("_id" INTEGER PRIMARY KEY  UNIQUE , "entity_state"
     * INTEGER, ... "action_center_id" INTEGER); from the constants, in the order they are
     * declared, and runs it in its own transaction.
     */
    public static void onCreate(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            StringBuilder st = new StringBuilder();
            st.append("create table ");
            st.append(TABLE_NAME);
            st.append(" (");
            st.append("\"");
            st.append(KEY_ID);
            st.append("\" INTEGER PRIMARY KEY  UNIQUE , ");

            st.append("\"");
            st.append(KEY_ENTITY_STATE);
            st.append("\" INTEGER, ");

            st.append("\"");
            st.append(KEY_NAME);
            st.append("\" TEXT, ");

            st.append("\"");
            st.append(KEY_CAPACITY);
            // A declared type containing DOUB gives the column REAL affinity in SQLite, which
            // matches the getDouble calls in the readers.
            st.append("\" DOUBLE, ");

            st.append("\"");
            st.append(KEY_ORDER_INDEX);
            st.append("\" INTEGER, ");

            st.append("\"");
            st.append(KEY_DELETED);
            st.append("\" INTEGER, ");

            st.append("\"");
            st.append(KEY_DATE_CREATED);
            st.append("\" TEXT, ");

            st.append("\"");
            st.append(KEY_DATE_MODIFIED);
            st.append("\" TEXT, ");

            st.append("\"");
            st.append(FK_CAPACITY_UNIT_ID);
            st.append("\" INTEGER, ");

            st.append("\"");
            st.append(FK_ACTION_CENTER_ID);
            st.append("\" INTEGER");

            st.append(");");

            // instanceof is true for any non-null SQLiteDatabase, so the create goes through
            // SQLiteInstrumentation, which runs the same SQL.
            if (db instanceof SQLiteDatabase)
                SQLiteInstrumentation.execSQL(db, st.toString());
            else
                db.execSQL(st.toString());

            // This is set only after the create ran; an exception skips it, so endTransaction
            // rolls back and the caller gets no sign that the table is missing.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes all ten fields of v with replace (INSERT OR REPLACE) and returns the new row id, -1
     * if replace failed, or 0 if an exception came before it.
     */
    public long add(Vehicle v) {

        long result = 0;
        try {
            // This call comes first because every following line uses the inherited db field.
            getWritableDB();
            db.beginTransaction();

            ContentValues cv = new ContentValues();

            // Because the id is written too, replace matches on _id: storing a Vehicle whose id
            // already exists overwrites every column of that row instead of adding a second one.
            cv.put(KEY_ID, v.get_id());
            cv.put(KEY_ENTITY_STATE, v.get_entityState());
            cv.put(KEY_NAME, v.get_name());
            cv.put(KEY_CAPACITY, v.get_capacity());
            cv.put(KEY_ORDER_INDEX, v.get_orderIndex());
            // The boolean is stored as 1 or 0; the readers turn only 1 back into true.
            cv.put(KEY_DELETED, v.is_deleted());
            cv.put(KEY_DATE_CREATED, v.get_dateCreated());
            cv.put(KEY_DATE_MODIFIED, v.get_dateModified());
            cv.put(FK_CAPACITY_UNIT_ID, v.get_fkCapacityUnitId());
            cv.put(FK_ACTION_CENTER_ID, v.get_fkActionCenterId());

            if (db instanceof SQLiteDatabase)
                result = SQLiteInstrumentation.replace(db, TABLE_NAME, null, cv);
            else
                result = db.replace(TABLE_NAME, null, cv);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Returns every row, deleted ones included, as new Vehicle objects ordered by order_index.
     */
    public ArrayList<Vehicle> getAll() {

        ArrayList<Vehicle> result = new ArrayList<Vehicle>();
        Cursor c = null;

        try {
            getReadableDB();
            db.beginTransaction();

            String[] columns = new String[] {
                    KEY_ID,
                    KEY_ENTITY_STATE,
                    KEY_NAME,
                    KEY_CAPACITY,
                    KEY_ORDER_INDEX,
                    KEY_DELETED,
                    KEY_DATE_CREATED,
                    KEY_DATE_MODIFIED,
                    FK_CAPACITY_UNIT_ID,
                    FK_ACTION_CENTER_ID
            };

            // Ascending sort puts the smallest order_index first, and SQLite puts NULL values
            // before all numbers; rows with equal indexes have no fixed order among themselves.
            String sortOrder = KEY_ORDER_INDEX + " ASC";

            if (db instanceof SQLiteDatabase)
                c = SQLiteInstrumentation.query(db, TABLE_NAME, columns, null, null, null, null, sortOrder);
            else
                c = db.query(TABLE_NAME, columns, null, null, null, null, sortOrder);
            if(c != null){
                // On an empty table moveToFirst leaves the cursor after the last row, so the loop
                // never runs and the list stays empty.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    Vehicle vehicle = new Vehicle();
                    vehicle.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
                    vehicle.set_entityState(c.getInt(c.getColumnIndex(KEY_ENTITY_STATE)));
                    // getString gives null for a NULL name, so the Vehicle's name may be null.
                    vehicle.set_name(c.getString(c.getColumnIndex(KEY_NAME)));
                    vehicle.set_capacity(c.getDouble(c.getColumnIndex(KEY_CAPACITY)));
                    vehicle.set_orderIndex(c.getInt(c.getColumnIndex(KEY_ORDER_INDEX)));
                    // Only a stored 1 becomes true; every other value reads as false.
                    vehicle.set_deleted(c.getInt(c.getColumnIndex(KEY_DELETED)) == 1 ? true : false);
                    vehicle.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
                    vehicle.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));
                    vehicle.set_fkCapacityUnitId(c.getLong(c.getColumnIndex(FK_CAPACITY_UNIT_ID)));
                    vehicle.set_fkActionCenterId(c.getLong(c.getColumnIndex(FK_ACTION_CENTER_ID)));

                    result.add(vehicle);

                    c.moveToNext();
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            if (c != null)
                c.close();
        }

        return result;
    }

    /**
     * Returns the undeleted vehicles of one action center, sorted like getAll. When nothing
     * matches, or on an exception before the first row, the list is empty.
     */
    public ArrayList<Vehicle> getAllNotDeletedByAcID(long actionCenterId)
    {
        ArrayList<Vehicle> result = new ArrayList<Vehicle>();
        Cursor c = null;

        try
        {
            getReadableDB();
            db.beginTransaction();

            // For actionCenterId 7 the clause is deleted=0 AND action_center_id=7. A row whose
            // deleted is NULL fails deleted=0 and is left out, as is any row add wrote with true,
            // which is stored as 1.
            String where = KEY_DELETED + "=0 AND " + FK_ACTION_CENTER_ID + "=" + String.valueOf(actionCenterId);

            String[] columns = new String[] {
                    KEY_ID,
                    KEY_ENTITY_STATE,
                    KEY_NAME,
                    KEY_CAPACITY,
                    KEY_ORDER_INDEX,
                    KEY_DELETED,
                    KEY_DATE_CREATED,
                    KEY_DATE_MODIFIED,
                    FK_CAPACITY_UNIT_ID,
                    FK_ACTION_CENTER_ID
            };

            // Uses the same order as getAll, so both lists list vehicles in order_index sequence.
            String sortOrder = KEY_ORDER_INDEX + " ASC";

            if (db instanceof SQLiteDatabase)
                c = SQLiteInstrumentation.query(db, TABLE_NAME, columns, where, null, null, null, sortOrder);
            else
                c = db.query(TABLE_NAME, columns, where, null, null, null, sortOrder);
            if(c != null){
                // An empty match leaves the cursor after the last row, so the loop is skipped.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    Vehicle vehicle = new Vehicle();
                    vehicle.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
                    vehicle.set_entityState(c.getInt(c.getColumnIndex(KEY_ENTITY_STATE)));
                    vehicle.set_name(c.getString(c.getColumnIndex(KEY_NAME)));
                    vehicle.set_capacity(c.getDouble(c.getColumnIndex(KEY_CAPACITY)));
                    vehicle.set_orderIndex(c.getInt(c.getColumnIndex(KEY_ORDER_INDEX)));
                    vehicle.set_deleted(c.getInt(c.getColumnIndex(KEY_DELETED)) == 1 ? true : false);
                    vehicle.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
                    vehicle.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));
                    vehicle.set_fkCapacityUnitId(c.getLong(c.getColumnIndex(FK_CAPACITY_UNIT_ID)));
                    vehicle.set_fkActionCenterId(c.getLong(c.getColumnIndex(FK_ACTION_CENTER_ID)));

                    result.add(vehicle);

                    c.moveToNext();
                }
            }

            db.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            db.endTransaction();
            if (c != null)
                c.close();
        }

        return result;
    }

    /**
     * Looks up one row by _id; for id 12 the where clause is _id=12. With no match, the caller
     * gets the Vehicle made by new Vehicle(), with no field read from the database.
     */
    public Vehicle get(long id) {

        Vehicle result = new Vehicle();
        Cursor c = null;

        try
        {
            getReadableDB();
            db.beginTransaction();

            String where = KEY_ID + "=" + String.valueOf(id);

            String[] columns = new String[] {
                    KEY_ID,
                    KEY_ENTITY_STATE,
                    KEY_NAME,
                    KEY_CAPACITY,
                    KEY_ORDER_INDEX,
                    KEY_DELETED,
                    KEY_DATE_CREATED,
                    KEY_DATE_MODIFIED,
                    FK_CAPACITY_UNIT_ID,
                    FK_ACTION_CENTER_ID
            };

            if (db instanceof SQLiteDatabase)
                c = SQLiteInstrumentation.query(db, TABLE_NAME, columns, where, null, null, null, null);
            else
                c = db.query(TABLE_NAME, columns, where, null, null, null, null);
            if(c != null){
                c.moveToFirst();
                // Only the first row is read; _id is the primary key, so at most one row can
                // match.
                if (!c.isAfterLast()) {
                    result.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
                    result.set_entityState(c.getInt(c.getColumnIndex(KEY_ENTITY_STATE)));
                    result.set_name(c.getString(c.getColumnIndex(KEY_NAME)));
                    result.set_capacity(c.getDouble(c.getColumnIndex(KEY_CAPACITY)));
                    result.set_orderIndex(c.getInt(c.getColumnIndex(KEY_ORDER_INDEX)));
                    result.set_deleted(c.getInt(c.getColumnIndex(KEY_DELETED)) == 1 ? true : false);
                    result.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
                    result.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));
                    result.set_fkCapacityUnitId(c.getLong(c.getColumnIndex(FK_CAPACITY_UNIT_ID)));
                    result.set_fkActionCenterId(c.getLong(c.getColumnIndex(FK_ACTION_CENTER_ID)));
                }
            }

            db.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            // The cursor is closed whenever it was opened, even when reading a column threw.
            if(c != null)
                c.close();
            db.endTransaction();
        }

        return result;
    }
    /**
     * Removes the row whose _id matches; for id 5 the built clause is _id="5", with the id inside
     * double quotes.
     */
    public void delete(long id) {

        try
        {
            getWritableDB();
            db.beginTransaction();

            String where = KEY_ID + "=\"" + id + "\"";
            if (db instanceof SQLiteDatabase)
                SQLiteInstrumentation.delete(db, TABLE_NAME, where, null);
            else
                db.delete(TABLE_NAME, where, null);
            db.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            db.endTransaction();
        }
    }
    /**
     * A null where clause removes every row of vehicle_table in one transaction; on an exception
     * the transaction rolls back and no rows are removed.
     */
    public void deleteAll() {

        try
        {
            getWritableDB();
            db.beginTransaction();

            if (db instanceof SQLiteDatabase)
                SQLiteInstrumentation.delete(db, TABLE_NAME, null, null);
            else
                db.delete(TABLE_NAME, null, null);
            db.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            db.endTransaction();
        }
    }
}
