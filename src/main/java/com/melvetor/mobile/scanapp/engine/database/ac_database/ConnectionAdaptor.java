/*
 * Stores Connection entities in one SQLite table and maps them back. The static onCreate builds
 * the table and two indexes, and onUpgrade hands schema changes to a migrator. The instance
 * methods add, read and delete rows: each one first obtains the inherited db handle, wraps its
 * work in a transaction, and sends the SQL call through SQLiteInstrumentation when db is a
 * SQLiteDatabase, otherwise calling db directly. Reads map each cursor row into a Connection by
 * column name and turn 0/1 integers into booleans. Errors are printed and swallowed, so callers
 * get a zero id, a partial or empty list, or an unpopulated Connection instead of an exception.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Connection;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

/**
 * Inherits the db field and the getReadableDB and getWritableDB methods that every instance method
 * calls before touching db.
 */
public class ConnectionAdaptor extends BaseTableAdapter {
	
	private static final String TAG = "ConnectionAdaptor";
	/**
	 * Used by every query and by the index statements, but the CREATE TABLE text in onCreate
	 * spells the name out literally, so a rename must change both.
	 */
	public static final String TABLE_NAME = "connection_table";
	
	/**
	 * Column names used by ContentValues, projections and selections; each must match a column
	 * written literally in the create statement in onCreate.
	 */
	public static final String KEY_ID = "_id";
	public static final String KEY_ENTITY_STATE = "entity_state";
	public static final String KEY_STATUS = "status";
	public static final String KEY_ON_DUTY = "on_duty";
	public static final String KEY_DATE_ON_DUTY_CHANGED = "date_on_duty_changed";
	public static final String KEY_DATE_STATUS_CHANGED = "date_status_changed";
	public static final String KEY_EXPIRE_DATE = "expire_date";
	public static final String KEY_LAST_SCAN_DATE = "last_scan_date";
	public static final String KEY_READY_TO_LOAD = "ready_to_load";
	public static final String KEY_DELETED = "deleted";
	public static final String KEY_DATE_CREATED = "date_created";
	public static final String KEY_DATE_MODIFIED = "date_modified";
	/**
	 * These are plain INTEGER columns with no FOREIGN KEY constraint declared; createIndexes
	 * indexes action_center_id alone and agent_id together with action_center_id.
	 */
	public static final String FK_ACTION_CENTER_ID = "action_center_id";
	public static final String FK_AGENT_ID = "agent_id";
	public static final String FK_INVITE_ID = "invite_id";
	public static final String FK_EVENTS_TEMPLATE_ID = "events_template_id";
	
	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 */
	public ConnectionAdaptor(final Context context){
		super(context);
	}
	
	/**
	 * Whenever the database is updated to the current version this method should be called
	 * to assess which migrations need to be applied to it
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	public static void onUpgrade(final SQLiteDatabase db, final int oldVersion, 
			final int newVersion){
		// A new migrator is built around the same db for each upgrade, and both version numbers
		// are passed on unchanged; this method opens no transaction of its own.
		final ConnectionTableMigrator connectionTableMigrator = new ConnectionTableMigrator(db);
		connectionTableMigrator.doMigration(oldVersion, newVersion);
	}
	
	/**
	 * Creates the table and any other objects necessary for this table to function
	 * @param db
	 */
	public static void onCreate(final SQLiteDatabase db){
		try {
            // Table creation runs in its own transaction: if execSQL throws,
            // setTransactionSuccessful is skipped, endTransaction rolls back, and the error is
            // only printed.
            db.beginTransaction();
            // Both branches carry the same SQL text, so any schema change has to be made in both
            // strings.
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("create table connection_table ("
                        + "\"_id\" INTEGER PRIMARY KEY UNIQUE" 
                        + " , \"entity_state\" INTEGER"
                        + ", \"status\" INTEGER"
                        + ", \"on_duty\" INTEGER"
                        + ", \"date_on_duty_changed\" INTEGER"
                        + ", \"date_status_changed\" INTEGER"
                        + ", \"expire_date\" INTEGER"
                        + ", \"last_scan_date\" INTEGER"
                        + ", \"ready_to_load\" INTEGER"
                        + ", \"deleted\" INTEGER, \"date_created\" TEXT"
                        + ", \"date_modified\" TEXT, \"action_center_id\" INTEGER"
                        + ", \"agent_id\" INTEGER, \"invite_id\" INTEGER"
                        + ", \"events_template_id\" INTEGER);");
            } else {
                // _id is declared INTEGER PRIMARY KEY, so it is also the SQLite row id that
                // replace in add returns; the boolean fields are INTEGER columns holding 0 or 1,
                // and date_created and date_modified are declared TEXT.
                SQLiteInstrumentation.execSQL((SQLiteDatabase)db, "create table connection_table ("
                        + "\"_id\" INTEGER PRIMARY KEY UNIQUE" 
                        + " , \"entity_state\" INTEGER"
                        + ", \"status\" INTEGER"
                        + ", \"on_duty\" INTEGER"
                        + ", \"date_on_duty_changed\" INTEGER"
                        + ", \"date_status_changed\" INTEGER"
                        + ", \"expire_date\" INTEGER"
                        + ", \"last_scan_date\" INTEGER"
                        + ", \"ready_to_load\" INTEGER"
                        + ", \"deleted\" INTEGER, \"date_created\" TEXT"
                        + ", \"date_modified\" TEXT, \"action_center_id\" INTEGER"
                        + ", \"agent_id\" INTEGER, \"invite_id\" INTEGER"
                        + ", \"events_template_id\" INTEGER);");
            }
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		// Index creation starts only after the table transaction has ended, and it is attempted
		// whether or not table creation succeeded.
		createIndexes(db);
	}
	
