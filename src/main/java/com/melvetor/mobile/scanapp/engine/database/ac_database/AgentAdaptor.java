/*
 * Creates, upgrades, writes and reads the agent_table SQLite table, mapping each row to and from
 * an Agent. Each instance method first prepares the inherited db handle with getReadableDB or
 * getWritableDB and wraps its work in a transaction. When db is an SQLiteDatabase, every statement
 * is sent through SQLiteInstrumentation instead of being called on db directly. add writes the
 * agent row and then passes the agent's vehicle, vehicle infos, certifications, properties, photo
 * and licenses to the matching adaptors obtained from DatabaseManager.Instance(). Exceptions
 * raised inside the database work are printed and swallowed, so callers get default results rather
 * than errors.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Agent;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentCertification;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentLicense;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentProperty;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentVehicleInfo;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

/**
 * Database adaptor class for the "agent_table".
 */
public class AgentAdaptor extends BaseTableAdapter {

    // Table name definition
    public static final String TABLE_NAME = "agent_table";

    // Define table schema keys
    public static final String KEY_ID = "_id";
    /**
     * Column names shared by onCreate, add, getAll and get; a column added here must also be added
     * to the create statement, the ContentValues in add, and both column arrays and cursor reads,
     * or it is silently ignored.
     */
    public static final String KEY_ENTITY_STATE = "entity_state";
    public static final String KEY_NAME = "name";
    public static final String KEY_INVITE_KEY = "invite_key";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_CURRENT_OPERATOR_ID = "current_operator_id";
    public static final String KEY_CURRENT_OPERATOR_NAME = "current_operator_name";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_DATE_OPERATOR_CHANGED = "date_operator_changed";
    public static final String KEY_SHARED_POSITION = "shared_position";
    public static final String KEY_EVENT_POSITION_ENABLED = "event_position_enabled";
    public static final String KEY_TAG = "tag";
    public static final String KEY_DELETED = "deleted";
    public static final String KEY_DATE_CREATED = "date_created";
    public static final String KEY_DATE_MODIFIED = "date_modified";


    /**
     * Public constructor.
     *
     * @param mContext The context to be used.
     */
    public AgentAdaptor(Context mContext) {
        // The context is handed to BaseTableAdapter, which supplies the db field and the
        // getReadableDB and getWritableDB calls used by every method below.
        super(mContext);
    }

