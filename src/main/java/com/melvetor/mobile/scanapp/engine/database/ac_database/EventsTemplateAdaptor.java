/*
 * Stores and reads events templates in a SQLite table whose columns are named by the constants
 * below, and also saves each template's items through the shared template item adaptor. Schema
 * creation runs through onCreate, while onUpgrade hands version changes to
 * EventsTemplateTableMigrator, which repeats the same column layout. Each instance method first
 * asks the base adapter for a readable or writable handle. It then wraps its work in a transaction
 * on the inherited db field, commits only when no exception occurs and ends the transaction in
 * finally. Errors are printed and swallowed, so callers get default or partial results instead of
 * exceptions.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.EventsTemplate;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.TemplateItem;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

public class EventsTemplateAdaptor extends BaseTableAdapter {

	private static final String TAG = "EventsTemplateAdaptor";

	public static final String TABLE_NAME = "events_template";
	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_DELETED = "deleted";
	public static final String KEY_DATE_CREATED = "date_created";
	public static final String KEY_DATE_MODIFIED = "date_modified";
	public static final String FK_ACTION_CENTER_ID = "action_center_id";
	
	public EventsTemplateAdaptor(Context context) {
		super(context);
	}
	
	/**
	 * Version changes are handled entirely by the migrator built on the given handle; this class
	 * adds no upgrade steps of its own.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		EventsTemplateTableMigrator etTableMigrator = new EventsTemplateTableMigrator(db);
		etTableMigrator.doMigration(oldVersion, newVersion);
	}
	
	public static void onCreate(SQLiteDatabase db) {		
		try {
			db.beginTransaction();
		
			// Column names and types here must match schemaV32 in EventsTemplateTableMigrator,
			// which holds the same statement; changing only one leaves the create and upgrade
			// paths building different tables.
			String createTableString = "create table " + TABLE_NAME + " (" + 
				"\"" + KEY_ID + "\" INTEGER PRIMARY KEY  UNIQUE , " +
				"\"" + KEY_NAME + "\" TEXT, " +
				"\"" + KEY_DELETED + "\" INTEGER, " +
				"\"" + KEY_DATE_CREATED + "\" TEXT, " +
				"\"" + KEY_DATE_MODIFIED + "\" TEXT, " +
				"\"" + FK_ACTION_CENTER_ID + "\" INTEGER" +
				");";
			SQLiteInstrumentation.execSQL(db,createTableString);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// A failed statement is only logged; since setTransactionSuccessful is skipped, the
			// finally block rolls the transaction back.
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Inserts or overwrites the template row, then saves its items; returns the row ID from the
	 * replace, or 0 if an exception occurred before it returned.
	 */
	public long add(EventsTemplate eTemplate) {
		long _id = 0;
		
		try {
			getWritableDB();			
			db.beginTransaction();
			
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_ID, eTemplate.get_id());
			initialValues.put(KEY_NAME, eTemplate.get_name());
			// The boolean is stored as 1 or 0, matching the == 1 test used when reading rows back.
			initialValues.put(KEY_DELETED, eTemplate.is_deleted());
			initialValues.put(KEY_DATE_CREATED, eTemplate.get_dateCreated());
			initialValues.put(KEY_DATE_MODIFIED, eTemplate.get_dateModified());
			initialValues.put(FK_ACTION_CENTER_ID, eTemplate.get_fkActionCenterId());

			// replace acts as INSERT OR REPLACE, so an existing row with the same _id is
			// overwritten rather than causing a conflict.
			_id = SQLiteInstrumentation.replace(db,TABLE_NAME,null,initialValues);
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		
		try {
			// Items are written after the template transaction has ended, each in its own call, so
			// they are attempted even if the template write failed. One failing item stops the
			// rest of the loop. Items whose id is -1 are skipped.
			for (TemplateItem ti : eTemplate.get_templateItems()) {
				if (ti.get_id()!=-1) {
					DatabaseManager.Instance().getTemplateItemAdaptor().add(ti);
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return _id;
	}
	
	/**
	 * Returns every row, including those flagged deleted; an empty table gives an empty list, and
	 * an error midway returns the templates read so far.
	 */
	public ArrayList<EventsTemplate> getAll() {
		ArrayList<EventsTemplate> templates = new ArrayList<EventsTemplate>();
		Cursor cursor = null;
		try {
			getReadableDB();
			db.beginTransaction();
			cursor = SQLiteInstrumentation.query(db,TABLE_NAME, 
				new String[] {
					KEY_ID, KEY_NAME, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_ACTION_CENTER_ID
				}, 
				null, null, null, null, null);
			if (cursor!=null){
				// On an empty cursor moveToFirst leaves it after the last row, so the loop body
				// never runs.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					EventsTemplate template = new EventsTemplate();
					template.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					template.set_name(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
					template.set_deleted((cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1));
					template.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
					template.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
					template.set_fkActionCenterId(cursor.getLong(cursor.getColumnIndex(FK_ACTION_CENTER_ID)));
					templates.add(template);
					cursor.moveToNext();
				}
			}
		
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (cursor!=null)
				cursor.close();
		}
		
		return templates;
	}
	
	/**
	 * Returns a new EventsTemplate even when no row has that id or an error occurs; its fields
	 * then keep their defaults, so a non-null result does not prove the row exists.
	 */
	public EventsTemplate get(long templateId) {
		EventsTemplate template = new EventsTemplate();
		Cursor cursor = null;
		try {
			getReadableDB();
			db.beginTransaction();
			cursor = SQLiteInstrumentation.query(db,TABLE_NAME, 
					new String[] {
						KEY_ID, KEY_NAME, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_ACTION_CENTER_ID
					}, 
					KEY_ID + "=" + String.valueOf(templateId), null, null, null, null);
			if (cursor!=null){
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					template.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					template.set_name(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
					template.set_deleted((cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1));
					template.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
					template.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
					template.set_fkActionCenterId(cursor.getLong(cursor.getColumnIndex(FK_ACTION_CENTER_ID)));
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
		
		return template;
	}
	
	/**
	 * Removes only the template row; its template items are not touched here.
	 */
	public void delete(long templateId) {
		try {
			getWritableDB();
			db.beginTransaction();
			// For templateId 7 this builds the clause _id="7".
			String where = KEY_ID + "=\"" + templateId + "\"";
			SQLiteInstrumentation.delete(db,TABLE_NAME, where, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	public void deleteAll() {
		try {
			getWritableDB();
			db.beginTransaction();
			// A null where clause deletes every row in the table.
			SQLiteInstrumentation.delete(db,TABLE_NAME, null, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
}
