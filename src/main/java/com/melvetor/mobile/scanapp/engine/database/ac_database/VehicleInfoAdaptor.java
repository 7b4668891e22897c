/*
 * Maps VehicleInfo objects to and from the vehicle_info SQLite table. The static onCreate builds
 * the table, and onUpgrade hands schema changes to VehicleInfoTableMigrator. Each instance method
 * first calls getWritableDB or getReadableDB, then works through the inherited db field inside a
 * transaction that is marked successful only if no exception occurs. Exceptions are printed and
 * swallowed, so callers get a default result (0, an empty list or an unfilled VehicleInfo) instead
 * of an error.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.VehicleInfo;

import java.util.ArrayList;

public class VehicleInfoAdaptor extends BaseTableAdapter {

	private static final String TAG = "VehicleInfoAdaptor";
	/**
	 * These column names must match the CREATE statement in onCreate and in
	 * VehicleInfoTableMigrator.schemaV32, because the queries below select them by name.
	 */
	public static final String TABLE_NAME = "vehicle_info";
	public static final String KEY_ID = "_id";
	public static final String KEY_ENTITY_STATE = "entity_state";
	public static final String KEY_NAME = "name";
	public static final String KEY_DELETED = "deleted";
	public static final String KEY_ORDER_INDEX = "order_index";
	public static final String KEY_DATE_CREATED = "date_created";
	public static final String KEY_DATE_MODIFIED = "date_modified";
	public static final String FK_ACTION_CENTER_ID = "action_center_id";
	
	public VehicleInfoAdaptor(Context context) {
		super(context);
	}
	
	/**
	 * Passes the version pair to VehicleInfoTableMigrator, whose schema map registers the
	 * vehicle_info definition under version 32.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVer, int newVer) {
		VehicleInfoTableMigrator vimg = new VehicleInfoTableMigrator(database);
		vimg.doMigration(oldVer, newVer);
	}
	
	/**
	 * If execSQL throws, the transaction ends without being marked successful, so it rolls back;
	 * the exception is printed, not rethrown.
	 */
	public static void onCreate(SQLiteDatabase db) {
		try{
			db.beginTransaction();
			db.execSQL("create table vehicle_info (\"_id\" INTEGER PRIMARY KEY  UNIQUE , \"entity_state\" INTEGER, \"name\" TEXT, \"deleted\" INTEGER, \"order_index\" INTEGER, \"date_created\" TEXT, \"date_modified\" TEXT, \"action_center_id\" INTEGER);");
			db.setTransactionSuccessful();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Uses replace, so a row whose _id already exists is overwritten instead of failing. It
	 * returns the row id from replace, -1 if replace reports an error, or 0 if an exception is
	 * thrown first.
	 */
	public long add(VehicleInfo ve) {
		long result = 0;
		try {
			getWritableDB();
			db.beginTransaction();
			
			ContentValues initValues = new ContentValues();
			initValues.put(KEY_ID, ve.get_id());
			initValues.put(KEY_ENTITY_STATE, ve.get_entityState());
			initValues.put(KEY_NAME, ve.get_name());
			// The boolean is stored as 1 or 0, which the readers turn back into a flag by
			// comparing with 1.
			initValues.put(KEY_DELETED, ve.is_deleted());
			initValues.put(KEY_ORDER_INDEX, ve.get_orderIndex());
			initValues.put(KEY_DATE_CREATED, ve.get_dateCreated());
			initValues.put(KEY_DATE_MODIFIED, ve.get_dateModified());
			initValues.put(FK_ACTION_CENTER_ID, ve.get_fkActionCenterId());
			
			result = db.replace(TABLE_NAME, null, initValues);
			
			db.setTransactionSuccessful();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return result;
	}
	
	/**
	 * Returns every row, including soft-deleted ones, in ascending order_index order.
	 */
	public ArrayList<VehicleInfo> getAll() {
		ArrayList<VehicleInfo> result = new ArrayList<VehicleInfo>();
		Cursor cursor = null;
		try{
			getReadableDB();
			db.beginTransaction();
			
			cursor = db.query(TABLE_NAME, new String[]{KEY_ID, KEY_ENTITY_STATE, KEY_NAME, KEY_DELETED,
					KEY_ORDER_INDEX, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_ACTION_CENTER_ID}, null, null, null, null, KEY_ORDER_INDEX + " ASC");													

			if(cursor != null) {
				// On an empty result, moveToFirst leaves the cursor after the last row, so the
				// loop is skipped and the list stays empty.
				cursor.moveToFirst();
				while(!cursor.isAfterLast())
				{
					VehicleInfo temp_se = new VehicleInfo();
					temp_se.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					temp_se.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));
					temp_se.set_name(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
					// The flag is true only for a stored 1; a NULL reads as 0 and gives false.
					temp_se.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1);
					temp_se.set_orderIndex(cursor.getInt(cursor.getColumnIndex(KEY_ORDER_INDEX)));
					temp_se.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
					temp_se.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
					temp_se.set_fkActionCenterId(cursor.getLong(cursor.getColumnIndex(FK_ACTION_CENTER_ID)));
					
					result.add(temp_se);
					cursor.moveToNext();
				}
			}
			
			db.setTransactionSuccessful();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if(cursor != null)
				cursor.close();
		}
		return result;
	}
	
	/**
	 * Returns only rows with deleted=0 that belong to the given action center, in order_index
	 * order. For example, acId 7 gives the selection deleted=0 AND action_center_id=7, and rows
	 * whose deleted value is NULL do not match.
	 */
	public ArrayList<VehicleInfo> getAllNotDeletedByAcID(long acId){
		ArrayList<VehicleInfo> result = new ArrayList<VehicleInfo>();
		Cursor cursor = null;
		try{
			getReadableDB();
			db.beginTransaction();
			final String SELECTION_DELETED = KEY_DELETED + "=0 AND "+FK_ACTION_CENTER_ID+"="+String.valueOf(acId);
			
			cursor = db.query(TABLE_NAME, new String[]{KEY_ID, KEY_ENTITY_STATE, KEY_NAME, KEY_DELETED,
					KEY_ORDER_INDEX, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_ACTION_CENTER_ID}, SELECTION_DELETED, null, null, null, KEY_ORDER_INDEX + " ASC");													

			if(cursor != null) {
				cursor.moveToFirst();
				while(!cursor.isAfterLast())
				{
					VehicleInfo temp_se = new VehicleInfo();
					temp_se.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					temp_se.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));
					temp_se.set_name(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
					temp_se.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1);
					temp_se.set_orderIndex(cursor.getInt(cursor.getColumnIndex(KEY_ORDER_INDEX)));
					temp_se.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
					temp_se.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
					temp_se.set_fkActionCenterId(cursor.getLong(cursor.getColumnIndex(FK_ACTION_CENTER_ID)));
					
					result.add(temp_se);
					cursor.moveToNext();
				}
			}
			
			db.setTransactionSuccessful();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if(cursor != null)
				cursor.close();
		}
		return result;
	}
	
	/**
	 * Returns a new VehicleInfo even when no row matches or an error occurs, so callers never get
	 * null and should check the fields that were filled.
	 */
	public VehicleInfo get(long id) {
		VehicleInfo result = new VehicleInfo();
		Cursor cursor = null;
		try {
			getReadableDB();
			db.beginTransaction();
			final String SELECTION_ID = KEY_ID +"="+String.valueOf(id);
				
			cursor = db.query(TABLE_NAME, new String[]{KEY_ID, KEY_ENTITY_STATE, KEY_NAME, KEY_DELETED,
					KEY_ORDER_INDEX, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_ACTION_CENTER_ID}, SELECTION_ID, null, null, null, null);
			
			if(cursor != null) {
				cursor.moveToFirst();
				// Only the first row is read; because _id is the primary key, at most one row can
				// match.
				if(!cursor.isAfterLast())
				{
					result.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					result.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));
					result.set_name(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
					result.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1);
					result.set_orderIndex(cursor.getInt(cursor.getColumnIndex(KEY_ORDER_INDEX)));
					result.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
					result.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
					result.set_fkActionCenterId(cursor.getLong(cursor.getColumnIndex(FK_ACTION_CENTER_ID)));
				}
			}
			db.setTransactionSuccessful();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null)
				cursor.close();
			db.endTransaction();
		}
		return result;
	}
	
	/**
	 * Removes the row whose _id equals id. For example, 5 gives the clause _id="5". No row is
	 * affected if none matches.
	 */
	public void delete(long id) {
		try {
			getWritableDB();
			db.beginTransaction();
			String where = KEY_ID + "=\"" + id + "\"";
			db.delete(TABLE_NAME, where, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * A null where clause removes every row but keeps the table and its schema.
	 */
	public void deleteAll() {
		try {
			getWritableDB();
			db.beginTransaction();
			db.delete(TABLE_NAME, null, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

}
