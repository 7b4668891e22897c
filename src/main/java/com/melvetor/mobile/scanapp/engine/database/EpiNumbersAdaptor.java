package com.melvetor.mobile.scanapp.engine.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.entities.MobileEPINumber;
import com.melvetor.mobile.scanapp.engine.util.Logger;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

/**
 * Adaptor for the epinumbers table, which stores one code and its name per row. The schema puts no
 * UNIQUE constraint on code, so only add() keeps codes from repeating.
 */
public class EpiNumbersAdaptor extends BaseTableAdapter {
	
	private static final String TAG = "EpiNumbersAdaptor";

	public static final String KEY_ID = "_id";
	public static final String KEY_CODE = "code";
	public static final String KEY_NAME = "name";

	/**
	 * This field is static, so each new adaptor overwrites it. It holds the context of the most
	 * recently constructed one (DatabaseManager hands in the application context).
	 */
	private static Context _context =null;
	
	public static final String TABLE_NAME = "epinumbers"; 
	

	public EpiNumbersAdaptor(Context context) {
		super(context);
		_context = context;
	}

	/**
	 * Creates the table inside its own transaction. On failure the error is only logged and
	 * success is not marked, so endTransaction rolls back. The caller sees no exception and the
	 * table is not created.
	 */
	public static void onCreate(SQLiteDatabase db) {
		try{
			db.beginTransaction();

			String sql="create table "+TABLE_NAME+" (\""+KEY_ID+"\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , \""+KEY_CODE+"\" TEXT, \""+KEY_NAME+"\" TEXT);";
			// db is declared as SQLiteDatabase, so for any non-null db this test holds and the
			// SQLiteInstrumentation call runs. Every method below repeats this pattern.
			if (!(db instanceof SQLiteDatabase))
				db.execSQL(sql);
			else
				SQLiteInstrumentation.execSQL((SQLiteDatabase)db,sql);

			db.setTransactionSuccessful();
		}catch(Exception ex){
			Logger.LogError(TAG, "Error onCreate");
			Logger.LogError(TAG, "Exception:" + ex.getMessage());
		}finally{
			db.endTransaction();
		}
	}

	/**
	 * Left empty, so a version change leaves this table and its rows as they are.
	 */
	public static void onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Add a new CodeNumber into the database or updates the name if that number is stored
	 * @param epiNumber
	 * @param epiName
	 * @return Returns the rowID of the inserted row, or the number of rows updated
	 */
	public  long add(String epiNumber, String epiName){
		// Acts as an upsert keyed on code. It returns the new row id after an insert, or -1 if the
		// insert is rejected. After an update it returns the number of rows whose code matched,
		// for example 2 if the code is stored twice. It returns 0 if an exception is caught.
		long ret=0;
		try{
			this.getWritableDB();
			this.db.beginTransaction();
			ContentValues initialValues = new ContentValues();
			
			// String.valueOf binds a null epiNumber as the text "null". That never matches a
			// stored NULL code, so every such call inserts another row.
			initialValues.put(KEY_CODE, epiNumber);
			initialValues.put(KEY_NAME, epiName);
			// exists() nests a transaction inside this one. If it fails, it throws, so nothing is
			// written, the outer transaction is rolled back and 0 is returned.
			if (!this.exists(epiNumber))
			{
        		if (!(db instanceof SQLiteDatabase))
        	        ret = db.insert(TABLE_NAME, null, initialValues);
        		else
        			ret=SQLiteInstrumentation.insert((SQLiteDatabase)db,TABLE_NAME, null, initialValues);
			}
			else
			{
				if (!(db instanceof SQLiteDatabase))
	        		ret=db.update(TABLE_NAME, initialValues, KEY_CODE+"=?", new String[] {String.valueOf(epiNumber)});
				else
	        		ret=SQLiteInstrumentation.update((SQLiteDatabase)db,TABLE_NAME, initialValues, KEY_CODE+"=?", new String[] {String.valueOf(epiNumber)});
			}
			this.db.setTransactionSuccessful();
		}catch(Exception ex){
			Logger.LogError(TAG, "Error adding EPINumber " + epiNumber);
			Logger.LogError(TAG, "Exception:" + ex.getMessage());
		}finally{
			this.db.endTransaction();
		}
		return ret;
	}

