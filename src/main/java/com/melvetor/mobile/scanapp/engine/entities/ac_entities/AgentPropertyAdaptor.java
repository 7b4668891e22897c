/*
 * Stores and loads AgentProperty objects in the agent_property SQLite table, with one column per
 * property field plus the owning agent and custom property ids. The static onCreate and onUpgrade
 * run with a database handle passed in, while the instance methods work on the db field inherited
 * from BaseTableAdapter, which they open first with getReadableDB or getWritableDB. Every database
 * call goes through the SQLiteInstrumentation helper when the handle is a SQLiteDatabase. Each
 * operation runs in its own transaction. Errors are printed and swallowed, so callers see only a
 * return value: -1 from add, an empty or partial list, or an unfilled object.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;

import java.util.ArrayList;

public class AgentPropertyAdaptor extends BaseTableAdapter {
    private static final String TAG = "AgentPropertyAdaptor";

    /**
     * These names are also used by AgentPropertyTableMigrator's schema, so a renamed column
     * changes the created table, the migrated table and every query here together.
     */
    public static final String TABLE_NAME = "agent_property";
    public static final String KEY_ID = "_id";
    public static final String KEY_ENTITY_STATE = "entity_state";
    public static final String KEY_VALUE = "value";
    public static final String KEY_DELETED = "deleted";
    public static final String KEY_DATE_CREATED = "date_created";
    public static final String KEY_DATE_MODIFIED = "date_modified";
    public static final String FK_AGENT_ID = "agent_id";
    public static final String FK_CUSTOM_PROPERTY_ID = "custom_property_id";

    /**
     * The context goes to BaseTableAdapter, which provides the db field and the get*DB methods
     * that the instance methods rely on.
     */
    public AgentPropertyAdaptor(Context context) {
        super(context);
    }

    /**
     * Static, so it can run from the database helper's upgrade callback before any adaptor exists;
     * the versions are passed to the migrator unchanged.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {

        AgentPropertyTableMigrator migrator = new AgentPropertyTableMigrator(db);
        migrator.doMigration(oldVersion, newVersion);
    }

    /**
     * The table is built inside a transaction. If execSQL throws, the exception is printed and
     * swallowed, and the finally block ends the transaction without committing, so the caller is
     * not told that the table is missing.
     */
    public static void onCreate(SQLiteDatabase db)  {
        try {
            db.beginTransaction();

			StringBuilder temp = new StringBuilder("create table ");
			temp.append(TABLE_NAME);
			temp.append(" (");
			
			// Each column name is double-quoted as an identifier, so the finished statement reads
			// create table agent_property ("_id" INTEGER PRIMARY KEY  UNIQUE , "entity_state"
			// INTEGER, ... "custom_property_id" INTEGER); and must stay the same as schemaV32 in
			// the migrator.
			temp.append('"').append(KEY_ID).append('"').append(" INTEGER PRIMARY KEY  UNIQUE , ");
			temp.append('"').append(KEY_ENTITY_STATE).append('"').append(" INTEGER, ");
			temp.append('"').append(KEY_VALUE).append('"').append(" TEXT, ");
			temp.append('"').append(KEY_DELETED).append('"').append(" INTEGER, ");
			temp.append('"').append(KEY_DATE_CREATED).append('"').append(" TEXT, ");
			temp.append('"').append(KEY_DATE_MODIFIED).append('"').append(" TEXT, ");
			temp.append('"').append(FK_AGENT_ID).append('"').append(" INTEGER, ");
			temp.append('"').append(FK_CUSTOM_PROPERTY_ID).append('"').append(" INTEGER);");

            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(temp.toString());
            } else {
                com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL(
                        (SQLiteDatabase)db,temp.toString());
            }

            // This line is reached only if the statement succeeded; without it, endTransaction
            // rolls the work back.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Insert AgentProperty
     *
     * @param agentProperty AgentProperty
     * @return ID of inserted agentProperty
     */
    public long add(AgentProperty agentProperty) {

        // Set to -1 if an exception is thrown. A failed replace itself also returns
        // -1.
        long x = 0;

        // replace inserts the row, or deletes and rewrites an existing row with the same _id, so
        // add also works as an update and returns the row id of the written row.
        try {
            getWritableDB();
            db.beginTransaction();

            ContentValues values = new ContentValues();

            // The _id is written explicitly, so the stored key is whatever id the object carries
            // rather than one chosen by SQLite.
            values.put(KEY_ID, agentProperty.get_id());
            values.put(KEY_ENTITY_STATE, agentProperty.get_entityState());
            values.put(KEY_VALUE, agentProperty.get_value());
            // The boolean is stored as an integer, and the readers below turn it back into a
            // boolean by comparing it with 1.
            values.put(KEY_DELETED, agentProperty.is_deleted());
            values.put(KEY_DATE_CREATED, agentProperty.get_dateCreated());
            values.put(KEY_DATE_MODIFIED, agentProperty.get_dateModified());
            values.put(FK_AGENT_ID, agentProperty.get_fkAgentId());
            values.put(FK_CUSTOM_PROPERTY_ID, agentProperty.get_fkCustomPropertyId());

            if (!(db instanceof SQLiteDatabase)) {
                x = db.replace(TABLE_NAME, null, values);
            } else {
                x = com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.replace(
                        (SQLiteDatabase)db, TABLE_NAME, null, values);
            }

            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            x = -1;
        } finally {
            db.endTransaction();
        }

        return x;
    }

    /**
     * Return all agentProperty
     *
     * @return agentProperty array list
     */
    public ArrayList<AgentProperty> getAll() {
        // The list is never null: it is empty when no rows exist or when a failure comes before
        // the first row, and it holds the rows read so far when a failure comes partway through.
        ArrayList<AgentProperty> mAgentPropertList = new ArrayList<AgentProperty>();
        Cursor c = null;

        try {
            getReadableDB();
            // Reads also run in a transaction, and the finally block ends it on every path.
            db.beginTransaction();

            String[] columns = new String[]{KEY_ID, KEY_ENTITY_STATE, KEY_VALUE, KEY_DELETED,
                    KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_AGENT_ID, FK_CUSTOM_PROPERTY_ID};
            String selection = null;
            String[] selectionArgs = null;

            if (!(this.db instanceof SQLiteDatabase)) {
                c = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
            } else {
                c = com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.query(
                        (SQLiteDatabase)this.db, TABLE_NAME, columns, selection,
                        null, null, null, null);
            }

            if (c != null) {

                // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never
                // runs.
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    AgentProperty agentProperty = new AgentProperty();

                    agentProperty.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
                    agentProperty.set_entityState(c.getInt(c.getColumnIndex(KEY_ENTITY_STATE)));
                    agentProperty.set_value(c.getString(c.getColumnIndex(KEY_VALUE)));
                    // Only a stored 1 gives true; 0 or any other number gives false.
                    agentProperty.set_deleted(c.getInt(c.getColumnIndex(KEY_DELETED)) == 1);
                    agentProperty.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
                    agentProperty.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));
                    agentProperty.set_fkAgentId(c.getLong(c.getColumnIndex(FK_AGENT_ID)));
                    agentProperty.set_fkCustomPropertyId(c.getLong(c.getColumnIndex(FK_CUSTOM_PROPERTY_ID)));

                    mAgentPropertList.add(agentProperty);
                }

            }// if cursor not null

            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();

            // Here the cursor is closed after the transaction ends; get closes it first, and
            // either order releases both.
            if (c != null)
                c.close();

        }

        return mAgentPropertList;
    }

    /**
     * Return all AgentProperty of the agent with the specified id.
     *
     * @param id ID of agent
     * @return AgentProperty array list of the agent
     */
    public ArrayList<AgentProperty> getAllByAgentId(long id) {
        ArrayList<AgentProperty> mAgentPropertList = new ArrayList<AgentProperty>();
        Cursor c = null;

        try {
            getReadableDB();
            db.beginTransaction();

            // The id is a long, so the clause holds only digits and maybe a minus sign; for id 42
            // it is agent_id=42.
            String selection = FK_AGENT_ID + "=" + String.valueOf(id);
            String[] columns = new String[]{KEY_ID, KEY_ENTITY_STATE, KEY_VALUE, KEY_DELETED,
                    KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_AGENT_ID, FK_CUSTOM_PROPERTY_ID};

            if (!(this.db instanceof SQLiteDatabase)) {
                c = db.query(TABLE_NAME, columns, selection, null, null, null, null);
            } else {
                c = com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.query(
                        (SQLiteDatabase)this.db, TABLE_NAME, columns, selection,
                        null, null, null, null);
            }

            if (c != null) {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    AgentProperty agentProperty = new AgentProperty();

                    agentProperty.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
                    agentProperty.set_entityState(c.getInt(c.getColumnIndex(KEY_ENTITY_STATE)));
                    agentProperty.set_value(c.getString(c.getColumnIndex(KEY_VALUE)));
                    agentProperty.set_deleted(c.getInt(c.getColumnIndex(KEY_DELETED)) == 1);
                    agentProperty.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
                    agentProperty.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));
                    agentProperty.set_fkAgentId(c.getLong(c.getColumnIndex(FK_AGENT_ID)));
                    agentProperty.set_fkCustomPropertyId(c.getLong(c.getColumnIndex(FK_CUSTOM_PROPERTY_ID)));

                    mAgentPropertList.add(agentProperty);

                }
            }// if cursor not null

            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();

            if (c != null)
                c.close();

        }
        return mAgentPropertList;
    }

    /**
     * Return the AgentProperty with the specified id.
     *
     * @param id ID of agentProperty
     * @return AgentProperty with the specified id
     */
    public AgentProperty get(long id) {
        // The object returned is never null. When no row matches, it is returned just as the
        // no-argument constructor left it, so callers must tell that case apart by its field
        // values.
        AgentProperty agentProperty = new AgentProperty();
        Cursor c = null;

        try {
            getReadableDB();
            db.beginTransaction();

            // For id 7 the clause is _id=7; _id is the primary key, so at most one row can match.
            String selection = KEY_ID + "=" + String.valueOf(id);
            String[] columns = new String[]{KEY_ID, KEY_ENTITY_STATE, KEY_VALUE, KEY_DELETED,
                    KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_AGENT_ID, FK_CUSTOM_PROPERTY_ID};

            if (!(this.db instanceof SQLiteDatabase)) {
                c = db.query(TABLE_NAME, columns, selection, null, null, null, null);
            } else {
                c = com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.query(
                        (SQLiteDatabase)this.db, TABLE_NAME, columns, selection,
                        null, null, null, null);
            }

            if (c != null) {
                // Only the first row is read; isAfterLast is true right after moveToFirst only
                // when the cursor is empty.
                c.moveToFirst();
                boolean isAfterLast = c.isAfterLast();

                if (!isAfterLast) {
                    agentProperty.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
                    agentProperty.set_entityState(c.getInt(c.getColumnIndex(KEY_ENTITY_STATE)));
                    agentProperty.set_value(c.getString(c.getColumnIndex(KEY_VALUE)));
                    agentProperty.set_deleted(c.getInt(c.getColumnIndex(KEY_DELETED)) == 1);
                    agentProperty.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
                    agentProperty.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));
                    agentProperty.set_fkAgentId(c.getLong(c.getColumnIndex(FK_AGENT_ID)));
                    agentProperty.set_fkCustomPropertyId(c.getLong(c.getColumnIndex(FK_CUSTOM_PROPERTY_ID)));
                }

            }// if cursor not null

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();

            db.endTransaction();

        }
        return agentProperty;
    }

    /**
     * Return the AgentProperty of the specified agent and custom property.
     *
     * @param agentId ID of agent
     * @param customPropertyId ID of custom property
     * @return AgentProperty matching both ids
     */
    public AgentProperty getByAgentIdAndPropertyId(long agentId, long customPropertyId) {
        AgentProperty agentProperty = new AgentProperty();
        Cursor c = null;

        try {
            getReadableDB();
            db.beginTransaction();

            // For agentId 7 and customPropertyId 3 the clause is agent_id=7 AND
            // custom_property_id=3. The schema does not make this pair unique, so if several rows
            // match, only the first one returned is used.
            String selection = FK_AGENT_ID + "=" + String.valueOf(agentId) + " AND " + FK_CUSTOM_PROPERTY_ID + "=" + String.valueOf(customPropertyId);
            String[] columns = new String[]{KEY_ID, KEY_ENTITY_STATE, KEY_VALUE, KEY_DELETED,
                    KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_AGENT_ID, FK_CUSTOM_PROPERTY_ID};

            if (!(this.db instanceof SQLiteDatabase)) {
                c = db.query(TABLE_NAME, columns, selection, null, null, null, null);
            } else {
                c = com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.query(
                        (SQLiteDatabase)this.db, TABLE_NAME, columns, selection,
                        null, null, null, null);
            }

            if (c != null) {
                c.moveToFirst();
                boolean isAfterLast = c.isAfterLast();

                if (!isAfterLast) {
                    agentProperty.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
                    agentProperty.set_entityState(c.getInt(c.getColumnIndex(KEY_ENTITY_STATE)));
                    agentProperty.set_value(c.getString(c.getColumnIndex(KEY_VALUE)));
                    agentProperty.set_deleted(c.getInt(c.getColumnIndex(KEY_DELETED)) == 1);
                    agentProperty.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
                    agentProperty.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));
                    agentProperty.set_fkAgentId(c.getLong(c.getColumnIndex(FK_AGENT_ID)));
                    agentProperty.set_fkCustomPropertyId(c.getLong(c.getColumnIndex(FK_CUSTOM_PROPERTY_ID)));
                }

            }// if cursor not null

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();

            db.endTransaction();

        }
        return agentProperty;
    }

    /**
     * Delete agent property with the specified id
     *
     * @param id AgentProperty id
     */
    public void delete(long id) {
        // Deleting an id with no row changes nothing and raises no error. Failures are printed and
        // swallowed, and the method returns void, so the caller gets no sign of either case.
        try {
            getWritableDB();
            db.beginTransaction();

            String deleteQuery = KEY_ID + "=\"" + id + "\"";

            if (!(db instanceof SQLiteDatabase)) {
                db.delete(TABLE_NAME, deleteQuery, null);
            } else {
                com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.delete(
                        (SQLiteDatabase)db, TABLE_NAME, deleteQuery, null);
            }

            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Delete all agent properties
     */
    public void deleteAll() {
        // A null where clause removes every row but keeps the table, all in a single transaction.
        try {
            getWritableDB();
            db.beginTransaction();

            if (!(db instanceof SQLiteDatabase)) {
                db.delete(TABLE_NAME, null, null);
            } else {
                com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.delete(
                        (SQLiteDatabase)db, TABLE_NAME, null, null);
            }

            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
