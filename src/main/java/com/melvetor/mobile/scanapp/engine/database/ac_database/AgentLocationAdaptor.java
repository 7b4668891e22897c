/*
 * Stores and reads agent position fixes (latitude, longitude, speed, direction, accuracy, a
 * deleted flag and created and modified dates) in one SQLite table. Static onCreate builds the
 * table, and static onUpgrade hands version changes to AgentLocationTableMigrator, which reuses
 * TABLE_NAME and the KEY_ constants. Each instance method first obtains the inherited db field
 * through getWritableDB or getReadableDB and wraps its work in a transaction. When db is an
 * SQLiteDatabase, each SQL call goes through SQLiteInstrumentation. Read methods map cursor rows
 * to new AgentLocation objects by column name. Exceptions are printed and swallowed, so callers
 * receive a default or partly built result instead of an error.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentLocation;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

public class AgentLocationAdaptor extends BaseTableAdapter {

	private static final String TAG = "AgentLocationAdaptor";
	/**
	 * Shared with AgentLocationTableMigrator, whose v32 schema creates a table of this same name.
	 */
	public static final String TABLE_NAME = "agent_location_new_table"; // table name!
	//
    // Columns names
    //
	public static final String KEY_ID = "_id";
	/**
	 * These names are used in the CREATE statements, as ContentValues keys and in cursor lookups,
	 * so renaming one changes the schema and stops reads from finding the column in tables already
	 * created under the old name.
	 */
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_SPEED = "speed";
	public static final String KEY_DIRECTION = "direction";
	public static final String KEY_ACCURACY = "accuracy";
	
	/**
	 * Stored as an integer; every read method treats only the value 1 as deleted.
	 */
	public static final String KEY_DELETED = "deleted";
	
    /**
     * Both date columns are declared TEXT; getAll_oldest_first and getAll_newest_first sort on
     * date_modified.
     */
    public static final String KEY_DATE_CREATED = "date_created";	
    public static final String KEY_DATE_MODIFIED = "date_modified";	
    
    /**
     * Constructor
     * @param context
     */
    public AgentLocationAdaptor(Context context){
    	super(context);
    }
    
    /**
     * Performs the upgrade of table
     * implements the migration logic
     * @param database
     * @param _oldVersion
     * @param _newVersion
     */
    public static void onUpgrade(SQLiteDatabase database, int _oldVersion, int _newVersion) {
    	// Passes both version numbers to doMigration in TableMigrator. The migrator's map holds
    	// this table's creation SQL under key 32 and a drop of the older agent_location table
    	// under key 42.
    	new AgentLocationTableMigrator(database).doMigration(_oldVersion, _newVersion);
    }
    
    
    /**
     * creates a new agent location table
     * @param database
     */
    public static void onCreate(SQLiteDatabase database){
    	try{
    		// The CREATE runs inside a transaction, so setTransactionSuccessful is reached only if
    		// execSQL returns. Otherwise endTransaction rolls back, and the exception is printed
    		// rather than passed to the caller.
    		database.beginTransaction();
    	    	
	    	// Unlike schemaV32 in AgentLocationTableMigrator, _id here is AUTOINCREMENT, so in a
	    	// table built by this path SQLite does not reuse the id of a deleted row.
	    	String sql = "create table " + 
	    			TABLE_NAME + " (" +
	    					"\"" + KEY_ID + "\" INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE , " +
    	    				"\"" + KEY_LATITUDE + "\" DOUBLE, " +
    	    				"\"" + KEY_LONGITUDE + "\" DOUBLE, " +
    	    				"\"" + KEY_SPEED + "\" DOUBLE, " +
    	    				"\"" + KEY_DIRECTION + "\" DOUBLE, " +
    	    				"\"" + KEY_ACCURACY + "\" DOUBLE, " +
    	    				
    	    				"\"" + KEY_DELETED + "\" INTEGER, " +
    	    				
    	    				"\"" + KEY_DATE_CREATED + "\" TEXT, " +
    	    				"\"" + KEY_DATE_MODIFIED + "\" TEXT" +
    	    				");";
	    	
	    	if (database instanceof SQLiteDatabase)
	    		SQLiteInstrumentation.execSQL((SQLiteDatabase) database, sql);
	    	else
	    		database.execSQL(sql);
	    	
	    	database.setTransactionSuccessful();
    	} catch (Exception e){
    		e.printStackTrace();
    	}
    	finally{
    		database.endTransaction();
    	}    	
    }

    /**
     * Adds or replaces an agent location in the database
     * @param location agent location to store
     * @return row ID, -1 if the insert failed, 0 on exception
     */
    public long add(AgentLocation location){
    	long result = 0;
    	try {
    		// Called before any use of db; everything below in this method works on the inherited
    		// db field.
    		getWritableDB();
    		
    	    this.db.beginTransaction();
            
            ContentValues initialValues = new ContentValues();
            // An id of 0 or less is left out, so SQLite assigns the next AUTOINCREMENT value; a
            // positive id makes replace overwrite that row. Example: id 0 inserts a new row and
            // returns its new id, while id 7 removes any existing row 7 and inserts the given
            // values under id 7.
            if (location.get_id() > 0) initialValues.put(KEY_ID, location.get_id());
            initialValues.put(KEY_LATITUDE, location.get_latitude());
            initialValues.put(KEY_LONGITUDE, location.get_longitude());
            initialValues.put(KEY_SPEED, location.get_speed());
            initialValues.put(KEY_DIRECTION, location.get_direction());
            initialValues.put(KEY_ACCURACY, location.get_accuracy());
            
            // The boolean is bound as 1 or 0, which matches the == 1 test in the read methods.
            initialValues.put(KEY_DELETED, location.is_deleted());
            
            // The entity's date values go into the TEXT date columns; the read methods turn them
            // back into longs with getLong.
            initialValues.put(KEY_DATE_CREATED, location.get_dateCreated());
            initialValues.put(KEY_DATE_MODIFIED, location.get_dateModified());
            
            // replace runs an INSERT OR REPLACE and returns the new row id, or -1 on failure. The
            // instrumented call takes the same table, null column hack and values as the direct
            // call.
            result = (db instanceof SQLiteDatabase)
            		? SQLiteInstrumentation.replace((SQLiteDatabase) db, TABLE_NAME, null, initialValues)
            		: db.replace(TABLE_NAME, null, initialValues);
            
            // Without this call, the endTransaction in finally rolls the write back.
            this.db.setTransactionSuccessful();
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	finally {
    		this.db.endTransaction();
    	}
    	return result;
    }
    
    /**
     * Returns the list of all agent locations in the database
     * @return all agent locations
     */
    public ArrayList<AgentLocation> getAll(){
    	ArrayList<AgentLocation> list = new ArrayList<AgentLocation>();
    	
    	Cursor cursor = null;
    	try {
    		
    		// getReadableDB supplies db. The read also runs inside a transaction, which is ended
    		// in finally.
    		getReadableDB();
    		
    	    this.db.beginTransaction();
    	    
    		// With a null selection and a null orderBy, every row is returned, including rows
    		// whose deleted flag is 1, in whatever order SQLite yields them.
    		cursor = (db instanceof SQLiteDatabase) 
            		? SQLiteInstrumentation.query((SQLiteDatabase) db, TABLE_NAME, new String[] { 
            				KEY_ID,
            				KEY_DELETED,
            				KEY_LATITUDE,
            				KEY_LONGITUDE,
            				KEY_SPEED,
            				KEY_DIRECTION,
            				KEY_ACCURACY,
            				KEY_DATE_CREATED, 
            				KEY_DATE_MODIFIED 
            				},
            				null, null, null, null, null)
            	
            	: db.query(TABLE_NAME, new String[] { 
						KEY_ID,
						KEY_DELETED,
            			KEY_LATITUDE,
        				KEY_LONGITUDE,
        				KEY_SPEED,
        				KEY_DIRECTION,
        				KEY_ACCURACY,
        				KEY_DATE_CREATED, 
        				KEY_DATE_MODIFIED 
        				}, 
        				null, null, null, null, null);
    		
    		if (cursor != null) {
    			// On an empty result, moveToFirst fails and isAfterLast is already true, so the
    			// loop never runs and an empty list is returned.
    			cursor.moveToFirst();
    			while (cursor.isAfterLast() == false) {
    				AgentLocation msg = new AgentLocation();
    				// Columns are looked up by name with getColumnIndex, so the order of the
    				// projection above does not matter.
    				msg.set_id(cursor.getLong(cursor
    						.getColumnIndex(KEY_ID)));
    				msg.set_latitude(cursor.getDouble(cursor
    						.getColumnIndex(KEY_LATITUDE)));
    				msg.set_longitude(cursor.getDouble(cursor
    						.getColumnIndex(KEY_LONGITUDE)));
    				msg.set_speed(cursor.getDouble(cursor
    						.getColumnIndex(KEY_SPEED)));
    				msg.set_direction(cursor.getDouble(cursor
    						.getColumnIndex(KEY_DIRECTION)));
    				msg.set_accuracy(cursor.getDouble(cursor
    						.getColumnIndex(KEY_ACCURACY)));
    				
    				// Any stored value other than 1, including 0, becomes false.
    				msg.set_deleted(cursor.getInt(cursor
    						.getColumnIndex(KEY_DELETED)) == 1 ? true : false );
    				
    				// The TEXT date columns are read back here as longs.
    				msg.set_dateCreated(cursor.getLong(cursor
    						.getColumnIndex(KEY_DATE_CREATED)));
    				msg.set_dateModified(cursor.getLong(cursor
    						.getColumnIndex(KEY_DATE_MODIFIED)));
    				
    				list.add(msg);
    	        	cursor.moveToNext();
    	        }        	
    		}
    		
    		this.db.setTransactionSuccessful();
        }
        catch (Exception e) {
    		e.printStackTrace();
    	}
        finally {
	        // Runs even after an exception, so the transaction is ended and the cursor closed; the
	        // list keeps any rows read before the failure.
	        this.db.endTransaction();
	        if (cursor != null)
	        	cursor.close();
        }
    	
    	return list;
    }
    
    /**
     * Returns the list of all agent locations in the database
     * ordered by modified date ASC
     * @return all agent locations ordered by modified date ASC
     */
    public ArrayList<AgentLocation> getAll_oldest_first(){
    	ArrayList<AgentLocation> list = new ArrayList<AgentLocation>();
    	
    	Cursor cursor = null;
    	try {
    		
    		getReadableDB();
    		
    	    this.db.beginTransaction();
    	    
    		// Differs from getAll only in orderBy: rows come with the smallest date_modified
    		// first, compared as the column stores its values.
    		cursor = (db instanceof SQLiteDatabase) 
            		? SQLiteInstrumentation.query((SQLiteDatabase) db, TABLE_NAME, new String[] { 
            				KEY_ID,
            				KEY_DELETED,
            				KEY_LATITUDE,
            				KEY_LONGITUDE,
            				KEY_SPEED,
            				KEY_DIRECTION,
            				KEY_ACCURACY,
            				KEY_DATE_CREATED, 
            				KEY_DATE_MODIFIED 
            				},
            				null, null, null, null, KEY_DATE_MODIFIED + " ASC")
            				
                	: db.query(TABLE_NAME, new String[] { 
							KEY_ID,
							KEY_DELETED,
	            			KEY_LATITUDE,
	        				KEY_LONGITUDE,
	        				KEY_SPEED,
	        				KEY_DIRECTION,
	        				KEY_ACCURACY,
	        				KEY_DATE_CREATED, 
	        				KEY_DATE_MODIFIED 
	        				}, 
	        				null, null, null, null, KEY_DATE_MODIFIED + " ASC");
    		
    		// The row mapping is the same as in getAll, so a column change has to be repeated in
    		// all four read methods.
    		if (cursor != null) {
    			cursor.moveToFirst();
    			while (cursor.isAfterLast() == false) {
    				AgentLocation msg = new AgentLocation();
    				msg.set_id(cursor.getLong(cursor
    						.getColumnIndex(KEY_ID)));
    				msg.set_latitude(cursor.getDouble(cursor
    						.getColumnIndex(KEY_LATITUDE)));
    				msg.set_longitude(cursor.getDouble(cursor
    						.getColumnIndex(KEY_LONGITUDE)));
    				msg.set_speed(cursor.getDouble(cursor
    						.getColumnIndex(KEY_SPEED)));
    				msg.set_direction(cursor.getDouble(cursor
    						.getColumnIndex(KEY_DIRECTION)));
    				msg.set_accuracy(cursor.getDouble(cursor
    						.getColumnIndex(KEY_ACCURACY)));
    				
    				msg.set_deleted(cursor.getInt(cursor
    						.getColumnIndex(KEY_DELETED)) == 1 ? true : false );
    				
    				msg.set_dateCreated(cursor.getLong(cursor
    						.getColumnIndex(KEY_DATE_CREATED)));
    				msg.set_dateModified(cursor.getLong(cursor
    						.getColumnIndex(KEY_DATE_MODIFIED)));
    				
    				list.add(msg);
    	        	cursor.moveToNext();
    	        }        	
    		}
        
    		this.db.setTransactionSuccessful();
        }
        catch (Exception e) {
    		e.printStackTrace();
    	}
        finally {
	        this.db.endTransaction();
	        if (cursor != null)
	        	cursor.close();
        }
    	
    	return list;
    }
    
    /**
     * Returns the list of all agent locations in the database
     * ordered by modified date DESC
     * @return all agent locations ordered by modified date DESC
     */
    public ArrayList<AgentLocation> getAll_newest_first(){
    	ArrayList<AgentLocation> list = new ArrayList<AgentLocation>();    	
    	
    	Cursor cursor = null;
        try {
        	
        	getReadableDB();
    		
    	    this.db.beginTransaction();

    		// Same query as getAll_oldest_first but with DESC, so the largest date_modified comes
    		// first.
    		cursor = (db instanceof SQLiteDatabase) 
            		? SQLiteInstrumentation.query((SQLiteDatabase) db, TABLE_NAME, new String[] {
            				KEY_ID,
            				KEY_DELETED,
            				KEY_LATITUDE,
            				KEY_LONGITUDE,
            				KEY_SPEED,
            				KEY_DIRECTION,
            				KEY_ACCURACY,
							KEY_DATE_CREATED, 
							KEY_DATE_MODIFIED 
		    			}, 
		        		null, null, null, null, KEY_DATE_MODIFIED + " DESC")
		        		
		    	: db.query(TABLE_NAME, new String[] { 
						KEY_ID,
						KEY_DELETED,
            			KEY_LATITUDE,
        				KEY_LONGITUDE,
        				KEY_SPEED,
        				KEY_DIRECTION,
        				KEY_ACCURACY,
        				KEY_DATE_CREATED, 
        				KEY_DATE_MODIFIED 
        				}, 
        				null, null, null, null, KEY_DATE_MODIFIED + " DESC");
    		

	    	if (cursor != null) {        	
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					AgentLocation msg = new AgentLocation();
					msg.set_id(cursor.getLong(cursor
    						.getColumnIndex(KEY_ID)));
    				msg.set_latitude(cursor.getDouble(cursor
    						.getColumnIndex(KEY_LATITUDE)));
    				msg.set_longitude(cursor.getDouble(cursor
    						.getColumnIndex(KEY_LONGITUDE)));
    				msg.set_speed(cursor.getDouble(cursor
    						.getColumnIndex(KEY_SPEED)));
    				msg.set_direction(cursor.getDouble(cursor
    						.getColumnIndex(KEY_DIRECTION)));
    				msg.set_accuracy(cursor.getDouble(cursor
    						.getColumnIndex(KEY_ACCURACY)));
    				
    				msg.set_deleted(cursor.getInt(cursor
    						.getColumnIndex(KEY_DELETED)) == 1 ? true : false );
    				
    				msg.set_dateCreated(cursor.getLong(cursor
    						.getColumnIndex(KEY_DATE_CREATED)));
    				msg.set_dateModified(cursor.getLong(cursor
    						.getColumnIndex(KEY_DATE_MODIFIED)));
    				
    				list.add(msg);
    				cursor.moveToNext();
    			}
	    	}
	    	
	    	this.db.setTransactionSuccessful();
    	}
		catch (Exception e) {
			e.printStackTrace();
		}
        finally {
	        this.db.endTransaction();
	        if (cursor != null)
	        	cursor.close();
        }
    	
    	return list;
    }
    
    /**
     * Returns the agent location that matches the given rowId
     * @param rowId id of the agent location to retrieve
     * @return matching agent location, or an empty one if not found
     */
    public AgentLocation get(long rowId){
    	// Returned with its default field values when no row matches or the query fails.
    	AgentLocation location = new AgentLocation();
    	
    	Cursor cursor = null;
    	try {
    		
    		getReadableDB();
    		
    	    this.db.beginTransaction();
    	    
    	    // rowId is a long, so the concatenated selection holds only a number; for rowId 12 it
    	    // reads _id=12.
    	    String where = KEY_ID + "=" + String.valueOf(rowId) ;
    	    
    	    cursor = (db instanceof SQLiteDatabase) 
            		? SQLiteInstrumentation.query((SQLiteDatabase) db, TABLE_NAME, new String[] {
            				KEY_ID,
            				KEY_DELETED,
            				KEY_LATITUDE,
            				KEY_LONGITUDE,
            				KEY_SPEED,
            				KEY_DIRECTION,
            				KEY_ACCURACY,
							KEY_DATE_CREATED, 
							KEY_DATE_MODIFIED 
		    			}, 
		        		where, null, null, null, null)
            			
            	: db.query(TABLE_NAME, new String[] {
		            		KEY_ID,
            				KEY_DELETED,
		        			KEY_LATITUDE,
		    				KEY_LONGITUDE,
		    				KEY_SPEED,
		    				KEY_DIRECTION,
		    				KEY_ACCURACY,
    						KEY_DATE_CREATED, 
    						KEY_DATE_MODIFIED 
    	    			}, 
        	    		where, null, null, null, null);
    	    
    	    if (cursor != null) {
    	    	cursor.moveToFirst();
	    	    // _id is the primary key, so at most one row matches, and only that first row is
	    	    // read.
	    	    if (cursor.isAfterLast() == false) {    	
	    			location.set_id(cursor.getLong(cursor
		    				.getColumnIndex(KEY_ID)));
		    		location.set_latitude(cursor.getDouble(cursor
		    				.getColumnIndex(KEY_LATITUDE)));
		    		location.set_longitude(cursor.getDouble(cursor
		    				.getColumnIndex(KEY_LONGITUDE)));
		    		location.set_speed(cursor.getDouble(cursor
		    				.getColumnIndex(KEY_SPEED)));
		    		location.set_direction(cursor.getDouble(cursor
		    				.getColumnIndex(KEY_DIRECTION)));
		    		location.set_accuracy(cursor.getDouble(cursor
		    				.getColumnIndex(KEY_ACCURACY)));
		    		
		    		location.set_deleted(cursor.getInt(cursor
		    				.getColumnIndex(KEY_DELETED)) == 1 ? true : false );
		    		
		    		location.set_dateCreated(cursor.getLong(cursor
		    				.getColumnIndex(KEY_DATE_CREATED)));
		    		location.set_dateModified(cursor.getLong(cursor
		    				.getColumnIndex(KEY_DATE_MODIFIED)));
		    		
	    		}
    	    }
    		
    	    this.db.setTransactionSuccessful();
        }
        catch (Exception e) {
    		e.printStackTrace();
    	}
        finally {
        	// Here the cursor is closed before the transaction ends; both steps run even after an
        	// exception.
        	if (cursor != null)
        		cursor.close();
        	this.db.endTransaction();
        }
    	
    	return location;
    }
    
    /**
     * Deletes agent location from the database
     * @param rowId id of the agent location to delete
     */
    public void delete(long rowId){
    	try {
    		
    		getWritableDB();
    		
    	    this.db.beginTransaction();
            
            // For rowId 5 the clause reads _id="5". When no row matches, the delete removes
            // nothing and raises no error.
            String where = KEY_ID + "=\"" + rowId + "\"";
               	
            
            // Goes through the instrumentation wrapper when db is an SQLiteDatabase; otherwise
            // delete is called directly with the same arguments.
            if (db instanceof SQLiteDatabase)
            	SQLiteInstrumentation.delete((SQLiteDatabase) db, TABLE_NAME, where, null);
            else
            	 db.delete(TABLE_NAME, where, null);
            
            this.db.setTransactionSuccessful();
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	finally {
    		this.db.endTransaction();
    	}
    }
    
    /**
     * deletes ALL agent locations
     */
    public void deleteAll(){
    	try {
    		
    		getWritableDB();
    		
    	    this.db.beginTransaction();
            
            // A null where clause deletes every row but keeps the table. In a table built by
            // onCreate, SQLite also keeps the AUTOINCREMENT counter, so later rows added without
            // an id get ids above the highest one ever used.
            if (db instanceof SQLiteDatabase)
            	SQLiteInstrumentation.delete((SQLiteDatabase) db, TABLE_NAME, null, null);
            else
            	db.delete(TABLE_NAME, null, null);

            this.db.setTransactionSuccessful();
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	finally {
    		this.db.endTransaction();
    	}
    }

}
