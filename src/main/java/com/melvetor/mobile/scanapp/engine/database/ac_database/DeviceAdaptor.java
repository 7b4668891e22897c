/*
 * Maps Device objects to and from rows of device_table in SQLite. Static onCreate builds the table
 * inside a transaction, and onUpgrade passes version changes to DeviceTableMigrator. Each instance
 * method first calls the inherited getWritableDB or getReadableDB, then works through the
 * inherited db field. It wraps its one statement in a transaction that is marked successful only
 * if no exception is thrown. Errors are printed and swallowed, so callers get defaults (-1, an
 * empty or partial list, or a blank Device) instead of exceptions.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Device;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

public class DeviceAdaptor extends BaseTableAdapter {
	private static final String TAG = "DeviceAdaptor";
	
	/**
	 * Database table
	 */
	public static final String TABLE_NAME = "device_table";
	
	/**
	 * Database fields
	 */
	public static final String KEY_ID = "_id";
	public static final String KEY_DELETED = "deleted";
	public static final String KEY_DEVICE_GUID = "device_guid";
	public static final String KEY_OS_TYPE = "os_type";
	public static final String KEY_OS_VERSION = "os_version";
	public static final String KEY_DATE_CREATED = "date_created";
	public static final String KEY_DATE_MODIFIED = "date_modified";
	/**
	 * Column with the owning agent's id; getByAgentId filters on it.
	 */
	public static final String FK_AGENT_ID = "agent_id";
	
	public DeviceAdaptor(Context context) {
		super(context);
	}
	
	/**
	 * Builds a new DeviceTableMigrator on each call and hands it both version numbers.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
    	DeviceTableMigrator migrator = new DeviceTableMigrator(db);
    	migrator.doMigration(oldVersion, newVersion);
    }
	
	/**
	 * The date columns are declared TEXT here, while getAll, get and getByAgentId read them back
	 * with getLong.
	 */
	public static void onCreate(SQLiteDatabase db){
		try{
			db.beginTransaction();
			if(db instanceof SQLiteDatabase){
				SQLiteInstrumentation.execSQL((SQLiteDatabase)db, "create table device_table (\"_id\" INTEGER PRIMARY KEY  UNIQUE , \"deleted\" INTEGER, \"device_guid\" TEXT, \"os_type\" TEXT, \"os_version\" TEXT, \"date_created\" TEXT, \"date_modified\" TEXT, \"agent_id\" INTEGER);");
			} else {
				db.execSQL("create table device_table (\"_id\" INTEGER PRIMARY KEY  UNIQUE , \"deleted\" INTEGER, \"device_guid\" TEXT, \"os_type\" TEXT, \"os_version\" TEXT, \"date_created\" TEXT, \"date_modified\" TEXT, \"agent_id\" INTEGER);");
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			// endTransaction commits only if setTransactionSuccessful ran first, so a failed
			// create leaves the database unchanged.
			db.endTransaction();
		}
	}
	
	/**
	 * Insert a new row into the database table using the fields of a
	 * Device object that is passed in
	 * @param device the device object that is to be inserted
	 * @return -1 if unsuccessful; else row id
	 */
	public long add(Device device){
		// If an exception is thrown before replace runs, -1 is returned.
		long result = -1;
		try{
			this.getWritableDB();
			this.db.beginTransaction();
			ContentValues vals = new ContentValues();
			// The row id comes from the Device itself, and replace removes any row with the same
			// _id before inserting. Adding a Device with _id 5 twice leaves one row holding the
			// second set of values.
			vals.put(KEY_ID, device.get_id());
			// The boolean is stored through ContentValues as 1 or 0, and the readers below treat
			// only 1 as deleted.
			vals.put(KEY_DELETED, device.is_deleted());
			vals.put(KEY_DEVICE_GUID, device.get_deviceGuid());
			vals.put(KEY_OS_TYPE, device.get_OSType());
			vals.put(KEY_OS_VERSION, device.get_OSVersion());
			vals.put(KEY_DATE_CREATED, device.get_dateCreated());
			vals.put(KEY_DATE_MODIFIED, device.get_dateModified());
			vals.put(FK_AGENT_ID, device.get_fkAgentId());
			if(db instanceof SQLiteDatabase) result = SQLiteInstrumentation.replace((SQLiteDatabase)db, TABLE_NAME, null, vals); else
			result = db.replace(TABLE_NAME, null, vals);
			this.db.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			this.db.endTransaction();
		}
		return result;
	}
	
	/**
	 * Get all the rows in the database table
	 * @return an Arraylist of Device objects
	 */
	public ArrayList<Device> getAll(){
		// Stays empty if the query fails or the table has no rows. If an error occurs midway
		// through the loop, the rows read so far are still returned.
		ArrayList<Device> entries = new ArrayList<Device>();
		
		Cursor cursor = null;
		
		try{
			this.getReadableDB();
			this.db.beginTransaction();
			if(db instanceof SQLiteDatabase) cursor = SQLiteInstrumentation.query((SQLiteDatabase)db, TABLE_NAME, new String[]{KEY_ID, KEY_DELETED, KEY_DEVICE_GUID, KEY_OS_TYPE, KEY_OS_VERSION, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_AGENT_ID},
								  null, null, null, null, null); else
				cursor = db.query(TABLE_NAME, new String[]{KEY_ID, KEY_DELETED, KEY_DEVICE_GUID, KEY_OS_TYPE, KEY_OS_VERSION, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_AGENT_ID},
						  null, null, null, null, null);
			if (cursor != null){
				// On an empty result, moveToFirst leaves the cursor after the last row, so the
				// loop body never runs.
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false){
					Device entry = new Device();
					entry.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					// Any stored value other than 1 reads back as false.
					entry.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1 ? true : false);
					entry.set_deviceGuid(cursor.getString(cursor.getColumnIndex(KEY_DEVICE_GUID)));
					entry.set_OSType(cursor.getString(cursor.getColumnIndex(KEY_OS_TYPE)));
					entry.set_OSVersion(cursor.getString(cursor.getColumnIndex(KEY_OS_VERSION)));
					entry.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
					entry.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
					entry.set_fkAgentId(cursor.getLong(cursor.getColumnIndex(FK_AGENT_ID)));
					entries.add(entry);
					cursor.moveToNext();
				}
				
			}
			this.db.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			this.db.endTransaction();
			 // The cursor is closed in finally, so it is released even when reading a row throws.
			 if(cursor != null) cursor.close();
		}
		return entries;
	}
	
	/**
	 * 
	 * @param id the id of the device that should be retrieved
	 * @return Device object
	 */
	public Device get(long id){
		// Returned unchanged when no row matches or an error occurs, so callers receive a default
		// Device instead of null.
		Device entry = new Device();
		
		Cursor cursor = null;
		
		try{
			this.getReadableDB();
			this.db.beginTransaction();
			// The id is written directly into the clause, so id 7 gives "_id=7".
			String where = KEY_ID + "=" + String.valueOf(id);
			if(db instanceof SQLiteDatabase) cursor = SQLiteInstrumentation.query((SQLiteDatabase)db, TABLE_NAME, new String[]{KEY_ID, KEY_DELETED, KEY_DEVICE_GUID, KEY_OS_TYPE, KEY_OS_VERSION, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_AGENT_ID},
								  where, null, null, null, null); else
								cursor = db.query(TABLE_NAME, new String[]{KEY_ID, KEY_DELETED, KEY_DEVICE_GUID, KEY_OS_TYPE, KEY_OS_VERSION, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_AGENT_ID},
							  where, null, null, null, null);
			if (cursor != null){
				cursor.moveToFirst();
				// Only the first row is read. Because _id is the primary key, at most one row can
				// match.
				if (cursor.isAfterLast() == false){
					entry.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					entry.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1 ? true : false );
					entry.set_deviceGuid(cursor.getString(cursor.getColumnIndex(KEY_DEVICE_GUID)));
					entry.set_OSType(cursor.getString(cursor.getColumnIndex(KEY_OS_TYPE)));
					entry.set_OSVersion(cursor.getString(cursor.getColumnIndex(KEY_OS_VERSION)));
					entry.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
					entry.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
					entry.set_fkAgentId(cursor.getLong(cursor.getColumnIndex(FK_AGENT_ID)));
				}
				
			}
			this.db.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			 if(cursor != null) cursor.close();
			this.db.endTransaction();
		}
		return entry;
	}
	
	/**
	 * 
	 * @param agentId the Agent_id of the device that should be retrieved
	 * @return Device object
	 */
	public Device getByAgentId(long agentId){
		// Rows are not filtered by the deleted flag, so a device marked deleted is still returned.
		Device entry = new Device();
		
		Cursor cursor = null;
		
		try{
			this.getReadableDB();
			this.db.beginTransaction();
			// For agentId 12 the clause is "agent_id=12". Nothing here stops several rows from
			// sharing an agent id; in that case the first row the query yields is used, and no
			// ordering is requested.
			String where = FK_AGENT_ID + "=" + String.valueOf(agentId);
			if(db instanceof SQLiteDatabase) cursor = SQLiteInstrumentation.query((SQLiteDatabase)db, TABLE_NAME, new String[]{KEY_ID, KEY_DELETED, KEY_DEVICE_GUID, KEY_OS_TYPE, KEY_OS_VERSION, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_AGENT_ID},
								  where, null, null, null, null); else
			cursor = db.query(TABLE_NAME, new String[]{KEY_ID, KEY_DELETED, KEY_DEVICE_GUID, KEY_OS_TYPE, KEY_OS_VERSION, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_AGENT_ID},
						  where, null, null, null, null);
			if (cursor != null){
				cursor.moveToFirst();
				if (cursor.isAfterLast() == false){
					entry.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					entry.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1 ? true : false );
					entry.set_deviceGuid(cursor.getString(cursor.getColumnIndex(KEY_DEVICE_GUID)));
					entry.set_OSType(cursor.getString(cursor.getColumnIndex(KEY_OS_TYPE)));
					entry.set_OSVersion(cursor.getString(cursor.getColumnIndex(KEY_OS_VERSION)));
					entry.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
					entry.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
					entry.set_fkAgentId(cursor.getLong(cursor.getColumnIndex(FK_AGENT_ID)));
				}
				
			}
			this.db.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			 if(cursor != null) cursor.close();
			this.db.endTransaction();
		}
		return entry;
	}
	
	/**
	 * Delete the particular device
	 * @param id the id of the device
	 */
	public void delete(long id){
		try{
			this.getWritableDB();
			this.db.beginTransaction();
			// The id is wrapped in double quotes, so id 7 gives the clause _id="7". If no row
			// matches, nothing is removed and no error is reported.
			if(db instanceof SQLiteDatabase) SQLiteInstrumentation.delete((SQLiteDatabase)db, TABLE_NAME, KEY_ID + "=\"" + id + "\"", null); else
			db.delete(TABLE_NAME, KEY_ID + "=\"" + id + "\"", null);
			this.db.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			this.db.endTransaction();
		}
	}
	
	/**
	 * Delete all devices
	 */
	public void deleteAll(){
		try{
			this.getWritableDB();
			this.db.beginTransaction();
			// A null where clause removes every row but keeps the table and its schema.
			if(db instanceof SQLiteDatabase) SQLiteInstrumentation.delete((SQLiteDatabase)db, TABLE_NAME, null, null); else
			db.delete(TABLE_NAME, null, null);
			this.db.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			this.db.endTransaction();
		}
	}
}
