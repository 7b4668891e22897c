/*
 * Stores scanned barcode events in the barcodelogger SQLite table, and reads, deletes, prunes and
 * flags them for upload. Each instance method first calls getWritableDB or getReadableDB from the
 * base class to load the shared db field. It then wraps its one statement in a transaction and
 * ends that transaction in a finally block. add, getAll, getAllForUI, delete and cleanUpOldData
 * catch every Exception and only log it, so callers see a fallback value or an empty list. A new
 * row gets uploadingstatus 0 from the column default, getAll returns only rows still at 0, and
 * setUploadingStatus moves a row out of or back into that set.
 */
package com.melvetor.mobile.scanapp.engine.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.entities.BarcodeLog;
import com.melvetor.mobile.scanapp.engine.util.Logger;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Calendar;

public class BarcodeLoggerAdaptor extends BaseTableAdapter {
	private static final String TAG = "BarcodeLoggerAdaptor";
	/**
	 * Holds the context from the most recently built instance; being static, it is shared by all
	 * instances and overwritten by each construction.
	 */
	private static Context _context;
	
	/**
	 * Table and column names used by every query here and by BarcodeLoggerTableMigrator's schema,
	 * so renaming one changes both the DDL and the queries.
	 */
	public static final String TABLE_NAME = "barcodelogger";			
	public static final String KEY_ID = "_id";
	public static final String KEY_DATE = "date";
	public static final String KEY_TIMESTAMP = "timestamp";
	public static final String KEY_BARCODE = "barcode";
	public static final String KEY_ACTION = "action";
	public static final String KEY_EVENT_ID = "eventid";
	public static final String KEY_EVENT_NAME = "eventname";
	public static final String KEY_UNIX_TIME = "unixtime";
	public static final String KEY_UPLOADING_STATUS = "uploadingstatus";
	
	public BarcodeLoggerAdaptor(Context context) {
		super(context);
		BarcodeLoggerAdaptor._context = context;
	}
	
	/**
	 * Hands both version numbers to a new BarcodeLoggerTableMigrator and calls its doMigration;
	 * this method checks neither version itself.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		BarcodeLoggerTableMigrator migrator = new BarcodeLoggerTableMigrator(db);
		migrator.doMigration(oldVersion, newVersion);
	}
	
	public static void onCreate(SQLiteDatabase database) {
		try {
			// The create runs in a transaction that is marked successful only after execSQL
			// returns; on an exception the transaction ends unmarked and the error is only logged,
			// so the caller is not told that creation failed.
			database.beginTransaction();
			
			// create a table for barcode logger
		    String DATABASE_CREATE = "create table " + TABLE_NAME + " ("
																+ "\"" + KEY_ID + "\"" + " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE "
																+ ", \"" + KEY_DATE + "\"" + " TEXT"
																+ ", \"" + KEY_TIMESTAMP + "\"" + " TEXT"
																+ ", \"" + KEY_BARCODE + "\"" + " TEXT"
																+ ", \"" + KEY_ACTION + "\"" + " TEXT"
																+ ", \"" + KEY_EVENT_ID + "\"" + " INTEGER"
																+ ", \"" + KEY_EVENT_NAME + "\"" + " TEXT"
																+ ", \"" + KEY_UNIX_TIME + "\"" + " LONG"
																+ ", \"" + KEY_UPLOADING_STATUS + "\"" + " INTEGER" + " DEFAULT " + 0
																+");";			
						
			// The DDL above must stay identical to schemaV13 in BarcodeLoggerTableMigrator;
			// uploadingstatus defaults to 0, so rows inserted without it count as not yet
			// uploaded.
			if (!(database instanceof SQLiteDatabase)) {
				database.execSQL(DATABASE_CREATE);
			} else {
				SQLiteInstrumentation.execSQL((SQLiteDatabase) database, DATABASE_CREATE);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.LogError(TAG, "Error onCreate");
			Logger.LogError(TAG, "Exception:" + e.getMessage());			
		} finally {
			database.endTransaction();
		}
	}      
	    
	/**
	 * Adds a BarcodeLog to the database.
	 * @param barcodeLog
	 * @return The ID of the row that was inserted, -1 if the insert failed, 0 if an exception occurred
	 */
	public long add(BarcodeLog barcodeLog) {		
		// Starts at 0 so that an exception returns 0, which differs both from the -1 that insert
		// returns on failure and from real AUTOINCREMENT ids, which start at 1.
		long retId = 0;
		try {
			// Must run before beginTransaction, because db is only a field and may still be unset
			// or hold an earlier handle.
			getWritableDB();

			db.beginTransaction();
			ContentValues initialValues = new ContentValues();
			
			// Only the entity's data fields are copied: _id comes from AUTOINCREMENT and
			// uploadingstatus from its DEFAULT 0, so every new row starts as pending upload.
			initialValues.put(KEY_DATE, barcodeLog.get_date());
			initialValues.put(KEY_TIMESTAMP, barcodeLog.get_timeStamp());
			initialValues.put(KEY_BARCODE, barcodeLog.get_barcode());
			initialValues.put(KEY_ACTION, barcodeLog.get_action());
			initialValues.put(KEY_EVENT_ID, barcodeLog.get_eventId());
			initialValues.put(KEY_EVENT_NAME, barcodeLog.get_eventName());
			initialValues.put(KEY_UNIX_TIME, barcodeLog.get_unixTime());
			
			long _retId = !(db instanceof SQLiteDatabase)
					? db.insert(TABLE_NAME, null, initialValues)
					: SQLiteInstrumentation.insert((SQLiteDatabase) db, TABLE_NAME, null, initialValues);
			retId = _retId;
			
			db.setTransactionSuccessful();
		} catch(Exception e) {
			Logger.LogError(TAG, "Error adding BarcodeLog");
			Logger.LogError(TAG, "Exception:" + e.getMessage());
		} finally {
			// Runs on every path; if setTransactionSuccessful was not reached, the insert is
			// rolled back.
			db.endTransaction();			
		}
		
		return retId;
	}
	
