/*
 * Persists driver certification records in the driver_certification SQLite table: onCreate builds
 * the table, onUpgrade hands schema changes to DriverCertificationTableMigrator, and instance
 * methods add, read and delete rows. Each instance method first obtains the inherited db handle
 * through getWritableDB or getReadableDB and opens a transaction. It then routes the SQL call
 * through New Relic's SQLiteInstrumentation when db is an SQLiteDatabase, and calls db directly
 * otherwise. The three readers map each cursor row onto a DriverCertification with the same
 * column-to-setter mapping. Every method catches exceptions, prints them and ends the transaction
 * in finally, so a failure shows up only as a default or partial return value.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.DriverCertification;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

public class DriverCertificationAdaptor extends BaseTableAdapter {    

	private static final String TAG = "DriverCertificationAdaptor";
    
	public static final String TABLE_NAME = "driver_certification";

	/**
	 * Primary key column; add writes it explicitly with REPLACE, so a row with an existing _id is
	 * overwritten rather than duplicated.
	 */
	public final static String KEY_ID = "_id";
	public final static String KEY_ENTITY_STATE = "entity_state";
	public final static String KEY_NAME = "name";
	public final static String KEY_TYPE = "type";
	/**
	 * Integer flag; readers treat only 1 as deleted, and getAllNotDeletedForSpecificAC keeps only
	 * rows where it equals 0.
	 */
	public final static String KEY_DELETED = "deleted";
	/**
	 * Ascending sort key for getAll and getAllNotDeletedForSpecificAC.
	 */
	public final static String KEY_ORDER_INDEX = "order_index";
	public final static String KEY_DATE_CREATED = "date_created";
	public final static String KEY_DATE_MODIFIED = "date_modified";
	/**
	 * Links a certification to an action center and is the second condition of the filter in
	 * getAllNotDeletedForSpecificAC.
	 */
	public final static String FK_ACTION_CENTER_ID = "action_center_id";	
		
	
	public DriverCertificationAdaptor(Context context) {
        super(context);
    }  
	
	/**
	 * Delegates to the migrator, passing currentVersion and oldVersion in that order; the DDL for
	 * each version comes from the migrator's schema map.
	 */
	public static void onUpgrade(SQLiteDatabase db, int currentVersion, int oldVersion) {
		DriverCertificationTableMigrator migrator = new DriverCertificationTableMigrator(db);
		migrator.doMigration(currentVersion, oldVersion);
	}

	/**
	 * Creates the table inside a transaction; if execSQL throws, the exception is printed and
	 * endTransaction runs without setTransactionSuccessful, so the transaction is rolled back.
	 */
	public static void onCreate(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			// Database calls are routed through New Relic instrumentation when available
			if (!(db instanceof SQLiteDatabase)) {
				// These column names must stay in step with the KEY_ constants and with schemaV32
				// in the migrator, because the readers look columns up by those constants.
				db.execSQL("create table driver_certification (\"_id\" INTEGER PRIMARY KEY  UNIQUE , \"entity_state\" INTEGER, \"name\" TEXT, \"type\" INTEGER, \"deleted\" INTEGER, \"order_index\" INTEGER, \"date_created\" TEXT, \"date_modified\" TEXT, \"action_center_id\" INTEGER);");
			} else {
				SQLiteInstrumentation.execSQL((SQLiteDatabase) db, "create table driver_certification (\"_id\" INTEGER PRIMARY KEY  UNIQUE , \"entity_state\" INTEGER, \"name\" TEXT, \"type\" INTEGER, \"deleted\" INTEGER, \"order_index\" INTEGER, \"date_created\" TEXT, \"date_modified\" TEXT, \"action_center_id\" INTEGER);");
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}


	/**
	 * Writes one certification with REPLACE. It returns the row id from replace, which the library
	 * reports as -1 on a failed write. It returns 0 when an exception is caught before replace
	 * returns.
	 */
	public long add(DriverCertification certification){
		long id=0;		
		try{
			// Called before any use of db, which the rest of the method reads from the base
			// adapter.
			this.getWritableDB();
			db.beginTransaction();
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_ID, certification.get_id());
			initialValues.put(KEY_ENTITY_STATE, certification.get_entityState());
			initialValues.put(KEY_NAME, certification.get_name());
			initialValues.put(KEY_TYPE, certification.get_type());
			initialValues.put(KEY_DELETED, certification.is_deleted());
			initialValues.put(KEY_ORDER_INDEX, certification.get_orderIndex());
			initialValues.put(KEY_DATE_CREATED, certification.get_dateCreated());
			initialValues.put(KEY_DATE_MODIFIED, certification.get_dateModified());
			initialValues.put(FK_ACTION_CENTER_ID, certification.get_fkActionCenterId());
			if (!(db instanceof SQLiteDatabase)) {
				id = db.replace(DriverCertificationAdaptor.TABLE_NAME, null, initialValues);
			} else {
				id = SQLiteInstrumentation.replace((SQLiteDatabase) db, DriverCertificationAdaptor.TABLE_NAME, null, initialValues);
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();	
		}finally{			
			db.endTransaction();
		}
		return id;
	}
	
	/**
	 * Returns every row, deleted or not, ordered by order_index ascending. An empty table gives an
	 * empty list. After an exception the list holds the rows mapped before it was thrown.
	 */
	public ArrayList<DriverCertification> getAll() {		
		ArrayList<DriverCertification> certifications = new ArrayList<DriverCertification>();
		Cursor cursor = null;		
		try{
			this.getReadableDB();
			db.beginTransaction();			
			String[] projection = {KEY_ID, KEY_ENTITY_STATE, KEY_NAME, KEY_TYPE, KEY_DELETED, KEY_ORDER_INDEX, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_ACTION_CENTER_ID};
			if (!(db instanceof SQLiteDatabase)) {
				cursor = db.query(TABLE_NAME,
		    			projection,
		    			null, 
		    			null, 
		    			null, 
		    			null,         
		    			KEY_ORDER_INDEX + " ASC");
			} else {
				cursor = SQLiteInstrumentation.query((SQLiteDatabase) db,
		    			TABLE_NAME,
		    			projection,
		    			null, 
		    			null, 
		    			null, 
		    			null,         
		    			KEY_ORDER_INDEX + " ASC");
			}	    
			if (cursor != null) {
				// On an empty cursor isAfterLast is already true after moveToFirst, so the loop
				// body never runs.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					DriverCertification certification = new DriverCertification();	    
					certification.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					certification.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));
					certification.set_name(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
					certification.set_type(cursor.getInt(cursor.getColumnIndex(KEY_TYPE)));
					// Only the integer 1 maps to true; 0 and any other value map to false.
					certification.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1 ? true : false);
					certification.set_orderIndex(cursor.getInt(cursor.getColumnIndex(KEY_ORDER_INDEX)));
					certification.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
					certification.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
					certification.set_fkActionCenterId(cursor.getLong(cursor.getColumnIndex(FK_ACTION_CENTER_ID)));
					certifications.add(certification);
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
	    return certifications;
	}
	
	/**
	 * Returns the rows of one action center whose deleted column equals 0, ordered by order_index
	 * ascending, using the same row mapping as getAll.
	 */
	public ArrayList<DriverCertification> getAllNotDeletedForSpecificAC(long action_center_id) {
		ArrayList<DriverCertification> cretifications = new ArrayList<DriverCertification>();
		Cursor cursor = null;		
		try{
			this.getReadableDB();
			db.beginTransaction();
			// The filter is built by concatenation; for action_center_id 7 it reads deleted=0 AND
			// action_center_id=7. A row whose deleted is NULL is left out, because NULL=0 is not
			// true in SQL.
			String whereArgs = KEY_DELETED+"=0 AND "+FK_ACTION_CENTER_ID+"="+action_center_id;
			String[] projection = {KEY_ID, KEY_ENTITY_STATE, KEY_NAME, KEY_TYPE, KEY_DELETED, KEY_ORDER_INDEX, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_ACTION_CENTER_ID};
			if (!(db instanceof SQLiteDatabase)) {
				cursor = db.query(TABLE_NAME,
		    			projection,
		    			whereArgs, 
		    			null, 
		    			null, 
		    			null,         
		    			KEY_ORDER_INDEX + " ASC");
			} else {
				cursor = SQLiteInstrumentation.query((SQLiteDatabase) db,
		    			TABLE_NAME,
		    			projection,
		    			whereArgs, 
		    			null, 
		    			null, 
		    			null,         
		    			KEY_ORDER_INDEX + " ASC");
			}	    
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					DriverCertification certification = new DriverCertification();	    
					certification.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					certification.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));
					certification.set_name(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
					certification.set_type(cursor.getInt(cursor.getColumnIndex(KEY_TYPE)));
					certification.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1 ? true : false);
					certification.set_orderIndex(cursor.getInt(cursor.getColumnIndex(KEY_ORDER_INDEX)));
					certification.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
					certification.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
					certification.set_fkActionCenterId(cursor.getLong(cursor.getColumnIndex(FK_ACTION_CENTER_ID)));
					cretifications.add(certification);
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
	    return cretifications;
	}
	
	/**
	 * Looks up one row by _id and copies it into a fresh DriverCertification. When no row matches
	 * or an exception occurs, the newly constructed object is returned unchanged, so the result is
	 * never null and a miss is not signalled.
	 */
	public DriverCertification get(long id){
		DriverCertification certification = new DriverCertification();	    
		Cursor cursor = null;		
		try{
			this.getReadableDB();
			db.beginTransaction();			
			// For id 42 the selection is _id=42, with no ordering, since at most one row can match
			// the primary key.
			String whereArgs = KEY_ID+"="+id;
			String[] projection = {KEY_ID, KEY_ENTITY_STATE, KEY_NAME, KEY_TYPE, KEY_DELETED, KEY_ORDER_INDEX, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_ACTION_CENTER_ID};
			
			if (!(db instanceof SQLiteDatabase)) {
				cursor = db.query(TABLE_NAME,
		    			projection,
		    			whereArgs, 
		    			null, 
		    			null, 
		    			null,         
		    			null);
			} else {
				cursor = SQLiteInstrumentation.query((SQLiteDatabase) db, 
						TABLE_NAME,
		    			projection,
		    			whereArgs, 
		    			null, 
		    			null, 
		    			null,         
		    			null);
			}	    		    	
			if (cursor != null) {
				cursor.moveToFirst();
				// Only the first row is read, because the primary key allows no second match.
				if (!cursor.isAfterLast()) {
					certification.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					certification.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));
					certification.set_name(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
					certification.set_type(cursor.getInt(cursor.getColumnIndex(KEY_TYPE)));
					certification.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1 ? true : false);
					certification.set_orderIndex(cursor.getInt(cursor.getColumnIndex(KEY_ORDER_INDEX)));
					certification.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
					certification.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
					certification.set_fkActionCenterId(cursor.getLong(cursor.getColumnIndex(FK_ACTION_CENTER_ID)));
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
	    return certification;
	}
	
	/**
	 * Removes the row with the given _id. No matching row is not an error, and the number of
	 * removed rows is not returned.
	 */
	public void delete(long id) {
		try {
			this.getWritableDB();
			db.beginTransaction();
			if (!(db instanceof SQLiteDatabase)) {
				// The id is wrapped in double quotes, so id 5 gives the selection _id="5".
				db.delete(TABLE_NAME, KEY_ID + "=\"" + id + "\"", null);
			} else {
				SQLiteInstrumentation.delete((SQLiteDatabase) db, TABLE_NAME, KEY_ID + "=\"" + id + "\"", null);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * A null where clause removes every row of the table, in one transaction that is rolled back
	 * if the delete throws.
	 */
	public void deleteAll() {
		try {
			this.getWritableDB();
			db.beginTransaction();
			if (!(db instanceof SQLiteDatabase)) {
				db.delete(TABLE_NAME, null, null);
			} else {
				SQLiteInstrumentation.delete((SQLiteDatabase)db, TABLE_NAME, null, null);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
}