	/**
	 * Check if a CodeNumber is stored in the database
	 * @param epiNumber
	 * @return Returns true if the number already exists or False if not.
	 */
	private boolean exists(String epiNumber) {
		// Returns true when at least one row has this code. Any caught exception is logged and thrown again.
		Cursor cursor=null;
		boolean ret = false;
		try{
			this.getReadableDB();
			this.db.beginTransaction();
			if (!(db instanceof SQLiteDatabase))
        		cursor = db.query(TABLE_NAME, new String[] {
				KEY_ID, 
				KEY_CODE
				},  KEY_CODE + "=?", new String[] {String.valueOf(epiNumber)}, null, null, null);
			else
        		cursor = SQLiteInstrumentation.query((SQLiteDatabase)db,TABLE_NAME, new String[] {
    				KEY_ID, 
    				KEY_CODE
    				},  KEY_CODE + "=?", new String[] {String.valueOf(epiNumber)}, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				// On an empty result the cursor is already past the last row, so ret is false.
				ret = !cursor.isAfterLast();
			}
			this.db.setTransactionSuccessful();
		}catch(Exception ex){
			Logger.LogError(TAG, "Error checking for EPINumber " + epiNumber);
			Logger.LogError(TAG, "Exception:" + ex.getMessage());
			throw new RuntimeException(ex);
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			this.db.endTransaction();
		}
		return ret;
		
	}
	
	
	/**
	 * Retrieves all stored CodeNumbers from the database
	 * @return Returns an ArrayList containing all the Codenumbers stored in the database and their names
	 */
	public ArrayList<MobileEPINumber> getAll(){
		// The query sets no order, so rows come back in no defined order. An empty table gives an
		// empty list. If reading fails partway, the rows read so far are still returned.
		ArrayList<MobileEPINumber> listEPINumbers = new ArrayList<MobileEPINumber>();
		Cursor cursor=null;
		try{
			this.getReadableDB();
			this.db.beginTransaction();

    		if (!(db instanceof SQLiteDatabase))
				cursor = db.query(TABLE_NAME, new String[] {
						KEY_ID,
						KEY_CODE,
						KEY_NAME},
						null,
						null,
						null, 
						null, 
						null
						);
    		else
    			cursor = SQLiteInstrumentation.query((SQLiteDatabase)db,TABLE_NAME, new String[] {
    					KEY_ID,
    					KEY_CODE,
    					KEY_NAME},
    					null,
    					null,
    					null, 
    					null, 
    					null
    					);
			
			if (cursor!=null){
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					listEPINumbers.add(new MobileEPINumber(cursor.getString(cursor.getColumnIndex(KEY_CODE)),
												 	  cursor.getString(cursor.getColumnIndex(KEY_NAME))));
					cursor.moveToNext();
				}
			}
			this.db.setTransactionSuccessful(); 
		}catch(Exception ex){ 
			Logger.LogError(TAG, "Error getting All EPINumbers");
			Logger.LogError(TAG, "Exception:" + ex.getMessage());
		}
		finally{
			if(cursor!=null){
				cursor.close(); 
			}
			this.db.endTransaction();
		}
		
		return listEPINumbers;
	}
		
	/**
	 * Optional sorting by row id
	 * @return Returns an ArrayList containing all the Codenumbers stored in the database and their names, in ascending id order if requested
	 */
	public ArrayList<MobileEPINumber> getAll(boolean sortById){
		ArrayList<MobileEPINumber> listEPINumbers = new ArrayList<MobileEPINumber>();
		Cursor cursor=null;
		
		// A null order gives the same unsorted result as getAll().
		String order=null;
		if(sortById)
			order = KEY_ID + " ASC";
		
		try{
			this.getReadableDB();
			this.db.beginTransaction();

    		if (!(db instanceof SQLiteDatabase))
				cursor = db.query(TABLE_NAME, new String[] {
				KEY_ID,
				KEY_CODE,
				KEY_NAME},
				null,
				null,
				null, 
				null, 
				order
				);
    		else
				cursor = SQLiteInstrumentation.query((SQLiteDatabase)db,TABLE_NAME, new String[] {
    				KEY_ID,
    				KEY_CODE,
    				KEY_NAME},
    				null,
    				null,
    				null, 
    				null, 
    				order
    				);
			
			if (cursor!=null){
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					listEPINumbers.add(new MobileEPINumber(cursor.getString(cursor.getColumnIndex(KEY_CODE)),
												 	  cursor.getString(cursor.getColumnIndex(KEY_NAME))));
					cursor.moveToNext();
				}
			}
			this.db.setTransactionSuccessful(); 
		}catch(Exception ex){ 
			Logger.LogError(TAG, "Error getting All EPINumbers");
			Logger.LogError(TAG, "Exception:" + ex.getMessage());
		}
		finally{
			if(cursor!=null){
				cursor.close(); 
			}
			this.db.endTransaction();
		}
		
		return listEPINumbers;
	}
	/**
	 * Deletes all rows of the EPINumbers Table.
	 */
	public void clear() {
		// SQLite's AUTOINCREMENT keeps the highest id ever used, so rows added after this never
		// reuse an old id.
		try{
			this.getWritableDB();
			this.db.beginTransaction();
    		if (!(db instanceof SQLiteDatabase))
        		db.delete(TABLE_NAME, null, null);
    		else
    			SQLiteInstrumentation.delete((SQLiteDatabase)db,TABLE_NAME, null, null);
			this.db.setTransactionSuccessful();
		}catch(Exception ex){
			Logger.LogError(TAG, "Error deleting table EPINumbers");
			Logger.LogError(TAG, "Exception:" + ex.getMessage());
		}finally{
			this.db.endTransaction();
		}
	}
	/**
	 * Deletes a specified EPINumber
	 * @param code 
	 */
	public void clearSpecificEPI(String code) {
		// Every row with this code is removed, duplicates included. A null code is bound as the
		// text "null".
		try{
			this.getWritableDB();
			this.db.beginTransaction();
			
    		if (!(db instanceof SQLiteDatabase))
        		db.delete(TABLE_NAME, KEY_CODE+"=?", new String[] {String.valueOf(code)});
    		else
    			SQLiteInstrumentation.delete((SQLiteDatabase)db,TABLE_NAME, KEY_CODE+"=?", new String[] {String.valueOf(code)});
			this.db.setTransactionSuccessful();
		}catch(Exception ex){
			Logger.LogError(TAG, "Error deleting table EPINumbers");
			Logger.LogError(TAG, "Exception:" + ex.getMessage());
		}finally{
			this.db.endTransaction();
		}
	}

}