	/**
	 * Gets all barcodeLogs which are not uploaded yet.
	 */
	public ArrayList<BarcodeLog> getAll() { 
    	// Stays empty if the query throws, so to the caller an error looks the same as having
    	// nothing to upload.
    	ArrayList<BarcodeLog> result = new ArrayList<BarcodeLog>();
    	Cursor cursor = null;
    	try {
	    	
    		getReadableDB();

    		db.beginTransaction();

            String[] columns = new String[] {
                    	KEY_ID, KEY_DATE, KEY_TIMESTAMP, KEY_BARCODE, KEY_ACTION, KEY_EVENT_ID, KEY_EVENT_NAME, KEY_UNIX_TIME, KEY_UPLOADING_STATUS
                    };
            // The where clause keeps only rows whose uploadingstatus is 0; orderBy is null, so
            // rows come back in whatever order SQLite picks.
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(TABLE_NAME, columns,
                        KEY_UPLOADING_STATUS + " = 0 ",
                        null,
                        null, // don't group the rows
                        null, // don't filter by row groups
                        null);
            } else {
                cursor = SQLiteInstrumentation.query((SQLiteDatabase) db, TABLE_NAME, columns,
                        KEY_UPLOADING_STATUS + " = 0 ",
                        null,
                        null, // don't group the rows
                        null, // don't filter by row groups
                        null);
            }
            
            if (cursor != null)
            {
            	// For a query with no rows, moveToFirst leaves the cursor past the end, so the
            	// loop body never runs and the list stays empty.
            	cursor.moveToFirst();
	            while (cursor.isAfterLast() == false) {
	            	BarcodeLog barcodeLog = new BarcodeLog();
	            	
	            	// Each row becomes one BarcodeLog that carries its _id, so the caller can
	            	// later pass that id to delete or setUploadingStatus.
	            	barcodeLog.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
	            	barcodeLog.set_date(cursor.getString(cursor.getColumnIndex(KEY_DATE)));
	            	barcodeLog.set_timeStamp(cursor.getString(cursor.getColumnIndex(KEY_TIMESTAMP)));
	            	barcodeLog.set_barcode(cursor.getString(cursor.getColumnIndex(KEY_BARCODE)));
	            	barcodeLog.set_action(cursor.getString(cursor.getColumnIndex(KEY_ACTION)));
	            	barcodeLog.set_eventId(cursor.getInt(cursor.getColumnIndex(KEY_EVENT_ID)));
	            	barcodeLog.set_eventName(cursor.getString(cursor.getColumnIndex(KEY_EVENT_NAME)));
	            	barcodeLog.set_unixTime(cursor.getLong(cursor.getColumnIndex(KEY_UNIX_TIME)));
	            	
	            	result.add(barcodeLog);
	              
	            	cursor.moveToNext();
	            }
            }
            
            db.setTransactionSuccessful();
    	} catch(Exception e) {
    		Logger.LogError(TAG, "Error getting all barcodelogs");
    		Logger.LogError(TAG, "Exception:" + e.getMessage());
    	} finally {
    		// The transaction ends before the cursor is closed, and the size is logged on both
    		// success and failure.
    		db.endTransaction();
    		if (cursor != null)
    			cursor.close();
    		Logger.LogError(TAG,"BarcodeLoggerAdaptor getAll() result.size() = " + String.valueOf(result.size()));
    	}
    	
