/*
 * Stores captured error reports in the ErrorInfo SQLite table and reads them back for upload. The
 * static onCreate and onUpgrade methods set up the table when the database helper creates or
 * upgrades it, and upgrades are handed to ErrorInfoTableMigrator. The instance methods open the
 * shared db field through the base adapter. Each runs one query, delete or update inside its own
 * transaction and ends it in finally, so a failure rolls the work back. Rows carry an Uploading
 * flag: setUploading writes 1 or 0, and getAll returns only rows whose flag reads '0'.
 */
package com.melvetor.mobile.scanapp.engine.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.entities.ErrorInfo;
import com.melvetor.mobile.scanapp.engine.util.Logger;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

public class ErrorInfoTableAdapter extends BaseTableAdapter {

	public static final String TAG = "ErrorInfoAdapter";
	
	/**
	 * Column names. They must match the quoted names in the create statement in onCreate and in
	 * ErrorInfoTableMigrator, because cursors look columns up by these strings.
	 */
	public static final String KEY_ID = "id";
	public static final String KEY_DEVICE_ID = "DeviceId";
	public static final String KEY_DATETIME = "ExceptionDateTime";
	public static final String KEY_MODEL = "DeviceModel";
	public static final String KEY_APP_VERSION = "ScanAppVersion";
	public static final String KEY_OS_VERSION = "OSVersion";
	public static final String KEY_EXCEPTION = "Exception";
	public static final String KEY_STACK_TRACE = "StackTrace";
	
	/**
	 * Column that holds the upload flag written by setUploading. It is used both as a column name
	 * in projections and inside the getAll selection.
	 */
	public static final String UPLOADING = "Uploading";
	

	// Text name of the table
	public static final String TABLE_NAME = "ErrorInfo";

	public static final int MAX_ERROR_DB_ENTRIES = 500;
	
	public ErrorInfoTableAdapter(Context context) {
		super(context);

	}
	
