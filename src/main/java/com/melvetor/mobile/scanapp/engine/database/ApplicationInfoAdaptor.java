/*
 * Stores string settings as key/value rows in the "appinfo" SQLite table. onCreate creates the
 * table inside a transaction, and each instance method opens the database through the base
 * adapter's helpers and runs in its own transaction. set behaves as an upsert, get returns the
 * first matching value or null, and delete and deleteAll remove rows. Errors are logged or printed
 * and swallowed, so callers see 0 or null instead of an exception.
 */
package com.melvetor.mobile.scanapp.engine.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.util.Logger;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class ApplicationInfoAdaptor extends BaseTableAdapter{

	private static final String TAG = "ApplicationInfoAdaptor";
	public static final String TABLE_NAME = "appinfo";
	/**
	 * Key used by callers for the last upload time; the table accepts any key string.
	 */
	public static final String LAST_UPLOAD_DATE_TIME = "last-upload-date-time";

	/**
	 * The key column has no unique constraint, so one row per key holds only because set updates
	 * before it inserts.
	 */
	private static final String KEY_ID = "_id";
	private static final String KEY_KEY = "info_key";
	private static final String KEY_VALUE = "info_value";
	
	public static void onCreate(SQLiteDatabase db)
	{
		try {
			//Start session
			db.beginTransaction();
			if(db instanceof SQLiteDatabase){
				// Both branches issue the same CREATE TABLE; this one routes it through the New
				// Relic SQLite instrumentation so the call is recorded.
				SQLiteInstrumentation.execSQL((SQLiteDatabase) db, "create table " +TABLE_NAME + " (" +
						"\""+KEY_ID +"\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , " +
						"\"" + KEY_KEY +"\" TEXT, " +
						"\"" + KEY_VALUE +"\" TEXT);");
			}else{
				db.execSQL("create table " + TABLE_NAME + " (" +
						"\""+KEY_ID +"\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , " +
						"\"" + KEY_KEY +"\" TEXT, " +
						"\"" + KEY_VALUE +"\" TEXT);");
			}
			// Marked successful only after the CREATE ran; if it throws, endTransaction in finally
			// rolls back and the error is only logged.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.LogError(TAG, "Error onCreate");
			Logger.LogError(TAG, "Exception:"+e.getMessage());
		}
		finally
		{
			//End session
			db.endTransaction();
		}
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
		
	public ApplicationInfoAdaptor(Context context) {
		super(context);
	}
	
	/**
	 * Returns the count of updated rows when the key exists, otherwise insert's row id (-1 on
	 * insert failure), or 0 after a caught exception. For example, a first set("a","1") inserts
	 * and returns its id, and a later set("a","2") updates and returns 1.
	 */
	public long set(String key, String value)
	{
		long res = 0;
		
		try {
			getWritableDB();
			this.db.beginTransaction();
			ContentValues vals= new ContentValues();
			vals.put(KEY_KEY,key);
			vals.put(KEY_VALUE,value);
			
			
			//update value
            if(this.db instanceof SQLiteDatabase){
                res = SQLiteInstrumentation.update((SQLiteDatabase) this.db, TABLE_NAME, vals, KEY_KEY+"=?",new String[] {key});
            }else{
                res = this.db.update(TABLE_NAME, vals, KEY_KEY+"=?",new String[] {key});
            }
			
			//If the key has not been inserted
			if(res==0)
			{
                if(this.db instanceof SQLiteDatabase){
                    res = SQLiteInstrumentation.insert((SQLiteDatabase) this.db, TABLE_NAME, null, vals);
                }else{
                    res = this.db.insert(TABLE_NAME, null, vals);
                }
			}
			
			db.setTransactionSuccessful();
			Logger.LogError(TAG, "set "+key+" = "+value);
		} catch (Exception e) {
			Logger.LogError(TAG, "Error setting value "+value+" for key "+key);
			Logger.LogError(TAG, "Exception:"+e.getMessage());
		}
		finally
		{
			db.endTransaction();
		}
		
		return res;
	}

	/**
	 * Opens a transaction even for this read; if several rows share the key, the first row the
	 * query returns wins.
	 */
	public String get(String key)
	{
		String res = null;
		Cursor cur = null;
		try {
			getReadableDB();
			this.db.beginTransaction();
			if(db instanceof SQLiteDatabase){
				cur = SQLiteInstrumentation.query((SQLiteDatabase) this.db, TABLE_NAME, new String[] {KEY_ID,KEY_KEY,KEY_VALUE},KEY_KEY+"=?",new String[] {key},null,null,null);
			}else{
				cur = this.db.query(TABLE_NAME, new String[] {KEY_ID,KEY_KEY,KEY_VALUE},KEY_KEY+"=?",new String[] {key},null,null,null);
			}
			
			if(cur!=null)
			{
				cur.moveToFirst();

				// On an empty cursor moveToFirst leaves it after the last row, so res stays null
				// for an unknown key.
				if(!cur.isAfterLast())
				{
					res=cur.getString(cur.getColumnIndex(KEY_VALUE));
					Logger.LogError(TAG, "get "+key+" = "+res);				
				}
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.LogError(TAG, "Error getting value for key "+key);
			Logger.LogError(TAG, "Exception:"+e.getMessage());
		}
		finally
		{
			// The cursor is closed before the transaction ends, on success and on error alike.
			if(cur!=null)
			{
				cur.close();
			}
			this.db.endTransaction();
		}

		return res;
	}
	
	/**
	 * Removes every row with this key; a missing key deletes nothing and raises no error.
	 */
	public void delete(String key)
	{
		try {
			getWritableDB();
			this.db.beginTransaction();
            if(db instanceof SQLiteDatabase){
                SQLiteInstrumentation.delete((SQLiteDatabase) this.db, TABLE_NAME, KEY_KEY + "=?", new String[] {key});
            }else{
                this.db.delete(TABLE_NAME, KEY_KEY + "=?", new String[] {key});
            }
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.LogError(TAG, "Error deleting key "+key);
			Logger.LogError(TAG, "Exception:"+e.getMessage());
		}
		finally
		{
			this.db.endTransaction();
		}
	}

	/**
	 * Empties the table but keeps it; unlike the other methods, failures are printed to the stack
	 * trace rather than sent to Logger.
	 */
	public void deleteAll()
	{
		try {
			getWritableDB();
			this.db.beginTransaction();
			if(db instanceof SQLiteDatabase){
				SQLiteInstrumentation.delete((SQLiteDatabase) this.db, TABLE_NAME, null, null);
			}else{
				this.db.delete(TABLE_NAME, null, null);
			}
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			this.db.endTransaction();
		}
	}

}