    	return result;
	}
		
	/**
	 * Removes at most one row, since _id is the unique primary key; an id with no match deletes
	 * nothing and raises no error.
	 */
	public void delete(long barcodeId) {
    	try {
    		// delete the row with the given id
    		getWritableDB();
    		db.beginTransaction();
    		
    		// The id is bound as a parameter instead of being spliced into the SQL text.
    		String where = KEY_ID + "=?";
    		String[] whereArgs = {String.valueOf(barcodeId)};		
		
    		if (!(db instanceof SQLiteDatabase)) {
    			db.delete(TABLE_NAME, where, whereArgs);
    		} else {
    			SQLiteInstrumentation.delete((SQLiteDatabase) db, TABLE_NAME, where, whereArgs);
    		}
    		db.setTransactionSuccessful();
    	}catch (Exception e) {
    		Logger.LogError(TAG, "Error deleting barcodeLog with ID: " + String.valueOf(barcodeId));
    		Logger.LogError(TAG, "Exception:" + e.getMessage());
		} finally {
			db.endTransaction();			
		}
	}
	
	public void cleanUpOldData(int daysDiff) {
		
		// The cutoff is now minus daysDiff calendar days, in milliseconds. With daysDiff 7 it is
		// exactly one week before the call; with 0 it is the current instant, so every row whose
		// unixtime is earlier or equal is removed.
		Calendar barcodeLoggerCleanUpCal = Calendar.getInstance();
		barcodeLoggerCleanUpCal.add(Calendar.DAY_OF_MONTH, -daysDiff);
		
		try {
    		// delete all barcode log entries older then {daysDiff} days
    		getWritableDB();
    		db.beginTransaction();
    		
    		// unixtime is compared against a millisecond value, so the cutoff lines up only if
    		// unixtime is stored in milliseconds. Upload status is not checked, so pending rows
    		// past the cutoff are deleted too.
    		String where = KEY_UNIX_TIME + "<=?";
    		String[] whereArgs = {String.valueOf(barcodeLoggerCleanUpCal.getTimeInMillis())};		
		
    		if (!(db instanceof SQLiteDatabase)) {
    			db.delete(TABLE_NAME, where, whereArgs);
    		} else {
    			SQLiteInstrumentation.delete((SQLiteDatabase) db, TABLE_NAME, where, whereArgs);
    		}

    		db.setTransactionSuccessful();
    	}catch (Exception e) {
    		Logger.LogError(TAG, "Error cleaning up barcodeLogs older then " + String.valueOf(barcodeLoggerCleanUpCal.getTimeInMillis()));
    		Logger.LogError(TAG, "Exception:" + e.getMessage());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Unlike getAll, returns every row whatever its upload status, sorted newest unixtime first.
	 */
	public ArrayList<BarcodeLog> getAllForUI() { 
    	ArrayList<BarcodeLog> result = new ArrayList<BarcodeLog>();
    	Cursor cursor = null;
    	try {
	    	
    		getReadableDB();

    		db.beginTransaction();

            String[] columns = new String[] {
                    	KEY_ID, KEY_DATE, KEY_TIMESTAMP, KEY_BARCODE, KEY_ACTION, KEY_EVENT_ID, KEY_EVENT_NAME, KEY_UNIX_TIME, KEY_UPLOADING_STATUS
                    };
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(TABLE_NAME, columns,
                        null,
                        null,
                        null, // don't group the rows
                        null, // don't filter by row groups
                        KEY_UNIX_TIME + " DESC");
            } else {
                cursor = SQLiteInstrumentation.query((SQLiteDatabase) db, TABLE_NAME, columns,
                        null,
                        null,
                        null, // don't group the rows
                        null, // don't filter by row groups
                        KEY_UNIX_TIME + " DESC");
            }

            if (cursor != null)
            {
            	cursor.moveToFirst();
	            while (cursor.isAfterLast() == false) {
	            	BarcodeLog barcodeLog = new BarcodeLog();
	            	
	            	barcodeLog.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
	            	barcodeLog.set_date(cursor.getString(cursor.getColumnIndex(KEY_DATE)));
	            	barcodeLog.set_timeStamp(cursor.getString(cursor.getColumnIndex(KEY_TIMESTAMP)));
	            	barcodeLog.set_barcode(cursor.getString(cursor.getColumnIndex(KEY_BARCODE)));
	            	barcodeLog.set_action(cursor.getString(cursor.getColumnIndex(KEY_ACTION)));
	            	barcodeLog.set_eventId(cursor.getInt(cursor.getColumnIndex(KEY_EVENT_ID)));
	            	barcodeLog.set_eventName(cursor.getString(cursor.getColumnIndex(KEY_EVENT_NAME)));
	            	barcodeLog.set_unixTime(cursor.getLong(cursor.getColumnIndex(KEY_UNIX_TIME)));
	            	
	            	result.add(barcodeLog);
	              
	            	cursor.moveToNext();
	            }
            }
            
            db.setTransactionSuccessful();
            Logger.LogError(TAG, "getAllForUI returned <" + String.valueOf(result.size()) + "> items.");
    	} catch(Exception e) {
    		Logger.LogError(TAG, "Error getting all barcodelogs");
    		Logger.LogError(TAG, "Exception:" + e.getMessage());
    	} finally {
    		db.endTransaction();
    		if (cursor != null)
    			cursor.close();
    		Logger.LogError(TAG,"BarcodeLoggerAdapto getAllForUI() result.size() = " + String.valueOf(result.size()));
    	}
    	
    	return result;
	}

	/**
	 * Writes status into one row's uploadingstatus: 0 puts the row back into getAll's result, and
	 * any other value keeps it out.
	 */
	public void setUploadingStatus(long barcodeLoggerId, int status) {
    	Logger.LogError(TAG, "Setting barcodeLog with id <" + String.valueOf(barcodeLoggerId) 
							+ "> to upload status <" + String.valueOf(status) + ">");
    	
    	try {
    		
    		getWritableDB();

    		db.beginTransaction();
    		
    		// Both values are numeric, so concatenating them gives valid SQL without quoting; an
    		// id with no match updates nothing.
    		String sql = "UPDATE " + TABLE_NAME + " SET " + KEY_UPLOADING_STATUS + " = " + status + " WHERE " + KEY_ID + " = " + barcodeLoggerId;
    		if (!(db instanceof SQLiteDatabase)) {
    			db.execSQL(sql);
    		} else {
    			SQLiteInstrumentation.execSQL((SQLiteDatabase) db, sql);
    		}
    		
    		db.setTransactionSuccessful();
    	} catch (SQLException e) {
    		e.printStackTrace();
    		Logger.LogError(TAG, "Error setting upload flag for barcodeLog");
    		Logger.LogError(TAG, "Exception:" + e.getMessage());
    	} finally {
    		db.endTransaction();
    	}
    }
	
}