	/**
	 * Works on the helper's database passed in, not the adapter's db field, so it runs before any
	 * adapter instance exists. An exception is logged and swallowed, and because
	 * setTransactionSuccessful was not reached, the endTransaction in finally rolls the create
	 * back.
	 */
	public static void onCreate(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			// When db is an SQLiteDatabase the statement goes through the SQLiteInstrumentation
			// wrapper, otherwise straight to db; every database call below follows the same
			// pattern.
			if (db instanceof SQLiteDatabase) {
				SQLiteInstrumentation.execSQL((SQLiteDatabase) db, 
						"create table ErrorInfo (\"id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , \"Uploading\" TEXT, \"DeviceId\" TEXT, \"ExceptionDateTime\" TEXT, \"DeviceModel\" TEXT, \"ScanAppVersion\" TEXT, \"OSVersion\" TEXT, \"Exception\" TEXT, \"StackTrace\" TEXT);"); 
			} else {
				db.execSQL("create table ErrorInfo (\"id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , \"Uploading\" TEXT, \"DeviceId\" TEXT, \"ExceptionDateTime\" TEXT, \"DeviceModel\" TEXT, \"ScanAppVersion\" TEXT, \"OSVersion\" TEXT, \"Exception\" TEXT, \"StackTrace\" TEXT);");
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.LogError(TAG, "Error onCreate");
			Logger.LogError(TAG, "Exception:" + e.getMessage());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Moves an existing table from oldVersion to newVersion by delegating to the migrator, which
	 * works from its map of schemas keyed by version.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		ErrorInfoTableMigrator migrator = new ErrorInfoTableMigrator(db);
		migrator.doMigration(oldVersion, newVersion);
	}

	public void add(ErrorInfo errorInfo) {

	}

	
	/**
	 * Returns a new list that is empty when nothing matches or the query fails, since exceptions
	 * are printed and not rethrown.
	 */
	public ArrayList<ErrorInfo> getAll() {
		ErrorInfo errorInfo;
		ArrayList<ErrorInfo> allErrors = new ArrayList<ErrorInfo>();
		Cursor cursor = null;
		try {
			getReadableDB();
			db.beginTransaction();
			String[] dbFields = new String[] { KEY_ID, UPLOADING,
					KEY_DEVICE_ID, KEY_DATETIME, KEY_MODEL,
					KEY_APP_VERSION, KEY_OS_VERSION,
					KEY_EXCEPTION, KEY_STACK_TRACE };
			// Uploading is a TEXT column, so the integer 0 written by setUploading is stored as
			// '0' and matches here. Rows whose flag is 1 or NULL are left out.
			String dbSelection = UPLOADING+"='0'";
			if (db instanceof SQLiteDatabase) {
				cursor = SQLiteInstrumentation.query((SQLiteDatabase) db, TABLE_NAME, dbFields, dbSelection, null, null, null,
						null);
			} else{
				cursor = db.query(TABLE_NAME, dbFields, dbSelection, null, null,
						null, null);
			}

			if (cursor != null) {
				// Cycle through results
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					errorInfo = new ErrorInfo(context);
					errorInfo.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
					errorInfo.setDeviceID(cursor.getString(cursor.getColumnIndex(KEY_DEVICE_ID)));
					errorInfo.setDateTime(cursor.getString(cursor.getColumnIndex(KEY_DATETIME)));
					errorInfo.setDeviceName(cursor.getString(cursor.getColumnIndex(KEY_MODEL)));
					errorInfo.setScanAppVersion(cursor.getString(cursor.getColumnIndex(KEY_APP_VERSION)));
					errorInfo.setOsVersion(cursor.getString(cursor.getColumnIndex(KEY_OS_VERSION)));
					errorInfo.setException(cursor.getString(cursor.getColumnIndex(KEY_EXCEPTION)));
					errorInfo.setStackTrace(cursor.getString(cursor.getColumnIndex(KEY_STACK_TRACE)));
					allErrors.add(errorInfo);
				}

				Logger.LogError(TAG,"getAll errors from db called. Returned : " + String.valueOf(allErrors.size()));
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
		return allErrors;
	}
	
	/**
	 * Deletes the row whose id equals errorInfo.getId(). Any exception, including one from a null
	 * argument, is logged and the transaction is rolled back.
	 */
	public void delete(ErrorInfo errorInfo) {
		String deleteFrom;
		try {
			getWritableDB();
			db.beginTransaction();
			deleteFrom = KEY_ID +"=?";
			String[] deleteArgs = new String[] { String.valueOf(errorInfo.getId()) };
			if (db instanceof SQLiteDatabase) {
				SQLiteInstrumentation.delete((SQLiteDatabase)db, TABLE_NAME, deleteFrom, deleteArgs);
			} else {
				db.delete(TABLE_NAME, deleteFrom, deleteArgs);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.LogError(TAG, "Error deleting table " + TABLE_NAME);
			Logger.LogError(TAG, "Exception:" + e.getMessage());
		} finally {
			db.endTransaction();
			Logger.LogError(TAG, "Error deleted from db.");
		}
	}
	
	/**
	 * Same delete, keyed directly by an id string. Afterwards getTableSize runs only to log the
	 * number of rows left.
	 */
	public void delete(String id) {
		String deleteFrom;
		try {
			getWritableDB();
			db.beginTransaction();
			deleteFrom = KEY_ID +"=?";
			String[] deleteArgs = new String[] { String.valueOf(id) };
			if (db instanceof SQLiteDatabase) {
				SQLiteInstrumentation.delete((SQLiteDatabase)db, TABLE_NAME, deleteFrom, deleteArgs);
			} else {
				db.delete(TABLE_NAME, deleteFrom, deleteArgs);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.LogError(TAG, "Error deleting table " + TABLE_NAME);
			Logger.LogError(TAG, "Exception:" + e.getMessage());
		} finally {
			db.endTransaction();
			Logger.LogError(TAG, "Error deleted from db.");
			getTableSize();
		}
	}
	
	/**
	 * Returns the first row the query yields, or null when the table is empty or the query fails.
	 * The query has no ORDER BY, so which row comes first follows SQLite's scan order.
	 */
	public ErrorInfo getFirstErrorInfo() {
		Cursor c = null;
		ErrorInfo errorInfo = null;
		try {
			getReadableDB();
			db.beginTransaction();
			String[] dbFields = new String[] { KEY_ID, UPLOADING,
					KEY_DEVICE_ID, KEY_DATETIME, KEY_MODEL,
					KEY_APP_VERSION, KEY_OS_VERSION,
					KEY_EXCEPTION, KEY_STACK_TRACE };
			if (db instanceof SQLiteDatabase) {
				c = SQLiteInstrumentation.query((SQLiteDatabase)db, TABLE_NAME, dbFields, null, null, null, null, null);
			} else {
				c = db.query(TABLE_NAME, dbFields, null, null, null, null, null);
			}

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				errorInfo = new ErrorInfo();
				errorInfo.setId(c.getString(c.getColumnIndex(KEY_ID)));
				errorInfo.setDeviceID(c.getString(c.getColumnIndex(KEY_DEVICE_ID)));
				errorInfo.setDateTime(c.getString(c.getColumnIndex(KEY_DATETIME)));
				errorInfo.setDeviceName(c.getString(c.getColumnIndex(KEY_MODEL)));
				errorInfo.setScanAppVersion(c.getString(c.getColumnIndex(KEY_APP_VERSION)));
				errorInfo.setOsVersion(c.getString(c.getColumnIndex(KEY_OS_VERSION)));
				errorInfo.setException(c.getString(c.getColumnIndex(KEY_EXCEPTION)));
				errorInfo.setStackTrace(c.getString(c.getColumnIndex(KEY_STACK_TRACE)));
				c.close();
			}else
				Logger.LogError(TAG, "cursor is NULL");
			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			db.endTransaction();
		}

		return errorInfo;
	}
	
	/**
	 * Reads the first row in one transaction and deletes it by id in a second transaction. Does
	 * nothing when the table is empty.
	 */
	public void deleteFirst() {
		ErrorInfo errorInfo = getFirstErrorInfo();
		if(errorInfo != null){
			String deleteFrom;
			try {
				getWritableDB();
				db.beginTransaction();
				deleteFrom =  KEY_ID +"=?";
				String[] deleteArgs = new String[] { String.valueOf(errorInfo.getId()) };
				if (db instanceof SQLiteDatabase) {
					SQLiteInstrumentation.delete((SQLiteDatabase)db, TABLE_NAME, deleteFrom, deleteArgs);
				} else {
					db.delete(TABLE_NAME, deleteFrom, deleteArgs);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * The flag is concatenated into the SQL as 1 or 0, while the id is bound as a parameter. Only
	 * SQLException is caught; any other exception propagates after finally has ended the
	 * transaction without marking it successful.
	 */
	public void setUploading(ErrorInfo errorInfo, boolean uploading) {
		try {
			getWritableDB();
			db.beginTransaction();
			int flag = (uploading ? 1 : 0);
			
			// For an errorInfo with id 7 and uploading true, this runs UPDATE ErrorInfo SET
			// Uploading=1 where id=? with '7' bound to the parameter.
			String executeSql = "UPDATE "+TABLE_NAME+" SET "+UPLOADING+"="+flag+" where id=?;";
			Object[] executeArgs = new Object[] { String.valueOf(errorInfo.getId()) };
			if (db instanceof SQLiteDatabase) {
				SQLiteInstrumentation.execSQL((SQLiteDatabase)db, executeSql, executeArgs);
			} else {
				db.execSQL(executeSql, executeArgs);
			}
			
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Logger.LogError(TAG, "Error setting upload flag for errorInfo");
			Logger.LogError(TAG, "Exception:" + e.getMessage());
		} finally {
			if (uploading) {
				Logger.LogError(TAG, "Error status set to Uploading.");
			} else {
				Logger.LogError(TAG, "Error status set to NOT Uploading.");
			}
			db.endTransaction();
		}
	}
	
	/**
	 * Counts rows by walking a cursor over the whole table and returns the count as a string, for
	 * example "3" for three rows. If the query fails, the count reached before the failure is
	 * returned.
	 */
	public String getTableSize() {
		Cursor cursor = null;
		int rowsCount = 0;
		try {
			getReadableDB();
			db.beginTransaction();
			String[] dbFields = new String[] { KEY_ID, UPLOADING,
					KEY_DEVICE_ID, KEY_DATETIME, KEY_MODEL,
					KEY_APP_VERSION, KEY_OS_VERSION,
					KEY_EXCEPTION, KEY_STACK_TRACE };
			if (db instanceof SQLiteDatabase) {
				cursor = SQLiteInstrumentation.query((SQLiteDatabase)db, TABLE_NAME, dbFields, null, null, null, null, null);
			} else {
				cursor = db.query(TABLE_NAME, dbFields, null, null, null, null, null);
			}

			if (cursor != null) {
				// Cycle through results
				for (cursor.moveToFirst(); !cursor
						.isAfterLast(); cursor.moveToNext()) {
					cursor.getString(cursor.getColumnIndex(KEY_ID));

					rowsCount++;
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
		Logger.LogError(TAG, "getTableSize for "+TABLE_NAME+" = "+String.valueOf(rowsCount));
		return String.valueOf(rowsCount);
	}
	
	/**
	 * Works like getFirstErrorInfo but moves to the last row of the unordered query. Returns null
	 * for an empty table or a failed query.
	 */
	public ErrorInfo getLast() {
		Cursor c = null;
		ErrorInfo errorInfo = null;
		try {
			getReadableDB();
			db.beginTransaction();
			String[] dbFields = new String[] { KEY_ID, UPLOADING,
					KEY_DEVICE_ID, KEY_DATETIME, KEY_MODEL,
					KEY_APP_VERSION, KEY_OS_VERSION,
					KEY_EXCEPTION, KEY_STACK_TRACE };
			if (db instanceof SQLiteDatabase) {
				c = SQLiteInstrumentation.query((SQLiteDatabase) db, TABLE_NAME, dbFields, null, null, null, null, null);
			} else {
				c = db.query(TABLE_NAME, dbFields, null, null, null, null, null);
			}

			if (c != null && c.getCount() > 0) {
				c.moveToLast();
				errorInfo = new ErrorInfo(context);
				errorInfo.setId(c.getString(c.getColumnIndex(KEY_ID)));
				errorInfo.setDeviceID(c.getString(c.getColumnIndex(KEY_DEVICE_ID)));
				errorInfo.setDateTime(c.getString(c.getColumnIndex(KEY_DATETIME)));
				errorInfo.setDeviceName(c.getString(c.getColumnIndex(KEY_MODEL)));
				errorInfo.setScanAppVersion(c.getString(c.getColumnIndex(KEY_APP_VERSION)));
				errorInfo.setOsVersion(c.getString(c.getColumnIndex(KEY_OS_VERSION)));
				errorInfo.setException(c.getString(c.getColumnIndex(KEY_EXCEPTION)));
				errorInfo.setStackTrace(c.getString(c.getColumnIndex(KEY_STACK_TRACE)));
				c.close();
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

		return errorInfo;
	}

	

}
