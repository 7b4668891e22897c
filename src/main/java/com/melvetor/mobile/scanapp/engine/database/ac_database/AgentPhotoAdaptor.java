/*
 * Stores and reads agent photo records in the SQLite table agent_photo. The static onCreate builds
 * the table, and onUpgrade hands version changes to AgentPhotoTableMigrator. The instance methods
 * insert-or-replace a row, list all rows, fetch one row, delete one row and delete all rows. Each
 * of them first sets the inherited db handle through getWritableDB or getReadableDB, then does its
 * work inside a transaction that is marked successful only if no exception occurs. Exceptions are
 * printed and swallowed, so callers get a default result rather than an error.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentPhoto;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

public class AgentPhotoAdaptor extends BaseTableAdapter {


	// Agent photo table column names
	public static final String TABLE_NAME 	= "agent_photo";

	public static final String KEY_ID 			= "_id";

	public static final String KEY_ENTITY_STATE 	= "entity_state";
	public static final String KEY_PHOTO	 	= "photo";
	public static final String KEY_THUMBNAIL 	= "thumbnail";
	public static final String KEY_DELETED 	= "deleted";
	public static final String KEY_DATE_CREATED 	= "date_created";
	public static final String KEY_DATE_MODIFIED 	= "date_modified";

	private final static String TAG = "AgentPhotoAdaptor";

	public AgentPhotoAdaptor(Context ctx) {
		super(ctx);
	}

public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The schema steps for each version live in AgentPhotoTableMigrator; the old and new
		// version numbers are passed through unchanged.
		new AgentPhotoTableMigrator(db).doMigration(oldVersion, newVersion);
	}


	public static void onCreate(SQLiteDatabase db) {
		
		
		try
		{
			db.beginTransaction();
			// This DDL repeats the version-32 schema held by AgentPhotoTableMigrator, so any
			// column change has to be made in both places.
			String sql = "create table "+ TABLE_NAME + 
				" (\"_id\" INTEGER PRIMARY KEY  UNIQUE ," +
					" \"entity_state\" INTEGER," +
					" \"photo\" TEXT," +
					" \"thumbnail\" TEXT," +
					" \"deleted\" INTEGER," +
					" \"date_created\" TEXT," +
					" \"date_modified\" TEXT);" ;
			
			SQLiteInstrumentation.execSQL(db, sql);

			
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{

			e.printStackTrace();
		}
		finally
		{
			// If execSQL threw, the transaction was never marked successful, so ending it rolls
			// back the create and no table is left behind.
			db.endTransaction();
		}
	}


	public long add(AgentPhoto agentPhoto)
	{
		// Stays 0 if an exception is caught before replace returns; otherwise it holds the new row
		// ID that replace returns, or -1 if the replace fails.
		long ret = 0;
		
		try
		{
			getWritableDB();
			db.beginTransaction();

			// Values to insert
			ContentValues cv = new ContentValues();
		
			// The caller's _id is written explicitly, so an existing row with the same _id is
			// replaced instead of a new id being assigned.
			cv.put(KEY_ID, agentPhoto.get_id());
			cv.put(KEY_ENTITY_STATE , agentPhoto.get_entityState());
			cv.put(KEY_PHOTO , agentPhoto.get_photo());
			cv.put(KEY_THUMBNAIL , agentPhoto.get_thumbnail());
			cv.put(KEY_DELETED , agentPhoto.is_deleted());
			cv.put(KEY_DATE_CREATED , agentPhoto.get_dateCreated());
			cv.put(KEY_DATE_MODIFIED , agentPhoto.get_dateModified());


			ret = SQLiteInstrumentation.replace(db, TABLE_NAME, null, cv);
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.endTransaction();
		}
		return ret;
	}
	
	public ArrayList<AgentPhoto> getAll() 
	{
		ArrayList<AgentPhoto> ret = new ArrayList<AgentPhoto>();
		
		Cursor cursor =null;
		try
		{
			getReadableDB();
			db.beginTransaction();

			cursor = SQLiteInstrumentation.query(db,
					TABLE_NAME,
					new String[] {
							KEY_ID,
							KEY_ENTITY_STATE,
							KEY_PHOTO,
							KEY_THUMBNAIL,
							KEY_DELETED,
							KEY_DATE_CREATED,
							KEY_DATE_MODIFIED
							}, null, null, null, null, null);
			if (cursor != null) {
				// On an empty table moveToFirst leaves the cursor past the last row, so the loop
				// is skipped and an empty list is returned.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					
					AgentPhoto agentPhoto = new AgentPhoto();
					agentPhoto.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					agentPhoto.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));
					agentPhoto.set_photo(cursor.getString(cursor.getColumnIndex(KEY_PHOTO)));
					agentPhoto.set_thumbnail(cursor.getString(cursor.getColumnIndex(KEY_THUMBNAIL)));
					// deleted is read as true only when the stored integer is exactly 1; any other
					// value, including 0, gives false.
					agentPhoto.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1);
					agentPhoto.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
					agentPhoto.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
					
					ret.add(agentPhoto);
							
					cursor.moveToNext();
				} 
			}
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			// If a failure happens partway through, the rows read so far stay in ret, and that
			// partial list is returned.
			e.printStackTrace();
		}
		finally
		{
			db.endTransaction();
			if (cursor != null)
				cursor.close();
		}	
		return ret;
	}

	public AgentPhoto get(long id) 
	{
		// This object is returned as it is when no row has this id or the query fails, so callers
		// get an empty object rather than null.
		AgentPhoto agentPhoto = new AgentPhoto();
		Cursor cursor =null;
		
		try
		{
			getReadableDB();
			db.beginTransaction();
			
			// The id is a long, so the concatenated clause holds only its digits, for example
			// _id=42.
			String where = KEY_ID + "=" + String.valueOf(id);
			cursor = SQLiteInstrumentation.query(db, 
					TABLE_NAME, 
					new String[] {
							KEY_ID,
							KEY_ENTITY_STATE,
							KEY_PHOTO,
							KEY_THUMBNAIL,
							KEY_DELETED,
							KEY_DATE_CREATED,
							KEY_DATE_MODIFIED
							}, where, null, null, null, null);
			
	      	
	        if (cursor != null) {
	            cursor.moveToFirst();
	            if (!cursor.isAfterLast()) {

	            	agentPhoto.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					agentPhoto.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));
					agentPhoto.set_photo(cursor.getString(cursor.getColumnIndex(KEY_PHOTO)));
					agentPhoto.set_thumbnail(cursor.getString(cursor.getColumnIndex(KEY_THUMBNAIL)));
					agentPhoto.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1);
					agentPhoto.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
					agentPhoto.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));	    
	            }
	        }
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
			db.endTransaction();
		}
		return agentPhoto;
	}
	
	public void delete(long id)
	{
		try
		{			
			getWritableDB();
			db.beginTransaction();
			// For id 5 the clause reads _id="5"; an id that is not in the table deletes nothing.
			String whereClause = "_id=\"" + id + "\"";
			SQLiteInstrumentation.delete(db,TABLE_NAME, whereClause, null);
			db.setTransactionSuccessful();

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.endTransaction();
		}
	}

	public void deleteAll()
	{
		try
		{			
			getWritableDB();
			db.beginTransaction();	
			
			// A null where clause makes delete remove every row while keeping the table itself.
			SQLiteInstrumentation.delete(db,TABLE_NAME, null, null);
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.endTransaction();
		}
	}
}