	/**
	 * Each index is created in its own try block and transaction, so if the first statement
	 * throws, for example because the index already exists, the error is printed and the second
	 * index is still attempted.
	 */
	private static void createIndexes(final SQLiteDatabase db) {
		try {
            db.beginTransaction();
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("create index connection_table_action_center_id_idx on "
                        + TABLE_NAME + "(" + ConnectionAdaptor.FK_ACTION_CENTER_ID + ");");
            } else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase)db, "create index connection_table_action_center_id_idx on "
                        + TABLE_NAME + "(" + ConnectionAdaptor.FK_ACTION_CENTER_ID + ");");
            }
			db.setTransactionSuccessful();
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		try {
            db.beginTransaction();
            if (!(db instanceof SQLiteDatabase)) {
                // Column order matters: agent_id leads, so this index has the same equality pair
                // that getByAgentIdAndActionCenterId filters on. The single-column index above
                // matches getByActionCenterId, which filters on action_center_id alone.
                db.execSQL("create index connection_table_agent_id_action_center_id_idx on "
                        + TABLE_NAME + "(" + ConnectionAdaptor.FK_AGENT_ID 
                        + ", " 
                        + ConnectionAdaptor.FK_ACTION_CENTER_ID
                        + ");");
            } else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase)db, "create index connection_table_agent_id_action_center_id_idx on "
                        + TABLE_NAME + "(" + ConnectionAdaptor.FK_AGENT_ID 
                        + ", " 
                        + ConnectionAdaptor.FK_ACTION_CENTER_ID
                        + ");");
            }
			db.setTransactionSuccessful();
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Adds a new connection to the data store, replacing any row with the same id
	 * @param v - Connection to add to the data table
	 * @return - returns the id of the new row in the table
	 */
	public long add(final Connection v) {
		// Stays 0 when anything throws before replace returns; replace itself yields -1 when the
		// write fails, and otherwise the row id, which here equals the _id written.
		long insertID = 0;
		try {
			// Called before any use of the inherited db field; setTransactionSuccessful below is
			// reached only if nothing in between throws.
			getWritableDB();
			db.beginTransaction();
			final ContentValues initialValues = new ContentValues();
			// _id comes from the entity, so SQLite does not assign the id; a Connection whose id
			// matches an existing row overwrites that row.
			initialValues.put(KEY_ID, v.get_id());
			initialValues.put(KEY_ENTITY_STATE, v.get_entityState());
            initialValues.put(KEY_STATUS, v.get_status());
            // Boolean values are stored as 1 or 0 in the INTEGER columns, which is the form the
            // read methods test with == 1.
            initialValues.put(KEY_ON_DUTY, v.is_onDuty());
            initialValues.put(KEY_DATE_ON_DUTY_CHANGED, v.get_dateOnDutyChanged());
            initialValues.put(KEY_DATE_STATUS_CHANGED, v.get_dateStatusChanged());
            initialValues.put(KEY_EXPIRE_DATE, v.get_expireDate());
            initialValues.put(KEY_LAST_SCAN_DATE, v.get_lastScanDate());
            initialValues.put(KEY_READY_TO_LOAD, v.is_readyToLoad());
            initialValues.put(KEY_DELETED, v.is_deleted());
            initialValues.put(KEY_DATE_CREATED, v.get_dateCreated());
            initialValues.put(KEY_DATE_MODIFIED, v.get_dateModified());
            initialValues.put(FK_ACTION_CENTER_ID, v.get_fkActionCenterId());
            initialValues.put(FK_AGENT_ID, v.get_fkAgentId());
            initialValues.put(FK_INVITE_ID, v.get_fkInviteId());
            initialValues.put(FK_EVENTS_TEMPLATE_ID, v.get_fkEventsTemplateId());
			// replace performs INSERT OR REPLACE: with _id 5 already present, the old row is
			// deleted and a new one inserted, so any column missing from initialValues would not
			// carry over; all sixteen table columns are put above.
			insertID = (!(db instanceof SQLiteDatabase)) ? db.replace(TABLE_NAME, null, initialValues) : 
			    SQLiteInstrumentation.replace((SQLiteDatabase)db, TABLE_NAME, null, initialValues);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Commits if setTransactionSuccessful was reached; otherwise the replace is rolled
			// back.
			db.endTransaction();
		}
		return insertID;
	}
	
	/**
	 * Returns all information stored in the connection table
	 * @return - returns list of entries in the connection table
	 */
	public ArrayList<Connection> getAll() {
		// Returned even after an exception, so rows mapped before the failure stay in the list and
		// a partial result looks the same as a complete one.
		final ArrayList<Connection> toReturn = new ArrayList<Connection>();
		Cursor c = null;
		try {
			getReadableDB();
			// The read also runs inside a transaction, which ends in finally before the cursor is
			// closed.
			db.beginTransaction();
			// The projection lists ready_to_load before last_scan_date, unlike the table; this
			// does no harm because every value below is looked up by name with getColumnIndex.
			final String[] connectionColumns = new String[] { 
					KEY_ID, 
					KEY_ENTITY_STATE,
					KEY_STATUS, 
					KEY_ON_DUTY, 
					KEY_DATE_ON_DUTY_CHANGED,
					KEY_DATE_STATUS_CHANGED,
	                KEY_EXPIRE_DATE, 
	                KEY_READY_TO_LOAD, 
	                KEY_DELETED, 
	                KEY_LAST_SCAN_DATE, 
	                KEY_DATE_CREATED, 
	                KEY_DATE_MODIFIED, 
	                FK_ACTION_CENTER_ID, 
	                FK_AGENT_ID, 
	                FK_INVITE_ID, 
	                FK_EVENTS_TEMPLATE_ID };
			// No selection is given, so every row is returned, including rows whose deleted column
			// is 1.
			c = (!(db instanceof SQLiteDatabase)) ? db.query(TABLE_NAME, 
			        connectionColumns, null, null, null, null, null) : 
			        SQLiteInstrumentation.query((SQLiteDatabase)db, TABLE_NAME, connectionColumns, 
			                null, null, null, null, null);
			if (c != null) {
				// On an empty result moveToFirst fails and isAfterLast is true, so the loop body
				// never runs and an empty list is returned.
				c.moveToFirst();
				while (!c.isAfterLast()) {
					final Connection v = new Connection();
					v.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
					v.set_entityState(c.getInt(c.getColumnIndex(KEY_ENTITY_STATE)));
					v.set_status(c.getInt(c.getColumnIndex(KEY_STATUS)));
					// Any stored value other than 1 maps to false.
					v.set_onDuty(c.getInt(c.getColumnIndex(KEY_ON_DUTY)) == 1);
					v.set_dateOnDutyChanged(c.getLong(c.getColumnIndex(KEY_DATE_ON_DUTY_CHANGED)));
					v.set_dateStatusChanged(c.getLong(c.getColumnIndex(KEY_DATE_STATUS_CHANGED)));
					v.set_expireDate(c.getLong(c.getColumnIndex(KEY_EXPIRE_DATE)));
					v.set_lastScanDate(c.getLong(c.getColumnIndex(KEY_LAST_SCAN_DATE)));
					v.set_readyToLoad(c.getInt(c.getColumnIndex(KEY_READY_TO_LOAD)) == 1);
					v.set_deleted(c.getInt(c.getColumnIndex(KEY_DELETED)) == 1);
					v.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
					v.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));
					v.set_fkActionCenterId(c.getLong(c.getColumnIndex(FK_ACTION_CENTER_ID)));
					v.set_fkAgentId(c.getLong(c.getColumnIndex(FK_AGENT_ID)));
					v.set_fkInviteId(c.getLong(c.getColumnIndex(FK_INVITE_ID)));
					v.set_fkEventsTemplateId(c.getLong(c.getColumnIndex(FK_EVENTS_TEMPLATE_ID)));
					toReturn.add(v);
					c.moveToNext();
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			// Closed in finally so the cursor is released on both the normal path and the
			// exception path.
			if (c != null) {
				c.close();
			}
		}
		return toReturn;
	}
	
	/**
     * Returns all information stored in the connection table with a provided entity state type
     * @param entityState - entity state type for connection entries in storage
     * @return - returns list of entries in the connection table
     */
    public ArrayList<Connection> getAll_with_EntityState(int entityState) {
        // Same mapping as getAll, but restricted to rows whose entity_state equals the argument;
        // an empty list can mean either no match or a failed query.
        final ArrayList<Connection> toReturn = new ArrayList<Connection>();
        Cursor c = null;
        try {
            getReadableDB();
            db.beginTransaction();
            // The int is concatenated into the clause instead of being passed as a selection
            // argument; for entityState 3 the WHERE text is entity_state=3.
            final String selectionCriteria = KEY_ENTITY_STATE + "="
                    + String.valueOf(entityState);
            final String[] connectionColumns = new String[] { 
                    KEY_ID, 
                    KEY_ENTITY_STATE,
                    KEY_STATUS, 
                    KEY_ON_DUTY, 
                    KEY_DATE_ON_DUTY_CHANGED,
                    KEY_DATE_STATUS_CHANGED,
                    KEY_EXPIRE_DATE, 
                    KEY_READY_TO_LOAD, 
                    KEY_DELETED, 
                    KEY_LAST_SCAN_DATE, 
                    KEY_DATE_CREATED, 
                    KEY_DATE_MODIFIED, 
                    FK_ACTION_CENTER_ID, 
                    FK_AGENT_ID, 
                    FK_INVITE_ID, 
                    FK_EVENTS_TEMPLATE_ID };
            c = (!(db instanceof SQLiteDatabase)) ? db.query(
                    TABLE_NAME, connectionColumns, selectionCriteria, null,
                    null, null, null) : 
                        SQLiteInstrumentation.query((SQLiteDatabase)db, TABLE_NAME, connectionColumns, 
                                selectionCriteria, null, null, null, null);
            if (c != null) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    final Connection v = new Connection();
                    v.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
                    v.set_entityState(c.getInt(c.getColumnIndex(KEY_ENTITY_STATE)));
                    v.set_status(c.getInt(c.getColumnIndex(KEY_STATUS)));
                    v.set_onDuty(c.getInt(c.getColumnIndex(KEY_ON_DUTY)) == 1);
                    v.set_dateOnDutyChanged(c.getLong(c.getColumnIndex(KEY_DATE_ON_DUTY_CHANGED)));
                    v.set_dateStatusChanged(c.getLong(c.getColumnIndex(KEY_DATE_STATUS_CHANGED)));
                    v.set_expireDate(c.getLong(c.getColumnIndex(KEY_EXPIRE_DATE)));
                    v.set_lastScanDate(c.getLong(c.getColumnIndex(KEY_LAST_SCAN_DATE)));
                    v.set_readyToLoad(c.getInt(c.getColumnIndex(KEY_READY_TO_LOAD)) == 1);
                    v.set_deleted(c.getInt(c.getColumnIndex(KEY_DELETED)) == 1);
                    v.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
                    v.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));
                    v.set_fkActionCenterId(c.getLong(c.getColumnIndex(FK_ACTION_CENTER_ID)));
                    v.set_fkAgentId(c.getLong(c.getColumnIndex(FK_AGENT_ID)));
                    v.set_fkInviteId(c.getLong(c.getColumnIndex(FK_INVITE_ID)));
                    v.set_fkEventsTemplateId(c.getLong(c.getColumnIndex(FK_EVENTS_TEMPLATE_ID)));
                    toReturn.add(v);
                    c.moveToNext();
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (c != null) {
                c.close();
            }
        }
        return toReturn;
    }

	/**
	 * Returns only the first item in the Connection table that has an ID equal to connectionID
	 * @param connectionID - ID to search for in the connection table
	 * @return - returns connection entry that has an ID equal to connectionID
	 */
	public Connection get(final long connectionID) {
		// Created before the query and returned in every case. When no row matches or the query
		// throws, the caller receives this Connection as its no-arg constructor left it, never
		// null, so a miss has to be recognised from its field values.
		final Connection v = new Connection();
		Cursor c = null;
		try {
			getReadableDB();
			db.beginTransaction();
			// For connectionID 42 the clause is _id=42; _id is the primary key, so at most one row
			// can match.
			final String selectionCriteria = KEY_ID + "="
					+ String.valueOf(connectionID);
			final String[] connectionColumns = new String[] { 
					KEY_ID, 
					KEY_ENTITY_STATE,
					KEY_STATUS, 
					KEY_ON_DUTY, 
					KEY_DATE_ON_DUTY_CHANGED,
					KEY_DATE_STATUS_CHANGED,
	                KEY_EXPIRE_DATE, 
	                KEY_READY_TO_LOAD, 
	                KEY_DELETED, 
	                KEY_LAST_SCAN_DATE, 
	                KEY_DATE_CREATED, 
	                KEY_DATE_MODIFIED, 
	                FK_ACTION_CENTER_ID, 
	                FK_AGENT_ID, 
	                FK_INVITE_ID, 
	                FK_EVENTS_TEMPLATE_ID };
			c = (!(db instanceof SQLiteDatabase)) ? db.query(
					TABLE_NAME, connectionColumns, selectionCriteria, null,
					null, null, null) : 
				SQLiteInstrumentation.query((SQLiteDatabase)db, TABLE_NAME, connectionColumns, 
						selectionCriteria, null, null, null, null);
			if (c != null) {
				c.moveToFirst();
				// Only the first row is mapped; with a unique _id there is no second row.
				if (!c.isAfterLast()) {
					v.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
					v.set_entityState(c.getInt(c.getColumnIndex(KEY_ENTITY_STATE)));
					v.set_status(c.getInt(c.getColumnIndex(KEY_STATUS)));
					v.set_onDuty(c.getInt(c.getColumnIndex(KEY_ON_DUTY)) == 1);
					v.set_dateOnDutyChanged(c.getLong(c.getColumnIndex(KEY_DATE_ON_DUTY_CHANGED)));
					v.set_dateStatusChanged(c.getLong(c.getColumnIndex(KEY_DATE_STATUS_CHANGED)));
					v.set_expireDate(c.getLong(c.getColumnIndex(KEY_EXPIRE_DATE)));
					v.set_lastScanDate(c.getLong(c.getColumnIndex(KEY_LAST_SCAN_DATE)));
					v.set_readyToLoad(c.getInt(c.getColumnIndex(KEY_READY_TO_LOAD)) == 1);
					v.set_deleted(c.getInt(c.getColumnIndex(KEY_DELETED)) == 1);
					v.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
					v.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));
					v.set_fkActionCenterId(c.getLong(c.getColumnIndex(FK_ACTION_CENTER_ID)));
					v.set_fkAgentId(c.getLong(c.getColumnIndex(FK_AGENT_ID)));
					v.set_fkInviteId(c.getLong(c.getColumnIndex(FK_INVITE_ID)));
					v.set_fkEventsTemplateId(c.getLong(c.getColumnIndex(FK_EVENTS_TEMPLATE_ID)));
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Here the cursor is closed before endTransaction, the reverse of the order in getAll.
			if (c != null) {
				c.close();
			}
			db.endTransaction();
		}
		return v;
	}
	
	/**
	 * Returns only the first item in the Connection table that has a action center ID equal to actionCenterID
	 * @param actionCenterID - action center ID to search for in the connection table
	 * @return - returns connection entry that has a action center ID equal to actionCenterID
	 */
	public Connection getByActionCenterId(final long actionCenterID) {
		// action_center_id is not declared unique, so several rows may match. No ORDER BY is
		// given, so SQLite decides which matching row comes first and is mapped.
		final Connection v = new Connection();
		Cursor c = null;
		try {
			getReadableDB();
			db.beginTransaction();
			// For actionCenterID 12 the clause is action_center_id=12, the column covered by the
			// single-column index.
			final String selectionCriteria = FK_ACTION_CENTER_ID + "="
					+ String.valueOf(actionCenterID);
			final String[] connectionColumns = new String[] { 
					KEY_ID, 
					KEY_ENTITY_STATE,
					KEY_STATUS, 
					KEY_ON_DUTY, 
					KEY_DATE_ON_DUTY_CHANGED,
					KEY_DATE_STATUS_CHANGED,
	                KEY_EXPIRE_DATE, 
	                KEY_READY_TO_LOAD, 
	                KEY_DELETED, 
	                KEY_LAST_SCAN_DATE, 
	                KEY_DATE_CREATED, 
	                KEY_DATE_MODIFIED, 
	                FK_ACTION_CENTER_ID, 
	                FK_AGENT_ID, 
	                FK_INVITE_ID, 
	                FK_EVENTS_TEMPLATE_ID };
			c = (!(db instanceof SQLiteDatabase)) ? db.query(
					TABLE_NAME, connectionColumns, selectionCriteria, null,
					null, null, null) : 
				SQLiteInstrumentation.query((SQLiteDatabase)db, TABLE_NAME, connectionColumns, 
						selectionCriteria, null, null, null, null);
			if (c != null) {
				c.moveToFirst();
				if (!c.isAfterLast()) {
					v.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
					v.set_entityState(c.getInt(c.getColumnIndex(KEY_ENTITY_STATE)));
					v.set_status(c.getInt(c.getColumnIndex(KEY_STATUS)));
					v.set_onDuty(c.getInt(c.getColumnIndex(KEY_ON_DUTY)) == 1);
					v.set_dateOnDutyChanged(c.getLong(c.getColumnIndex(KEY_DATE_ON_DUTY_CHANGED)));
					v.set_dateStatusChanged(c.getLong(c.getColumnIndex(KEY_DATE_STATUS_CHANGED)));
					v.set_expireDate(c.getLong(c.getColumnIndex(KEY_EXPIRE_DATE)));
					v.set_lastScanDate(c.getLong(c.getColumnIndex(KEY_LAST_SCAN_DATE)));
					v.set_readyToLoad(c.getInt(c.getColumnIndex(KEY_READY_TO_LOAD)) == 1);
					v.set_deleted(c.getInt(c.getColumnIndex(KEY_DELETED)) == 1);
					v.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
					v.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));
					v.set_fkActionCenterId(c.getLong(c.getColumnIndex(FK_ACTION_CENTER_ID)));
					v.set_fkAgentId(c.getLong(c.getColumnIndex(FK_AGENT_ID)));
					v.set_fkInviteId(c.getLong(c.getColumnIndex(FK_INVITE_ID)));
					v.set_fkEventsTemplateId(c.getLong(c.getColumnIndex(FK_EVENTS_TEMPLATE_ID)));
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			db.endTransaction();
		}
		return v;
	}
	
	/**
	 * Returns only the first item in the Connection table that has a agent id equal to agentID and AC id equal to actionCenterID
	 * @param agentID - agent ID to search for in the connection table
	 * @param actionCenterID - AC ID to search for in the connection table
	 * @return - returns connection entry that has an agent ID equal to agentID and AC id equal to actionCenterID
	 */
	public Connection getByAgentIdAndActionCenterId(final long agentID, final long actionCenterID) {
		// Returned unpopulated when no row has both ids or the query throws.
		final Connection v = new Connection();
		Cursor c = null;
		try {
			getReadableDB();
			db.beginTransaction();
			// For agentID 7 and actionCenterID 12 the clause reads agent_id=7 AND
			// action_center_id=12. Both terms must hold, and since the pair is not declared
			// unique, only the first matching row is mapped.
			final String selectionCriteria = FK_AGENT_ID + "="
					+ String.valueOf(agentID) + " AND " + FK_ACTION_CENTER_ID + "=" + String.valueOf(actionCenterID);            
			final String[] connectionColumns = new String[] { 
					KEY_ID, 
					KEY_ENTITY_STATE,
					KEY_STATUS, 
					KEY_ON_DUTY, 
					KEY_DATE_ON_DUTY_CHANGED,
					KEY_DATE_STATUS_CHANGED,
	                KEY_EXPIRE_DATE, 
	                KEY_READY_TO_LOAD, 
	                KEY_DELETED, 
	                KEY_LAST_SCAN_DATE, 
	                KEY_DATE_CREATED, 
	                KEY_DATE_MODIFIED, 
	                FK_ACTION_CENTER_ID, 
	                FK_AGENT_ID, 
	                FK_INVITE_ID, 
	                FK_EVENTS_TEMPLATE_ID };
			c = (!(db instanceof SQLiteDatabase)) ? db.query(
					TABLE_NAME, connectionColumns, selectionCriteria, null,
					null, null, null) : 
				SQLiteInstrumentation.query((SQLiteDatabase)db, TABLE_NAME, connectionColumns, 
						selectionCriteria, null, null, null, null);
			if (c != null) {
				c.moveToFirst();
				if (!c.isAfterLast()) {
					v.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
					v.set_entityState(c.getInt(c.getColumnIndex(KEY_ENTITY_STATE)));
					v.set_status(c.getInt(c.getColumnIndex(KEY_STATUS)));
					v.set_onDuty(c.getInt(c.getColumnIndex(KEY_ON_DUTY)) == 1);
					v.set_dateOnDutyChanged(c.getLong(c.getColumnIndex(KEY_DATE_ON_DUTY_CHANGED)));
					v.set_dateStatusChanged(c.getLong(c.getColumnIndex(KEY_DATE_STATUS_CHANGED)));
					v.set_expireDate(c.getLong(c.getColumnIndex(KEY_EXPIRE_DATE)));
					v.set_lastScanDate(c.getLong(c.getColumnIndex(KEY_LAST_SCAN_DATE)));
					v.set_readyToLoad(c.getInt(c.getColumnIndex(KEY_READY_TO_LOAD)) == 1);
					v.set_deleted(c.getInt(c.getColumnIndex(KEY_DELETED)) == 1);
					v.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
					v.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));
					v.set_fkActionCenterId(c.getLong(c.getColumnIndex(FK_ACTION_CENTER_ID)));
					v.set_fkAgentId(c.getLong(c.getColumnIndex(FK_AGENT_ID)));
					v.set_fkInviteId(c.getLong(c.getColumnIndex(FK_INVITE_ID)));
					v.set_fkEventsTemplateId(c.getLong(c.getColumnIndex(FK_EVENTS_TEMPLATE_ID)));
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			db.endTransaction();
		}
		return v;
	}
	
	/**
	 * Given an ID of a connection, the entry with the column key_id matching the id provided
	 * will be removed from the connection table
	 * @param id - is the ID in the connection table to remove from the DB
	 */
	public void delete(final long id) {
		try {
			getWritableDB();
			db.beginTransaction();
			// The id is placed inside double quotes, so id 42 gives _id="42"; because it is built
			// from a long, the text contains only digits and an optional minus sign.
			final String clause = KEY_ID + "=\"" + id + "\"";
			// An id with no matching row deletes nothing and raises no error; the affected-row
			// count returned by delete is not kept, so callers cannot tell whether a row was
			// removed.
			if (!(db instanceof SQLiteDatabase)) {
	            db.delete(TABLE_NAME, clause, null);
	        } else {
	            SQLiteInstrumentation.delete((SQLiteDatabase)db, TABLE_NAME, clause, null);
	        }
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Deletes all data from the connection table
	 */
	public void deleteAll() {
		try {
			getWritableDB();
			db.beginTransaction();
			// A null where-clause removes every row but keeps the table and its indexes, so later
			// add calls can write immediately without onCreate.
			if (!(db instanceof SQLiteDatabase)) {
	            db.delete(TABLE_NAME, null, null);
	        } else {
	            SQLiteInstrumentation.delete((SQLiteDatabase)db, TABLE_NAME, null, null);
	        }
			// All rows go in a single transaction, so a failure part-way rolls the whole delete
			// back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
}
