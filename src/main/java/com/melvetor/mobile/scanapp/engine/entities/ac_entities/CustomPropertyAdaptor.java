/*
 * Stores CustomProperty objects in the SQLite table custom_property and reads them back. The
 * static onCreate and onUpgrade either create the table or hand schema changes to
 * CustomPropertyTableMigrator. Each instance method first calls the inherited getWritableDB or
 * getReadableDB, then uses the inherited db field inside a transaction that is marked successful
 * only if no exception occurred. Every method catches and prints its own exceptions, so callers
 * get an empty list, a default object or a default id instead of an error.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;

import java.util.ArrayList;

public class CustomPropertyAdaptor extends BaseTableAdapter {
	private static final String TAG = "CustomPropertyAdaptor";

	// table name
	public static final String TABLE_NAME = "custom_property";
	
	//table columns strings
	public static final String KEY_ID = "_id";
	public static final String KEY_ENTITY_STATE = "entity_state";
	public static final String KEY_NAME = "name";
	public static final String KEY_TYPE = "type";
	/**
	 * Stored from a boolean, which ContentValues writes as 1 or 0. Readers treat only 1 as
	 * deleted.
	 */
	public static final String KEY_DELETED = "deleted";
	public static final String KEY_ORDER_INDEX = "order_index";
	/**
	 * Declared as TEXT in the schema, yet add writes long values into both date columns and the
	 * readers parse them back with getLong.
	 */
	public static final String KEY_DATE_CREATED = "date_created";
	public static final String KEY_DATE_MODIFIED = "date_modified";
	/**
	 * Holds the owning action center's id, which getAll_byActionCenterId filters on.
	 */
	public static final String FK_ACTION_CENTER_ID = "action_center_id";

	
	
	//table creation schema
	private static final String TABLE_SCHEMA = "create table " + TABLE_NAME
		+ " (\""+ KEY_ID + "\""+ " INTEGER PRIMARY KEY  UNIQUE " + ", "
		+ "\"" + KEY_ENTITY_STATE + "\""+ " INTEGER" + ", "
		+ "\"" + KEY_NAME + "\""+ " TEXT" + ", "
		+ "\"" + KEY_TYPE + "\""+ " INTEGER" + ", "
		+ "\"" + KEY_ORDER_INDEX + "\""+ " INTEGER" + ", "
		+ "\"" + KEY_DELETED + "\""+ " INTEGER" + ", "
		+ "\"" + KEY_DATE_CREATED + "\""+ " TEXT" + ", "
		+ "\"" + KEY_DATE_MODIFIED + "\""+ " TEXT" + ", "
		+ "\"" + FK_ACTION_CENTER_ID + "\""+ " INTEGER"
		+ ");";
		

	//constructor
		public CustomPropertyAdaptor(Context context){
			super(context);
		}



	/**
	 * Delegates to CustomPropertyTableMigrator, passing both version numbers unchanged to
	 * doMigration.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion)
	{
		
		  
		CustomPropertyTableMigrator migrate = new  CustomPropertyTableMigrator(db);
		migrate.doMigration(oldVersion, newVersion);
	}
	
	
	 /**
	  * Creates the table from TABLE_SCHEMA inside a transaction. If execSQL throws, the error is
	  * printed, the transaction ends without being marked successful and no exception reaches the
	  * caller.
	  */
	 public static void onCreate(SQLiteDatabase database) {
		  	
			try{
				database.beginTransaction();
				
          	 database.execSQL(TABLE_SCHEMA);
				
				database.setTransactionSuccessful();
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				database.endTransaction();
			}
				
		 }
	 
	 
	 
	 /**
	  * Writes every field, including the id, with replace, so a row that already has this id is
	  * overwritten rather than duplicated. The result is the row id from replace, which itself
	  * yields -1 on a failed insert, or 0 if an exception is thrown before replace returns.
	  */
	 public long add(CustomProperty prop) {
	    	long id = 0;
		    try{
		    	getWritableDB();
		    	db.beginTransaction();
		    	ContentValues values = new ContentValues();
		    	
		    	// A property still carrying the constructor's default id of -1 is stored under key
		    	// -1 instead of receiving a new key.
		    	values.put(KEY_ID, prop.get_id());		        
		        values.put(KEY_ENTITY_STATE, prop.get_entityState());
		        values.put(KEY_NAME, prop.get_name());
		        values.put(KEY_TYPE, prop.get_type());
		        values.put(KEY_DELETED, prop.is_deleted());
		        values.put(KEY_ORDER_INDEX, prop.get_orderIndex());
		        values.put(KEY_DATE_CREATED, prop.get_dateCreated());
		        values.put(KEY_DATE_MODIFIED, prop.get_dateModified());
		        values.put(FK_ACTION_CENTER_ID, prop.get_fkActionCenterId());
		        
		        id = db.replace(TABLE_NAME, null, values);
		        db.setTransactionSuccessful();
	    	}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				db.endTransaction();
			}
			    	
	    	return id;
	    }
	
	
	    /**
	     * Loads every row, deleted ones included, sorted by order_index in ascending order. The
	     * cursor is walked from the first row until it is past the last, so an empty table yields
	     * an empty list.
	     */
	    public ArrayList<CustomProperty> getAll() {	    	
	    	ArrayList<CustomProperty> list = new ArrayList<CustomProperty>();
	    	Cursor cursor = null;

		    try{
			   	 getReadableDB();
			   	 db.beginTransaction();
			   	 
			   	 String[] columns = new String[] {KEY_ID,KEY_ENTITY_STATE, KEY_NAME, KEY_TYPE, KEY_ORDER_INDEX, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_ACTION_CENTER_ID};
			   	 cursor = db.query(TABLE_NAME,columns, null, null, null, null, KEY_ORDER_INDEX + " ASC");
				  if(cursor != null){
					  cursor.moveToFirst();
					   // Scan the Cursor for data
					    while(!cursor.isAfterLast()){
					    	CustomProperty prop = new CustomProperty();
					    	prop.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					    	prop.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));	
					    	prop.set_name(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
					    	prop.set_type(cursor.getInt(cursor.getColumnIndex(KEY_TYPE)));
					    	// Only a stored 1 counts as deleted; any other value reads as false.
					    	prop.set_deleted((cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1?true:false));  
					    	prop.set_orderIndex(cursor.getInt(cursor.getColumnIndex(KEY_ORDER_INDEX)));  
					    	prop.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));  
					    	prop.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED))); 
					    	prop.set_fkActionCenterId(cursor.getLong(cursor.getColumnIndex(FK_ACTION_CENTER_ID)));
					    	
					    	list.add(prop); 
					    	
					    	cursor.moveToNext();
					    }
				  }
				 
				  db.setTransactionSuccessful();
		    }catch(Exception ex){
		    	ex.printStackTrace();
		    }finally{
		    	db.endTransaction();
		    	if(cursor != null)
		    		cursor.close();
		    }
			  
		    return list;

	    }
	    
	    
	    /**
	     * Same row mapping as getAll, limited to rows whose action_center_id equals acId. The
	     * where clause is built by appending the number, so acId 7 gives action_center_id=7. No
	     * match yields an empty list.
	     */
	    public ArrayList<CustomProperty> getAll_byActionCenterId(long acId) {	    	
	    	ArrayList<CustomProperty> list = new ArrayList<CustomProperty>();
	    	Cursor cursor = null;

		    try{
			   	 getReadableDB();
			   	 db.beginTransaction();
			   	 
			   	 String where = FK_ACTION_CENTER_ID + "=" + String.valueOf(acId);
			   	 
			   	 String[] columns = new String[] {KEY_ID,KEY_ENTITY_STATE, KEY_NAME, KEY_TYPE, KEY_ORDER_INDEX, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_ACTION_CENTER_ID};
			   	 cursor = db.query(TABLE_NAME,columns, where, null, null, null, KEY_ORDER_INDEX + " ASC");
				  if(cursor != null){
					  cursor.moveToFirst();
					   // Scan the Cursor for data
					    while(!cursor.isAfterLast()){
					    	CustomProperty prop = new CustomProperty();
					    	prop.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					    	prop.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));	
					    	prop.set_name(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
					    	prop.set_type(cursor.getInt(cursor.getColumnIndex(KEY_TYPE)));
					    	prop.set_deleted((cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1?true:false));  
					    	prop.set_orderIndex(cursor.getInt(cursor.getColumnIndex(KEY_ORDER_INDEX)));  
					    	prop.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));  
					    	prop.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED))); 
					    	prop.set_fkActionCenterId(cursor.getLong(cursor.getColumnIndex(FK_ACTION_CENTER_ID)));
					    	
					    	list.add(prop); 
					    	
					    	cursor.moveToNext();
					    }
				  }
				 
				  db.setTransactionSuccessful();
		    }catch(Exception ex){
		    	ex.printStackTrace();
		    }finally{
		    	db.endTransaction();
		    	if(cursor != null)
		    		cursor.close();
		    }
			  
		    return list;

	    }
	
	    
	    /**
	     * Returns a new CustomProperty filled from the matching row. It keeps its constructor
	     * defaults, with id -1, when no row has this id or when the query fails before the row is
	     * read.
	     */
	    public CustomProperty get(long id){
	    	CustomProperty prop = new CustomProperty();
	    	Cursor cursor = null;

		    try{
			   	 getReadableDB();
			   	 db.beginTransaction();
			   	 
			   	 String where = KEY_ID + "=" + String.valueOf(id);
			   	 
			   	 String[] columns = new String[] {KEY_ID,KEY_ENTITY_STATE, KEY_NAME, KEY_TYPE, KEY_ORDER_INDEX, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_ACTION_CENTER_ID};
			   	 cursor = db.query(TABLE_NAME,columns, where, null, null, null, null);
				  if(cursor != null){
					  cursor.moveToFirst();
					   // Scan the Cursor for data
					    if(!cursor.isAfterLast()){
					    	prop.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					    	prop.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));	
					    	prop.set_name(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
					    	prop.set_type(cursor.getInt(cursor.getColumnIndex(KEY_TYPE)));
					    	prop.set_deleted((cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1?true:false));  
					    	prop.set_orderIndex(cursor.getInt(cursor.getColumnIndex(KEY_ORDER_INDEX)));  
					    	prop.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));  
					    	prop.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED))); 
					    	prop.set_fkActionCenterId(cursor.getLong(cursor.getColumnIndex(FK_ACTION_CENTER_ID)));
					    	
					    }
				  }
				 
				  db.setTransactionSuccessful();
		    }catch(Exception ex){
		    	ex.printStackTrace();
		    }finally{
		    	if(cursor != null)
		    		cursor.close();
		    	
		    	db.endTransaction();
		    }
			return prop;
		    
	    }
	    
	    
	    
	    /**
	     * Removes the row with this id whether or not it is marked deleted. An id with no row
	     * deletes nothing and raises no error.
	     */
	    public void delete(long id){
	    	try{
		    	getWritableDB();
		    	db.beginTransaction();
		    	
		    	String where = KEY_ID + "=\"" + id + "\"";
		    	db.delete(TABLE_NAME, where, null);
		    	
		    	db.setTransactionSuccessful();
	    	}catch(Exception ex){
	    		ex.printStackTrace();
	    	}finally{
	    		db.endTransaction();
	    	}
	    	
	    }
	    
	    
	    /**
	     * A null where clause makes delete remove every row in the table.
	     */
	    public void deleteAll(){
	    	try{
		    	getWritableDB();
		    	db.beginTransaction();
		    	db.delete(TABLE_NAME, null, null);
		    	
		    	db.setTransactionSuccessful();
	    	}catch(Exception ex){
	    		ex.printStackTrace();
	    	}finally{
	    		db.endTransaction();
	    	}
	    	
	    }


}
