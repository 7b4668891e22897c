/*
 * Stores and reads capacity units in the SQLite table capacity_unit. The static onCreate and
 * onUpgrade set up the table, and onUpgrade hands version changes to CapacityUnitTableMigrator.
 * Each instance method first calls getWritableDB or getReadableDB from BaseTableAdapter and only
 * then uses the inherited db field, so that call has to come first. Every method runs its work
 * inside a transaction and prints any exception instead of throwing it. A failure therefore
 * reaches the caller only as a default result: 0, an empty list or a blank CapacityUnit.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.CapacityUnit;

import java.util.ArrayList;

public class CapacityUnitAdaptor extends BaseTableAdapter{

	private static final String TAG = "CapacityUnitAdaptor";
	
	/**
	 * The same table and column constants are used by CapacityUnitTableMigrator, so new and
	 * upgraded databases build identical columns.
	 */
	public static final String TABLE_NAME = "capacity_unit";
		//Fields
		public static final String KEY_ID 				= "_id";
		public static final String KEY_NAME 			= "name";
		public static final String KEY_CODE				= "code";
		public static final String KEY_DELETED 		= "deleted";
		public static final String KEY_DATE_CREATED 	= "date_created";
		public static final String KEY_DATE_MODIFIED 	= "date_modified";
	
		public CapacityUnitAdaptor(Context aContext) {
			super(aContext);
		}
		
		/**
		 * The migrator's only registered step is the version 32 create statement for this table.
		 */
		public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			CapacityUnitTableMigrator migrator = new CapacityUnitTableMigrator(db);
			migrator.doMigration(oldVersion, newVersion);
			}
		
		/**
		 * If execSQL throws, the exception is printed and endTransaction runs without success
		 * being set, so the table is not created and the caller is not told.
		 */
		public static void onCreate(SQLiteDatabase db)
		{
			try {
				db.beginTransaction();
		
				// The deleted flag is an INTEGER and the two dates are TEXT; this must stay in
				// step with schemaV32 in the migrator.
				String query0 = "create table " + TABLE_NAME + " " +
						"(\"" + KEY_ID + "\" INTEGER PRIMARY KEY  UNIQUE , " +
						"\"" +  KEY_NAME + "\" TEXT, " +
						"\"" +  KEY_CODE + "\" TEXT, " +
						"\"" + KEY_DELETED + "\" INTEGER, " +
						"\"" + KEY_DATE_CREATED + "\" TEXT, " +
						"\"" + KEY_DATE_MODIFIED + "\" TEXT" +
						");";
				 db.execSQL(query0);

				 db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				db.endTransaction();
			}
		}
		
		/**
		 * Writes the item as a full row keyed by its own _id, so the caller supplies the id rather
		 * than letting SQLite assign one. Returns the row ID from replace, -1 if replace reports
		 * an error, or 0 if an exception occurs before it.
		 */
		public long add(CapacityUnit item)
		{
			long response = 0;
			try {
				getWritableDB();
				db.beginTransaction();
				
				ContentValues values = new ContentValues();
				//_id
				values.put(KEY_ID, item.get_id());
				// name
				values.put(KEY_NAME, item.get_name());
				//code
				values.put(KEY_CODE, item.get_code());
				//deleted
				values.put(KEY_DELETED, item.is_deleted());
				//date_created
				values.put(KEY_DATE_CREATED, item.get_dateCreated());
				//date_modified
				values.put(KEY_DATE_MODIFIED, item.get_dateModified());
								
				// When a row with the same _id already exists, replace removes it and inserts the
				// new values, so calling add twice with one id leaves a single row.
				response = db.replace(TABLE_NAME, null, values);
				
				db.setTransactionSuccessful();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				// endTransaction commits only when setTransactionSuccessful was reached; otherwise
				// the write is rolled back.
				db.endTransaction();
			}
				return response;
		}	
		
		/**
		 * Returns every row, including those flagged as deleted; see getAll_notDeleted for the
		 * filtered list.
		 */
		public ArrayList<CapacityUnit> getAll()
		{
			Cursor cursor = null;
			ArrayList<CapacityUnit> response = new ArrayList<CapacityUnit>();
			
				try {
					getReadableDB();
					db.beginTransaction();
					cursor = db.query(TABLE_NAME, 
														new String[] { KEY_ID, KEY_NAME, KEY_CODE, KEY_DELETED,
																		KEY_DATE_CREATED, KEY_DATE_MODIFIED },
																		(String) null, 
																		(String[]) null,
																		(String) null,
																		(String) null,
																		(String) null);
					if(cursor != null)
					{
						// On an empty result, moveToFirst leaves the cursor after the last row, so
						// the loop body never runs and an empty list is returned.
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) 
						{
							CapacityUnit unit = new CapacityUnit();
							//Id
							unit.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
							//Name
							unit.set_name(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
							//code
							unit.set_code(cursor.getString(cursor.getColumnIndex(KEY_CODE)));
							//deleted
							unit.set_deleted((cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1));
							//date_created
							unit.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
							//date_modified
							unit.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
								
							// Add item to list
							response.add(unit);
							cursor.moveToNext();
						}
					}
					db.setTransactionSuccessful();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					db.endTransaction();
					if (cursor != null) {
						cursor.close();
					}
				}
				return response;
		}
		
		public ArrayList<CapacityUnit> getAll_notDeleted()
		{
			Cursor cursor = null;
			ArrayList<CapacityUnit> response = new ArrayList<CapacityUnit>();
			
				try {
					getReadableDB();
					db.beginTransaction();
					// The filter deleted=0 does not match rows whose deleted column is NULL, so
					// such rows appear in getAll but not here.
					cursor = db.query(TABLE_NAME, 
														new String[] { KEY_ID, KEY_NAME, KEY_CODE, KEY_DELETED,
																		KEY_DATE_CREATED, KEY_DATE_MODIFIED },
																		KEY_DELETED + "=0", 
																		(String[]) null,
																		(String) null,
																		(String) null,
																		(String) null);
					if(cursor != null)
					{
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) 
						{
							CapacityUnit unit = new CapacityUnit();
							//Id
							unit.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
							//Name
							unit.set_name(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
							//code
							unit.set_code(cursor.getString(cursor.getColumnIndex(KEY_CODE)));
							//deleted
							unit.set_deleted((cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1));
							//date_created
							unit.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
							//date_modified
							unit.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
								
							// Add item to list
							response.add(unit);
							cursor.moveToNext();
						}
					}
					db.setTransactionSuccessful();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					db.endTransaction();
					if (cursor != null) {
						cursor.close();
					}
				}
				return response;
		}
		
		/**
		 * Always returns a CapacityUnit. If no row matches or the query fails, it is a freshly
		 * constructed, unfilled object, so callers must check its fields to tell a missing row
		 * from a found one.
		 */
		public CapacityUnit get(long itemID)
		{
			Cursor cursor = null;
			CapacityUnit response = new CapacityUnit();
			
				try {
					getReadableDB();
					db.beginTransaction();
					// For example, itemID 7 gives the clause _id=7.
					String whereClause = KEY_ID + "=" + String.valueOf(itemID);
					cursor = db.query(TABLE_NAME, 
														new String[] { KEY_ID, KEY_NAME, KEY_CODE, KEY_DELETED,
																		KEY_DATE_CREATED, KEY_DATE_MODIFIED },
																		whereClause, 
																		(String[]) null,
																		(String) null,
																		(String) null,
																		(String) null);
					if(cursor != null)
					{
						cursor.moveToFirst();
						// _id is the primary key, so at most one row can match and only the first
						// is read.
						if (!cursor.isAfterLast()) 
						{
							//Id
							response.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
							//Name
							response.set_name(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
							//code
							response.set_code(cursor.getString(cursor.getColumnIndex(KEY_CODE)));
							//deleted
							response.set_deleted((cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1));
							//date_created
							response.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
							//date_modified
							response.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
						}
					}
					db.setTransactionSuccessful();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					if (cursor != null) {
						cursor.close();
					}
					db.endTransaction();
				}
				return response;
		}
		
		/**
		 * Removes the row whose _id matches itemID; for example, 7 builds the clause _id="7". A
		 * missing id deletes nothing and raises no error.
		 */
		public void delete(long itemID)
		{
			try {
				getWritableDB();
				db.beginTransaction();
				String whereClause = KEY_ID + "=\"" + itemID + "\"";
				db.delete(TABLE_NAME, whereClause, (String[]) null);
				
				db.setTransactionSuccessful();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				db.endTransaction();
			}
		}
		
		public void deleteAll()
		{
			try {
				this.getWritableDB();
				db.beginTransaction();
				// A null where clause makes SQLite delete every row while keeping the table
				// itself.
				db.delete(TABLE_NAME, (String) null, (String[]) null);
				db.setTransactionSuccessful();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				db.endTransaction();
			}
		}
	
}
