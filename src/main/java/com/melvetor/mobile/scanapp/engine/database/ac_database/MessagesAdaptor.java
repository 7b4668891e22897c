/*
 * Stores Message entities in the messages_table SQLite table and reads them back. The static
 * onCreate and onUpgrade methods act on a database handle passed in: onCreate runs the create
 * statement, and onUpgrade hands the version numbers to MessagesTableMigrator. Instance methods
 * first call getWritableDB or getReadableDB before using the inherited db field. They then wrap
 * their work in a transaction, route each statement through SQLiteInstrumentation when db is a
 * SQLiteDatabase, and map rows to Message by column name. Exceptions are printed and swallowed, so
 * callers get a default result instead of an error.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Message;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Calendar;

public class MessagesAdaptor extends BaseTableAdapter {

	/**
	 * These column names are shared with the schema builder in MessagesTableMigrator and with
	 * every query projection here, so renaming one means changing both create statements as well.
	 */
	public static final String TABLE_NAME            = "messages_table";
	/**
	 * This is the primary key; because add uses replace, a second add with the same _id overwrites
	 * the existing row.
	 */
	public static final String KEY_ID 				= "_id";
	public static final String KEY_ENTITY_STATE 		= "entity_state";
	public static final String KEY_BODY 				= "body";
	public static final String KEY_STATUS 			= "status";
	public static final String KEY_DATE_STATUS_CHANGED= "date_status_changed";
	public static final String KEY_DATE_READ 		= "date_read";
	public static final String KEY_DELETED 			= "deleted";
	public static final String KEY_DATE_CREATED 		= "date_created";
	public static final String KEY_DATE_MODIFIED 	= "date_modified";
	public static final String FK_AGENT_ID		 	= "agent_id";
	public static final String FK_ACTION_CENTER_ID 	= "action_center_id";

	public MessagesAdaptor(Context context) {
		super(context);
	}

	/**
	 * Delegates entirely to a MessagesTableMigrator built on the same db handle.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		new MessagesTableMigrator(db).doMigration(oldVersion, newVersion);
	}

	public static void onCreate(SQLiteDatabase db) {

		// Runs the create statement in its own transaction. If the statement throws,
		// setTransactionSuccessful is skipped, so endTransaction rolls back and the stack trace is
		// printed.
		try {
			db.beginTransaction();
			if(db instanceof SQLiteDatabase){
				// The column list and types must stay identical to the one schemaV42 in
				// MessagesTableMigrator produces.
				SQLiteInstrumentation.execSQL((SQLiteDatabase)db,"create table messages_table (\"_id\" INTEGER PRIMARY KEY  UNIQUE , \"entity_state\" INTEGER, \"body\" TEXT, \"status\" INTEGER, \"date_status_changed\" TEXT, \"date_read\" TEXT, \"deleted\" INTEGER, \"date_created\" TEXT, \"date_modified\" TEXT, \"agent_id\" INTEGER, \"action_center_id\" INTEGER);");
			} else {
				db.execSQL("create table messages_table (\"_id\" INTEGER PRIMARY KEY  UNIQUE , \"entity_state\" INTEGER, \"body\" TEXT, \"status\" INTEGER, \"date_status_changed\" TEXT, \"date_read\" TEXT, \"deleted\" INTEGER, \"date_created\" TEXT, \"date_modified\" TEXT, \"agent_id\" INTEGER, \"action_center_id\" INTEGER);");
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Writes every field of message as one row and returns the row id that replace reports.
	 * Because resultId starts at 0, an exception before the write returns 0, while replace itself
	 * reports a failed write as -1.
	 */
	public long add(Message message){
		long resultId=0;
		try {
			this.getWritableDB();
			db.beginTransaction();
			
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_ID, message.get_id());
			initialValues.put(KEY_ENTITY_STATE, message.get_entityState());
			initialValues.put(KEY_BODY, message.get_body());
			initialValues.put(KEY_STATUS, message.get_status());
			initialValues.put(KEY_DATE_STATUS_CHANGED, message.get_dateStatusChanged());
			initialValues.put(KEY_DATE_READ, message.get_dateRead());
			// The boolean deleted flag is stored as an integer, and the readers treat only 1 as
			// true.
			initialValues.put(KEY_DELETED, message.is_deleted());
			initialValues.put(KEY_DATE_CREATED, message.get_dateCreated());
			initialValues.put(KEY_DATE_MODIFIED, message.get_dateModified());
			initialValues.put(FK_AGENT_ID, message.get_fkAgentId());
			initialValues.put(FK_ACTION_CENTER_ID, message.get_fkActionCenterId());
			
			if(db instanceof SQLiteDatabase){
				// Inserts the row, or replaces the row that already holds this _id. For example,
				// adding id 7 twice leaves one row with the second message's values.
				resultId = SQLiteInstrumentation.replace((SQLiteDatabase)db,TABLE_NAME, null, initialValues);
			} else {
				resultId = db.replace(TABLE_NAME, null, initialValues);
			}
			// Success is marked only after replace returns; an exception skips this line, so
			// endTransaction rolls the write back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return resultId;
	}

	/**
	 * Looks up one row by _id and never returns null. When no row matches or the query fails, a
	 * freshly constructed Message with default field values comes back, so callers must check its
	 * fields to detect a miss.
	 */
	public Message get(long id){
		Message entry = new Message();
		Cursor cursor = null;
		try {
			this.getReadableDB();
			db.beginTransaction();
			// Builds the where clause by concatenating the numeric id, so id 15 gives _id=15; no
			// selection arguments are passed.
			String selectionArgs=KEY_ID+"="+String.valueOf(id);
			if(db instanceof SQLiteDatabase){
				cursor = SQLiteInstrumentation.query((SQLiteDatabase)db,TABLE_NAME, new String [] {KEY_ID,KEY_ENTITY_STATE,KEY_BODY,KEY_STATUS,KEY_DATE_STATUS_CHANGED,KEY_DATE_READ,KEY_DELETED,KEY_DATE_CREATED,KEY_DATE_MODIFIED,FK_AGENT_ID,FK_ACTION_CENTER_ID}, selectionArgs, null, null, null, null);
			} else {
				cursor = db.query(TABLE_NAME, new String [] {KEY_ID,KEY_ENTITY_STATE,KEY_BODY,KEY_STATUS,KEY_DATE_STATUS_CHANGED,KEY_DATE_READ,KEY_DELETED,KEY_DATE_CREATED,KEY_DATE_MODIFIED,FK_AGENT_ID,FK_ACTION_CENTER_ID}, selectionArgs, null, null, null, null);
			}
			if (cursor != null) {
				cursor.moveToFirst();
				// On an empty cursor, isAfterLast is already true after moveToFirst, so this guard
				// skips the mapping and entry keeps its defaults.
				if (!cursor.isAfterLast()) {
					entry.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					entry.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));
					entry.set_body(cursor.getString(cursor.getColumnIndex(KEY_BODY)));
					entry.set_status(cursor.getInt(cursor.getColumnIndex(KEY_STATUS)));
					entry.set_dateStatusChanged(cursor.getLong(cursor.getColumnIndex(KEY_DATE_STATUS_CHANGED)));
					entry.set_dateRead(cursor.getLong(cursor.getColumnIndex(KEY_DATE_READ)));
					// Any stored value other than 1 maps to false.
					entry.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1);
					entry.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
					entry.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
					
					entry.set_fkAgentId(cursor.getLong(cursor.getColumnIndex(FK_AGENT_ID)));
					entry.set_fkActionCenterId(cursor.getLong(cursor.getColumnIndex(FK_ACTION_CENTER_ID)));
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
		}
		return entry;
	}

	/**
	 * Returns every row as a new list, newest date_created first. An empty table or a failed query
	 * yields an empty list, not null. If an exception hits mid-loop, the rows added before it stay
	 * in the returned list.
	 */
	public ArrayList<Message> getAll() {
		ArrayList<Message> array = new ArrayList<Message>();
		Cursor cursor = null;
		try {
			this.getReadableDB();
			db.beginTransaction();
			if(db instanceof SQLiteDatabase){
				cursor = SQLiteInstrumentation.query((SQLiteDatabase)db,TABLE_NAME, new String [] {KEY_ID,KEY_ENTITY_STATE,KEY_BODY,KEY_STATUS,KEY_DATE_STATUS_CHANGED,KEY_DATE_READ,KEY_DELETED,KEY_DATE_CREATED,KEY_DATE_MODIFIED,FK_AGENT_ID,FK_ACTION_CENTER_ID}, null, null, null, null, KEY_DATE_CREATED+" DESC");
			} else {
				cursor = db.query(TABLE_NAME, new String [] {KEY_ID,KEY_ENTITY_STATE,KEY_BODY,KEY_STATUS,KEY_DATE_STATUS_CHANGED,KEY_DATE_READ,KEY_DELETED,KEY_DATE_CREATED,KEY_DATE_MODIFIED,FK_AGENT_ID,FK_ACTION_CENTER_ID}, null, null, null, null, KEY_DATE_CREATED+" DESC");
			}
			if (cursor != null) {
				cursor.moveToFirst();
				// Walks from the first row until isAfterLast, building a fresh Message on each
				// pass so list entries share no state.
				while (!cursor.isAfterLast()) {
					Message entry = new Message();
					entry.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					entry.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));
					entry.set_body(cursor.getString(cursor.getColumnIndex(KEY_BODY)));
					entry.set_status(cursor.getInt(cursor.getColumnIndex(KEY_STATUS)));
					entry.set_dateStatusChanged(cursor.getLong(cursor.getColumnIndex(KEY_DATE_STATUS_CHANGED)));
					entry.set_dateRead(cursor.getLong(cursor.getColumnIndex(KEY_DATE_READ)));
					entry.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1);
					entry.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
					entry.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
					
					entry.set_fkAgentId(cursor.getLong(cursor.getColumnIndex(FK_AGENT_ID)));
					entry.set_fkActionCenterId(cursor.getLong(cursor.getColumnIndex(FK_ACTION_CENTER_ID)));
					array.add(entry);
					// Without this advance the loop would never reach isAfterLast.
					cursor.moveToNext();
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (cursor != null)
				cursor.close();
		}
		return array;
	}
	
	/**
	 * Returns rows whose entity_state and status both equal the arguments, with no ORDER BY. For
	 * example, (1, 3) builds the clause entity_state=1 AND status=3. An empty result, a failure,
	 * or a partly filled list behaves as in getAll.
	 */
	public ArrayList<Message> getAll_EntityState_and_MessageStatus(int entityState ,int messageStatus) {
		ArrayList<Message> array = new ArrayList<Message>();
		Cursor cursor = null;
		try {
			this.getReadableDB();
			db.beginTransaction();
			// Both ints are concatenated directly into the clause rather than bound as arguments.
			String selectionArgs=KEY_ENTITY_STATE+"="+String.valueOf(entityState)+" AND "+KEY_STATUS+"="+String.valueOf(messageStatus);
			if(db instanceof SQLiteDatabase){
				cursor = SQLiteInstrumentation.query((SQLiteDatabase)db,TABLE_NAME, new String [] {KEY_ID,KEY_ENTITY_STATE,KEY_BODY,KEY_STATUS,KEY_DATE_STATUS_CHANGED,KEY_DATE_READ,KEY_DELETED,KEY_DATE_CREATED,KEY_DATE_MODIFIED,FK_AGENT_ID,FK_ACTION_CENTER_ID}, selectionArgs, null, null, null, null);
			} else {
				cursor = db.query(TABLE_NAME, new String [] {KEY_ID,KEY_ENTITY_STATE,KEY_BODY,KEY_STATUS,KEY_DATE_STATUS_CHANGED,KEY_DATE_READ,KEY_DELETED,KEY_DATE_CREATED,KEY_DATE_MODIFIED,FK_AGENT_ID,FK_ACTION_CENTER_ID}, selectionArgs, null, null, null, null);
			}
			
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Message entry = new Message();
					entry.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					entry.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));
					entry.set_body(cursor.getString(cursor.getColumnIndex(KEY_BODY)));
					entry.set_status(cursor.getInt(cursor.getColumnIndex(KEY_STATUS)));
					entry.set_dateStatusChanged(cursor.getLong(cursor.getColumnIndex(KEY_DATE_STATUS_CHANGED)));
					entry.set_dateRead(cursor.getLong(cursor.getColumnIndex(KEY_DATE_READ)));
					entry.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1);
					entry.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
					entry.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
					
					entry.set_fkAgentId(cursor.getLong(cursor.getColumnIndex(FK_AGENT_ID)));
					entry.set_fkActionCenterId(cursor.getLong(cursor.getColumnIndex(FK_ACTION_CENTER_ID)));
					array.add(entry);
					cursor.moveToNext();
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (cursor != null)
				cursor.close();
		}
		return array;
	}

	/**
	 * Same as getAll_EntityState_and_MessageStatus, but it filters on entity_state alone and also
	 * returns rows in no specified order.
	 */
	public ArrayList<Message> getAll_EntityState(int entityState) {
		ArrayList<Message> array = new ArrayList<Message>();
		Cursor cursor = null;
		try {
			this.getReadableDB();
			db.beginTransaction();
			String selectionArgs=KEY_ENTITY_STATE+"="+String.valueOf(entityState);
			if(db instanceof SQLiteDatabase){
				cursor = SQLiteInstrumentation.query((SQLiteDatabase)db,TABLE_NAME, new String [] {KEY_ID,KEY_ENTITY_STATE,KEY_BODY,KEY_STATUS,KEY_DATE_STATUS_CHANGED,KEY_DATE_READ,KEY_DELETED,KEY_DATE_CREATED,KEY_DATE_MODIFIED,FK_AGENT_ID,FK_ACTION_CENTER_ID}, selectionArgs, null, null, null, null);
			} else {
				cursor = db.query(TABLE_NAME, new String [] {KEY_ID,KEY_ENTITY_STATE,KEY_BODY,KEY_STATUS,KEY_DATE_STATUS_CHANGED,KEY_DATE_READ,KEY_DELETED,KEY_DATE_CREATED,KEY_DATE_MODIFIED,FK_AGENT_ID,FK_ACTION_CENTER_ID}, selectionArgs, null, null, null, null);
			}
			
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Message entry = new Message();
					entry.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					entry.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));
					entry.set_body(cursor.getString(cursor.getColumnIndex(KEY_BODY)));
					entry.set_status(cursor.getInt(cursor.getColumnIndex(KEY_STATUS)));
					entry.set_dateStatusChanged(cursor.getLong(cursor.getColumnIndex(KEY_DATE_STATUS_CHANGED)));
					entry.set_dateRead(cursor.getLong(cursor.getColumnIndex(KEY_DATE_READ)));
					entry.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1);
					entry.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
					entry.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
					
					entry.set_fkAgentId(cursor.getLong(cursor.getColumnIndex(FK_AGENT_ID)));
					entry.set_fkActionCenterId(cursor.getLong(cursor.getColumnIndex(FK_ACTION_CENTER_ID)));
					array.add(entry);
					cursor.moveToNext();
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (cursor != null)
				cursor.close();
		}
		return array;
	}
	
	/**
	 * Deletes every row in one transaction, because a null where clause matches all rows.
	 */
	public void deleteAll() {
		try {
			this.getWritableDB();
			db.beginTransaction();
			if(db instanceof SQLiteDatabase){
				SQLiteInstrumentation.delete((SQLiteDatabase)db,TABLE_NAME, null, null);
			} else {
				db.delete(TABLE_NAME, null, null);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	
	/**
	 * Deletes rows whose status is 2 and whose date_read is positive and no later than
	 * numberOfDays days before now. For example, numberOfDays 30 moves the cutoff back 30 calendar
	 * days from the current moment, and 0 uses the current moment itself.
	 */
	public void cleanUpOldData(int numberOfDays) {

		Calendar c = Calendar.getInstance();
		// Calendar.add with DATE moves whole days and carries across month and year boundaries,
		// and getTimeInMillis turns the cutoff into the millisecond value compared against
		// date_read.
		c.add(Calendar.DATE, -numberOfDays);

		try {
			this.getWritableDB();
			db.beginTransaction();
			// The date_read >0 term keeps rows whose date_read is 0, even though 0 falls below any
			// cutoff.
			String strWhereClause = KEY_DATE_READ+"<=? AND "+KEY_STATUS+"=? AND "+KEY_DATE_READ+" >0";
			if(db instanceof SQLiteDatabase){
				// The placeholders are filled in order: the cutoff in milliseconds first, then the
				// status value 2.
				SQLiteInstrumentation.delete((SQLiteDatabase)db,TABLE_NAME, strWhereClause, new String[] { String.valueOf(c.getTimeInMillis()),String.valueOf(2) });
			} else {
				db.delete(TABLE_NAME, strWhereClause, new String[] { String.valueOf(c.getTimeInMillis()),String.valueOf(2) });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
}