    /**
     * Handles database upgrades of this table from an earlier version to a newer one.
     *
     * @param db  The SQLiteDatabase object handler to use.
     * @param oldVersion The old version of the database.
     * @param newVersion The new version of the database.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion)
    {
        // The upgrade steps live in AgentTableMigrator; both version numbers are passed to it
        // unchanged.
        AgentTableMigrator tableMigrator = new AgentTableMigrator(db);
        tableMigrator.doMigration(oldVersion, newVersion);
    }

    /**
     * Creates this new table.
     *
     * @param db The SQLiteDatabase object to use.
     */
    public static void onCreate(SQLiteDatabase db) {

        try {

            // The create statement runs inside a transaction so that a failure leaves no partly
            // built table behind.
            db.beginTransaction();
            String query = "create table " + TABLE_NAME + " (" +
                    "\"" + KEY_ID + "\" INTEGER PRIMARY KEY  UNIQUE , " +
                    "\"" + KEY_ENTITY_STATE + "\" INTEGER, " +
                    "\"" + KEY_NAME + "\" TEXT, " +
                    "\"" + KEY_INVITE_KEY + "\" TEXT, " +
                    "\"" + KEY_EMAIL + "\" TEXT, " +
                    "\"" + KEY_PHONE + "\" TEXT, " +
                    "\"" + KEY_CURRENT_OPERATOR_ID + "\" INTEGER, " +
                    "\"" + KEY_CURRENT_OPERATOR_NAME + "\" TEXT, " +
                    "\"" + KEY_DEVICE_ID + "\" TEXT, " +
                    "\"" + KEY_DATE_OPERATOR_CHANGED + "\" INTEGER, " +
                    "\"" + KEY_SHARED_POSITION + "\" INTEGER, " +
                    "\"" + KEY_EVENT_POSITION_ENABLED + "\" INTEGER, " +
                    "\"" + KEY_TAG + "\" TEXT, " +
                    "\"" + KEY_DELETED + "\" INTEGER, " +
                    "\"" + KEY_DATE_CREATED + "\" TEXT, " +
                    "\"" + KEY_DATE_MODIFIED + "\" TEXT" + ");";
            // Both branches run the same statement; the second routes it through the
            // instrumentation wrapper.
            if (!(db instanceof SQLiteDatabase)) db.execSQL(query);
            else SQLiteInstrumentation.execSQL((SQLiteDatabase) db, query);

            // Marking success is what makes endTransaction commit; if execSQL throws, this step is
            // skipped and the transaction is rolled back.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            // The exception is printed and not rethrown, so onCreate returns normally even when
            // the table was not created.
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Adds a new record. The Agent object to be added.
     */
    public long add(Agent value) {

        // Stays 0 when the agent row is skipped because its id is -1, or when the write throws
        // before replace returns.
        long rowID = 0;

        // An id of -1 means "no agent row to store"; the child objects below are still processed
        // in that case.
        if (value.get_id() != -1) {
            try {

                // Prepares the writable handle in the inherited db field, which every later call
                // in this block uses.
                getWritableDB();
                db.beginTransaction();

                ContentValues initialValues = new ContentValues();

                // The id is written explicitly; because _id is declared INTEGER PRIMARY KEY it is
                // the row id, so a successful replace of an agent with id 7 returns 7.
                initialValues.put(KEY_ID, value.get_id());
                initialValues.put(KEY_ENTITY_STATE, value.get_entityState());
                initialValues.put(KEY_NAME, value.get_name());
                initialValues.put(KEY_INVITE_KEY, value.get_inviteKey());
                initialValues.put(KEY_EMAIL, value.get_email());
                initialValues.put(KEY_PHONE, value.get_phone());
                initialValues.put(KEY_CURRENT_OPERATOR_ID, value.get_currentOperatorId());
                initialValues.put(KEY_CURRENT_OPERATOR_NAME, value.get_currentOperatorName());
                initialValues.put(KEY_DEVICE_ID, value.get_deviceID());
                initialValues.put(KEY_DATE_OPERATOR_CHANGED, value.get_dateOperatorChanged());
                // The boolean values are stored by SQLite as 1 or 0, which is what getAll and get
                // test against when reading.
                initialValues.put(KEY_SHARED_POSITION, value.is_sharedPosition());
                initialValues.put(KEY_EVENT_POSITION_ENABLED, value.is_eventPositionEnabled());
                initialValues.put(KEY_TAG, value.get_tag());
                initialValues.put(KEY_DELETED, value.is_deleted());
                initialValues.put(KEY_DATE_CREATED, value.get_dateCreated());
                initialValues.put(KEY_DATE_MODIFIED, value.get_dateModified());

                // replace deletes any existing row with the same _id before inserting, so add also
                // updates an agent that is already stored; Android's replace returns -1 on a
                // failed write.
                if (!(db instanceof SQLiteDatabase))
                    rowID = db.replace(TABLE_NAME, null, initialValues);
                else
                    rowID = SQLiteInstrumentation.replace((SQLiteDatabase) db, TABLE_NAME, null, initialValues);

                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Ends the agent transaction before any child is written, so the children below
                // are not rolled back with the agent row, nor it with them.
                db.endTransaction();
            }
        }

        // Add vehicle
        if (value.get_agentVehicle().get_id() != -1) {
            try {
                DatabaseManager.Instance().getAgentVehicleAdaptor().add(value.get_agentVehicle());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Add vehicleInfos
        for (AgentVehicleInfo vh : value.get_agentVehicleInfos()) {
            // Each child follows the same -1 rule as the agent, and each add has its own try, so
            // one failing child does not stop the rest.
            if (vh.get_id() != -1) {
                try {
                    DatabaseManager.Instance().getAgentVehicleInfoAdaptor().add(vh);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Add certifications
        for (AgentCertification cf : value.get_agentCertifications()) {
            if (cf.get_id() != -1) {
                try {
                    DatabaseManager.Instance().getAgentCertificationAdaptor().add(cf);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Add properties
        for (AgentProperty ap : value.get_agentProperties()) {
            if (ap.get_id() != -1) {
                try {
                    DatabaseManager.Instance().getAgentPropertyAdaptor().add(ap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The photo is added the same way as the vehicle: only when its id is not -1, with its
        // failure printed and ignored.
        if (value.get_agentPhoto().get_id() != -1) {
            try {
                DatabaseManager.Instance().getAgentPhotoAdaptor().add(value.get_agentPhoto());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Add licenses
        for (AgentLicense lc : value.get_agentLicenses()) {
            if (lc.get_id() != -1) {
                try {
                    DatabaseManager.Instance().getAgentLicenseAdaptor().add(lc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Returns the agent row's id only; whether children were written is not reflected in this
        // value.
        return rowID;

    }

    /**
     * Gets all the records from the table. The results are returned as an ArrayList of Agent object.
     */
    public ArrayList<Agent> getAll() {

        // Stays empty when the table has no rows; if reading fails mid-way, it holds the agents
        // read before the failure.
        ArrayList<Agent> retArray = new ArrayList<Agent>();

        Cursor c = null;

        try {

            getReadableDB();
            // A transaction is opened even for this read, and it is ended in the finally block.
            db.beginTransaction();

            String[] allColumns = new String[]{
                    KEY_ID,
                    KEY_NAME,
                    KEY_ENTITY_STATE,
                    KEY_INVITE_KEY,
                    KEY_EMAIL,
                    KEY_PHONE,
                    KEY_CURRENT_OPERATOR_ID,
                    KEY_CURRENT_OPERATOR_NAME,
                    KEY_DEVICE_ID,
                    KEY_DATE_OPERATOR_CHANGED,
                    KEY_SHARED_POSITION,
                    KEY_EVENT_POSITION_ENABLED,
                    KEY_TAG,
                    KEY_DELETED,
                    KEY_DATE_CREATED,
                    KEY_DATE_MODIFIED
            };

            // The query has no selection, grouping or ordering, so it returns every row in the
            // order SQLite chooses.
            c = (db instanceof SQLiteDatabase) ?
                    SQLiteInstrumentation.query((SQLiteDatabase) db, TABLE_NAME, allColumns, null,
                            null, null, null, null) :
                    db.query(TABLE_NAME, allColumns, null, null, null, null, null);

            if (c != null) {

                // On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never
                // runs.
                c.moveToFirst();
                while (!c.isAfterLast()) {

                    Agent t = new Agent();

                    // Columns are looked up by name with getColumnIndex, so the order of
                    // allColumns does not need to match the table.
                    t.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
                    t.set_entityState(c.getInt(c.getColumnIndex(KEY_ENTITY_STATE)));
                    t.set_name(c.getString(c.getColumnIndex(KEY_NAME)));
                    t.set_inviteKey(c.getString(c.getColumnIndex(KEY_INVITE_KEY)));
                    t.set_email(c.getString(c.getColumnIndex(KEY_EMAIL)));
                    t.set_phone(c.getString(c.getColumnIndex(KEY_PHONE)));
                    t.set_currentOperatorId(c.getLong(c.getColumnIndex(KEY_CURRENT_OPERATOR_ID)));
                    t.set_currentOperatorName(c.getString(c.getColumnIndex(KEY_CURRENT_OPERATOR_NAME)));
                    t.set_deviceID(c.getString(c.getColumnIndex(KEY_DEVICE_ID)));
                    t.set_dateOperatorChanged(c.getLong(c.getColumnIndex(KEY_DATE_OPERATOR_CHANGED)));
                    // Only a stored 1 reads as true; 0 or any other value reads as false.
                    t.set_sharedPosition(c.getInt(c.getColumnIndex(KEY_SHARED_POSITION)) == 1);
                    t.set_eventPositionEnabled(c.getInt(c.getColumnIndex(KEY_EVENT_POSITION_ENABLED)) == 1);
                    t.set_tag(c.getString(c.getColumnIndex(KEY_TAG)));
                    t.set_deleted(c.getInt(c.getColumnIndex(KEY_DELETED)) == 1);
                    t.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
                    t.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));

                    retArray.add(t);
                    c.moveToNext();
                }

            }

            db.setTransactionSuccessful();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The transaction is ended and the cursor closed even after an exception, so neither
            // is left open.
            db.endTransaction();
            if (c!=null) {
                c.close();
            }
        }

        return retArray;
    }

    /**
     * Gets a record from the table. The result is returned to a Agent object.
     */
    public Agent get(long id) {

        // Returned unchanged when no row matches or the read fails, so a caller receives an Agent
        // whose fields were not filled from the table.
        Agent t = new Agent();
        Cursor c = null;

        try {

            getReadableDB();
            db.beginTransaction();

            // For id 42 the selection is _id=42; the id is a long, so only digits and a minus sign
            // can appear in it.
            String where_values = KEY_ID + "=" + String.valueOf(id);

            String[] allColumns = new String[]{
                    KEY_ID,
                    KEY_NAME,
                    KEY_ENTITY_STATE,
                    KEY_INVITE_KEY,
                    KEY_EMAIL,
                    KEY_PHONE,
                    KEY_CURRENT_OPERATOR_ID,
                    KEY_CURRENT_OPERATOR_NAME,
                    KEY_DEVICE_ID,
                    KEY_DATE_OPERATOR_CHANGED,
                    KEY_SHARED_POSITION,
                    KEY_EVENT_POSITION_ENABLED,
                    KEY_TAG,
                    KEY_DELETED,
                    KEY_DATE_CREATED,
                    KEY_DATE_MODIFIED
            };

            c = (db instanceof SQLiteDatabase) ?
                    SQLiteInstrumentation.query((SQLiteDatabase) db, TABLE_NAME, allColumns, where_values,
                            null, null, null, null) :
                    db.query(TABLE_NAME, allColumns, where_values, null, null, null, null);

            if (c != null) {

                c.moveToFirst();
                // Only the first row is read; _id is the primary key, so at most one row can
                // match.
                if (!c.isAfterLast()) {

                    t.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
                    t.set_entityState(c.getInt(c.getColumnIndex(KEY_ENTITY_STATE)));
                    t.set_name(c.getString(c.getColumnIndex(KEY_NAME)));
                    t.set_inviteKey(c.getString(c.getColumnIndex(KEY_INVITE_KEY)));
                    t.set_email(c.getString(c.getColumnIndex(KEY_EMAIL)));
                    t.set_phone(c.getString(c.getColumnIndex(KEY_PHONE)));
                    t.set_currentOperatorId(c.getLong(c.getColumnIndex(KEY_CURRENT_OPERATOR_ID)));
                    t.set_currentOperatorName(c.getString(c.getColumnIndex(KEY_CURRENT_OPERATOR_NAME)));
                    t.set_deviceID(c.getString(c.getColumnIndex(KEY_DEVICE_ID)));
                    t.set_dateOperatorChanged(c.getLong(c.getColumnIndex(KEY_DATE_OPERATOR_CHANGED)));
                    t.set_sharedPosition(c.getInt(c.getColumnIndex(KEY_SHARED_POSITION)) == 1);
                    t.set_eventPositionEnabled(c.getInt(c.getColumnIndex(KEY_EVENT_POSITION_ENABLED)) == 1);
                    t.set_tag(c.getString(c.getColumnIndex(KEY_TAG)));
                    t.set_deleted(c.getInt(c.getColumnIndex(KEY_DELETED)) == 1);
                    t.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
                    t.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));

                }

            }

            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Here the cursor is closed before the transaction ends, the reverse of the order used
            // in getAll.
            if (c != null) c.close();
            db.endTransaction();
        }

        return t;

    }

    /**
     * Delete a record with a specific ID.
     */
    public void delete(long id) {

        try {

            getWritableDB();
            db.beginTransaction();
            // For id 42 the clause becomes _id="42"; when no row matches, delete removes nothing
            // and nothing is reported.
            String where =  KEY_ID + "=\"" + id + "\"";

            if (!(db instanceof SQLiteDatabase))
                db.delete(TABLE_NAME, where, null);
            else
                SQLiteInstrumentation.delete((SQLiteDatabase) db, TABLE_NAME, where, null);

            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Delete all the records of this table.
     */
    public void deleteAll() {

        try {

            getWritableDB();
            db.beginTransaction();

            // A null where clause deletes every row but keeps the table and its schema.
            if (!(db instanceof SQLiteDatabase))
                db.delete(TABLE_NAME, null, null);
            else
                SQLiteInstrumentation.delete((SQLiteDatabase) db, TABLE_NAME, null, null);

            // Only reached when delete did not throw; otherwise endTransaction rolls back and all
            // rows remain.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

}
