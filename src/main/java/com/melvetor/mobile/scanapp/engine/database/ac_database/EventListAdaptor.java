/*
 * Stores, reads and deletes rows of the SQLite event_list table and maps them to EventList
 * objects. The static onCreate builds the table and a parent_id index for a fresh database, while
 * onUpgrade hands version changes to EventListTableMigrator. Instance methods call getWritableDB
 * or getReadableDB from BaseTableAdapter before using the inherited db field, and wrap each
 * statement in a transaction that is committed only when no exception is thrown. Errors are
 * printed and swallowed, so callers get 0, an empty list or null instead of an exception.
 * saveEventListsAndChildren and deleteEventListAndChildren chain this table to sub events through
 * DatabaseManager.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.EventList;

import java.util.ArrayList;

public class EventListAdaptor extends BaseTableAdapter {

	private static final String TAG = "EventListAdaptor";
	
	/**
	 * EventListTableMigrator reuses these table and column names in its version scripts, so
	 * renaming one changes both the fresh schema and the upgrade path.
	 */
	public static final String TABLE_NAME 		         	= "event_list";
	public static final String KEY_ID 			         	= "_id";
	public static final String KEY_TITLE 			        = "title";
	public static final String KEY_MANDATORY_SELECTION 	    = "mandatory_selection";
	public static final String KEY_PARENT_ID	 	        = "parent_id";
	public static final String KEY_DELETED  	            = "deleted";
	public static final String KEY_DATE_CREATED             = "date_created";
	public static final String KEY_DATE_MODIFIED	        = "date_modified";
	
	public EventListAdaptor(Context context) {
		super(context);
	}

	/**
	 * Passes the whole step from oldVersion to newVersion to the migrator, whose map holds the
	 * table script at version 32 and the index at version 38.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,	int newVersion) {
		new EventListTableMigrator(db).doMigration(oldVersion, newVersion);
	}

	public static void onCreate(SQLiteDatabase db) {
		
		try {
			db.beginTransaction();
			
			// The column list must match schemaV32 in EventListTableMigrator, so that a fresh
			// install and an upgraded one end up with the same table.
			String CREATE_EVENT_LIST_TABLE = "create table "+TABLE_NAME+" (\"" + KEY_ID + "\" INTEGER PRIMARY KEY  UNIQUE , \"" 	 
				+ KEY_TITLE + "\" TEXT, \""                
				+ KEY_MANDATORY_SELECTION + "\" INTEGER, \"" 
				+ KEY_PARENT_ID + "\" INTEGER, \""                  
				+ KEY_DELETED + "\" INTEGER, \""
				+ KEY_DATE_CREATED + "\" TEXT, \""
				+ KEY_DATE_MODIFIED + "\" TEXT);";

			
			db.execSQL(CREATE_EVENT_LIST_TABLE);
			db.setTransactionSuccessful();
			
		} catch (Exception err) {
			// When an exception is thrown, setTransactionSuccessful is skipped, so endTransaction
			// rolls the statement back, and createIndexes below still runs.
			err.printStackTrace();
		} finally {
			db.endTransaction();
		}
		
		// The index is created in its own transaction after the table transaction has ended. If
		// the table could not be made, this step fails too and its error is only printed.
		EventListAdaptor.createIndexes(db);
	}
	
	private static void createIndexes(SQLiteDatabase db)
	{
		// An index on parent_id speeds up the where clause that getByParentId builds.
		String sqlQuery 	= "create index "+TABLE_NAME+"_parent_id_idx on "+TABLE_NAME+"("+KEY_PARENT_ID+");";
				
		try {
			db.beginTransaction();
			
			db.execSQL(sqlQuery);
			db.setTransactionSuccessful();
			
		} catch (Exception err) {
			err.printStackTrace();
		} finally {
			db.endTransaction();							
		}			
	}
	
	public long add(EventList eventList) 
	{
		// The value starts at 0, so a failure before replace runs returns 0 rather than a row id.
		long rowId = 0;
		
		try 
		{
			// db is used right after this call, so the call must come first.
			getWritableDB();
			db.beginTransaction();
			
			ContentValues values = new ContentValues();
			
			values.put(KEY_ID, eventList.get_id());
			values.put(KEY_TITLE, eventList.get_title());	
			// The boolean flags go into ContentValues as Booleans, and Android stores them as 1 or
			// 0; the getters below read them back by comparing with 1.
			values.put(KEY_MANDATORY_SELECTION, eventList.is_mandatorySelection());								
			values.put(KEY_PARENT_ID, eventList.get_parentId());	
			values.put(KEY_DELETED, eventList.is_deleted());	
			
			values.put(KEY_DATE_CREATED, eventList.get_dateCreated());	
			values.put(EventListAdaptor.KEY_DATE_MODIFIED, eventList.get_dateModified());	

			// replace inserts the row or, when another row already has the same _id, overwrites
			// it. Saving the same EventList twice therefore updates its row and does not fail.
			rowId = db.replace(TABLE_NAME, null, values);					
			
			db.setTransactionSuccessful();			
		} 
		catch (Exception err) {
			err.printStackTrace();
		} 
		finally {
			db.endTransaction();		
		}
						
		return rowId;		
	}	

	/**
	 * Returns every row, including rows flagged deleted, in no set order. The list is empty when
	 * the table is empty or the query fails, and it can be partly filled if an exception is thrown
	 * partway through the loop.
	 */
	public ArrayList<EventList> getAll() 
	{
		Cursor c 						 = null;		
		ArrayList<EventList> eventLists 	 = new ArrayList<EventList>();
		
		try 
		{
			getReadableDB();
			db.beginTransaction(); 

			
			// Column indexes are looked up by name below, so the order of this array does not
			// matter.
			String[] columns = new String[] { KEY_ID,  KEY_TITLE, KEY_MANDATORY_SELECTION, KEY_DELETED, 
					KEY_DATE_CREATED, KEY_DATE_MODIFIED, KEY_PARENT_ID };
			c = db.query(TABLE_NAME, columns, null, null, null, null, null);
					
			if (c != null) 
			{
				// On an empty cursor, moveToFirst leaves it past the last row, so the loop body
				// never runs.
				c.moveToFirst();				
			
				while(c.isAfterLast() == false)
				{
					EventList eventList = new EventList();
					
					eventList.set_id(c.getLong(c.getColumnIndex(KEY_ID))); 
					eventList.set_title(c.getString(c.getColumnIndex(KEY_TITLE)));
					
					int is_mandatorySelection = c.getInt(c.getColumnIndex(KEY_MANDATORY_SELECTION));
					// Only a stored 1 becomes true; any other value, such as 0 or 2, maps to
					// false.
					eventList.set_mandatorySelection((is_mandatorySelection == 1) ? true : false );
					
					int is_deleted = c.getInt(c.getColumnIndex(KEY_DELETED));
					eventList.set_deleted((is_deleted == 1) ? true : false );
										
					// The date columns are read as long values, matching the getters that add
					// stores.
					eventList.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
					eventList.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));
					
					eventList.set_parentId(c.getLong(c.getColumnIndex(KEY_PARENT_ID)));
					
					eventLists.add(eventList);
					c.moveToNext();
				}				
			}		
			 
			db.setTransactionSuccessful();			
		} 
		catch (Exception err) {
			err.printStackTrace();
		} 
		finally {
			// The transaction is ended first and the cursor is closed afterwards, so both are
			// released even when the query or the mapping threw.
			db.endTransaction();		
			if(c != null)
				c.close();
		}
				
		return eventLists;
	}
	
	/**
	 * _id is the primary key, so at most one row matches. The result is null when no row has that
	 * id or when the query fails.
	 */
	public EventList get(long id)
	{
		EventList eventList = null;
		
        Cursor c = null;                 
        
        try 
        {                 
	        getReadableDB();  
	        db.beginTransaction(); 
	        
	        // The id is a long joined into the SQL text, so the clause holds only digits and an
	        // optional minus sign.
	        String whereClause = KEY_ID + "=" + String.valueOf(id);
	        String[] columns = new String[] { KEY_ID,  KEY_TITLE, KEY_MANDATORY_SELECTION, KEY_DELETED, 
	        		KEY_DATE_CREATED, KEY_DATE_MODIFIED, KEY_PARENT_ID };
			c = db.query(TABLE_NAME, columns, whereClause, null, null, null, null);
			
	        if (c != null)
	        {
	                c.moveToFirst();	
	                if (c.isAfterLast() == false) 
	                {
	                	eventList = new EventList();
						
	    				eventList.set_id(c.getLong(c.getColumnIndex(KEY_ID))); 
	    				eventList.set_title(c.getString(c.getColumnIndex(KEY_TITLE)));
	    				
	    				int is_mandatorySelection = c.getInt(c.getColumnIndex(KEY_MANDATORY_SELECTION));
	    				eventList.set_mandatorySelection((is_mandatorySelection == 1) ? true : false );
	    				
	    				int is_deleted = c.getInt(c.getColumnIndex(KEY_DELETED));
	    				eventList.set_deleted((is_deleted == 1) ? true : false );
	    									
	    				eventList.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
	    				eventList.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));
	    				
	    				eventList.set_parentId(c.getLong(c.getColumnIndex(KEY_PARENT_ID)));
	                }                 
	        }         
	                 
	        db.setTransactionSuccessful();                        
	        } 
	        catch (Exception err) {
	        	err.printStackTrace();                
			} 
	        finally {
	        	if (c != null) {
	        		c.close();
	        	}
	        	db.endTransaction();        
	        }             

		return eventList;
	}
	
	/**
	 * Several rows can share a parent_id, but only the first row the cursor returns is mapped, and
	 * no ordering is given. The result is null when there is no match.
	 */
	public EventList getByParentId(long parentId)
	{
		EventList eventList = null;
		
        Cursor c = null;                 
        
        try 
        {                 
	        getReadableDB();  
	        db.beginTransaction(); 
	        
	        String whereClause = KEY_PARENT_ID + "=" + String.valueOf(parentId);
	        String[] columns = new String[] { KEY_ID,  KEY_TITLE, KEY_MANDATORY_SELECTION, KEY_DELETED, 
	        		KEY_DATE_CREATED, KEY_DATE_MODIFIED, KEY_PARENT_ID };
			c = db.query(TABLE_NAME, columns, whereClause, null, null, null, null);
			
	        if (c != null)
	        {
	                c.moveToFirst();	
	                if (c.isAfterLast() == false) 
	                {
	                	eventList = new EventList();
						
	    				eventList.set_id(c.getLong(c.getColumnIndex(KEY_ID))); 
	    				eventList.set_title(c.getString(c.getColumnIndex(KEY_TITLE)));
	    				
	    				int is_mandatorySelection = c.getInt(c.getColumnIndex(KEY_MANDATORY_SELECTION));
	    				eventList.set_mandatorySelection((is_mandatorySelection == 1) ? true : false );
	    				
	    				int is_deleted = c.getInt(c.getColumnIndex(KEY_DELETED));
	    				eventList.set_deleted((is_deleted == 1) ? true : false );
	    									
	    				eventList.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
	    				eventList.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));
	    				
	    				eventList.set_parentId(c.getLong(c.getColumnIndex(KEY_PARENT_ID)));
	                }                 
	        }         
	                 
	        db.setTransactionSuccessful();                        
	        } 
	        catch (Exception err) {
	        	err.printStackTrace();                
			} 
	        finally {
	        	if (c != null) {
	        		c.close();
	        	}
	        	db.endTransaction();        
	        }        
		
		return eventList;
	}
	
	/**
	 * The root row and its sub events are written in separate calls with no shared transaction. If
	 * the sub event save throws, the root row stays saved.
	 */
	public void saveEventListsAndChildren(EventList updateRoot) {
		try {
			add(updateRoot);
			
			SubEventAdaptor subEventAdp = DatabaseManager.Instance().getSubEventAdaptor();
			subEventAdp.saveSubEventsAndChildren(updateRoot.get_subEvents());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Finds the event list whose parent_id equals the given id, deletes its sub events first and
	 * then its own row. If no row matches, getByParentId returns null, get_id throws a
	 * NullPointerException, that exception is printed, and nothing is deleted.
	 */
	public void deleteEventListAndChildren(long offlineEventListId) {
		
		try {
			EventList eventList = getByParentId(offlineEventListId);
			DatabaseManager.Instance().getSubEventAdaptor().deleteSubEventsAndChildren(eventList.get_id(), 0);
			delete(eventList.get_id());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Removes the row with this _id. If no row has that id, nothing is removed and no error is
	 * raised.
	 */
	public void delete(long id) {
		try {
			getWritableDB();
			db.beginTransaction();		
			String where = KEY_ID + "=\"" + id+"\"";
	
			db.delete(TABLE_NAME, where, null);
			db.setTransactionSuccessful();
			
		} catch (Exception err) {
			err.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
		
	public void deleteAll()
	{
		try {
			getWritableDB();
			db.beginTransaction();	
			
			// A null where clause deletes every row of this table, but sub event rows are left
			// untouched.
			db.delete(TABLE_NAME, null, null);
			db.setTransactionSuccessful();
			
		} catch (Exception err) {
			err.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
		
}
