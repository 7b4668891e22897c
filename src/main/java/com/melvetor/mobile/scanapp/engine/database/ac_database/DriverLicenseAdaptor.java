/*
 * Stores DriverLicense entities in the driver_license SQLite table. Static onCreate builds the
 * table, and onUpgrade hands version changes to DriverLicenseTableMigrator. Instance methods
 * insert, read and delete rows through the db handle opened by the inherited getWritableDB or
 * getReadableDB. Each operation runs in its own transaction, committed only when no exception
 * occurs. Exceptions are printed rather than thrown, so on an exception callers get 0, an empty
 * list or an unpopulated entity. Every read maps a row back with the same column-to-setter
 * mapping.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.DriverLicense;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

public class DriverLicenseAdaptor extends BaseTableAdapter
{	
	private static final String TAG = "DriverLicenseAdaptor";
	public DriverLicenseAdaptor(Context c_) 
	{
		super(c_);
		
	}
	
	/**
	 * Receives the database being upgraded and delegates all schema work for this table to the
	 * migrator, passing both version numbers through unchanged.
	 */
	public static void onUpgrade(SQLiteDatabase db_, int oldVersion_, int newVersion_)
	{
		new DriverLicenseTableMigrator(db_).doMigration(oldVersion_, newVersion_);
	}
	
	public static void onCreate(SQLiteDatabase db_)
	{
		try
		{
			
			// The single CREATE runs inside a transaction. If it throws, setTransactionSuccessful
			// is skipped and the exception is only printed, so endTransaction in finally rolls the
			// creation back.
			db_.beginTransaction();
			// This column list must stay identical to schemaV32 in DriverLicenseTableMigrator. _id
			// is the integer primary key, deleted holds 0 or 1, and both date columns are declared
			// TEXT.
			String q = "create table "+ TABLE_NAME + " (" +
					"\"" + KEY_ID + "\" INTEGER PRIMARY KEY  UNIQUE , " +
					"\"" + KEY_ENTITY_STATE + "\" INTEGER, " +
					"\"" + KEY_NAME + "\" TEXT, " +
					"\"" + KEY_TYPE + "\" INTEGER, " +
					"\"" + KEY_DELETED + "\" INTEGER, "  +
					"\"" + KEY_ORDER_INDEX + "\" INTEGER, "  +
					"\"" + KEY_DATE_CREATED + "\" TEXT, "    +
					"\"" + KEY_DATE_MODIFIED + "\" TEXT, " +
					//FKs
					"\"" + FK_ACTION_CENTER_ID + "\" INTEGER);";
					
					
	
			// A non-null database takes the else branch, which runs the same statement through the
			// SQLiteInstrumentation wrapper.
			if( !(db_ instanceof SQLiteDatabase) )
			{
				db_.execSQL(q);
			}
			else
			{
				SQLiteInstrumentation.execSQL((SQLiteDatabase)db_, q);
			}
			db_.setTransactionSuccessful();
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			db_.endTransaction();
		}
	}
	
	
	/**
	 * Writes every field of the entity with replace, so an entity whose _id already exists
	 * overwrites that row instead of failing. For example, adding id 5 twice leaves one row
	 * holding the second call's values. Returns the row id from replace, or 0 if an exception was
	 * caught.
	 */
	public long add(DriverLicense entity_) {
		long newID = 0;
		try
		{
			getWritableDB();
			db.beginTransaction();

			ContentValues cv = new ContentValues();
			cv.put(KEY_ID, entity_.get_id());
			cv.put(KEY_ENTITY_STATE, entity_.get_entityState());
			cv.put(KEY_NAME, entity_.get_name());
			cv.put(KEY_TYPE, entity_.get_type());
			// The boolean is stored as 1 or 0. The readers compare against this with ==1, and the
			// notDeleted filter matches it as deleted=0.
			cv.put(KEY_DELETED, entity_.is_deleted());
			cv.put(KEY_ORDER_INDEX, entity_.get_orderIndex());
			cv.put(KEY_DATE_CREATED, entity_.get_dateCreated());
			cv.put(KEY_DATE_MODIFIED, entity_.get_dateModified());
			cv.put(FK_ACTION_CENTER_ID, entity_.get_fkActionCenterId());
			if(!(db instanceof SQLiteDatabase))
			{
				newID = db.replace(TABLE_NAME, null, cv);
			}
			else
			{
				newID = SQLiteInstrumentation.replace((SQLiteDatabase)db, TABLE_NAME, null, cv);
			}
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
		return newID;
	}

	/**
	 * Returns every row, including soft-deleted ones, sorted by order_index ascending. An empty
	 * table or a caught exception yields an empty list, not null.
	 */
	public ArrayList<DriverLicense> getAll() {

		ArrayList<DriverLicense> ret = new ArrayList<DriverLicense>();
		Cursor c = null;
		try
		{
			getReadableDB();
			db.beginTransaction();
			String[] columns = {KEY_ID, KEY_ENTITY_STATE, KEY_NAME, KEY_TYPE, KEY_DELETED, KEY_ORDER_INDEX,
					KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_ACTION_CENTER_ID};
			String orderBy = KEY_ORDER_INDEX+" ASC";

			if(!(db instanceof SQLiteDatabase))
			{
				c = db.query(TABLE_NAME, columns, null, null, null, null, orderBy);
			}
			else
			{
				c = SQLiteInstrumentation.query((SQLiteDatabase)db, TABLE_NAME, columns, null, null, null, null, orderBy);
			}
			if(c!=null)
			{
				// On an empty cursor, moveToFirst leaves it after the last row, so the loop body
				// never runs and the list stays empty.
				c.moveToFirst();

				while( !c.isAfterLast() )
				{
					DriverLicense entity = new DriverLicense();
					entity.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
					entity.set_entityState(c.getInt(c.getColumnIndex(KEY_ENTITY_STATE)));
					entity.set_name(c.getString(c.getColumnIndex(KEY_NAME)));
					entity.set_type(c.getInt(c.getColumnIndex(KEY_TYPE)));
					entity.set_deleted(c.getInt(c.getColumnIndex(KEY_DELETED))==1?true:false);
					entity.set_orderIndex(c.getInt(c.getColumnIndex(KEY_ORDER_INDEX)));
					entity.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
					entity.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));
					entity.set_fkActionCenterId(c.getLong(c.getColumnIndex(FK_ACTION_CENTER_ID)));
					ret.add(entity);
					c.moveToNext();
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
			db.endTransaction();
			// Closing the cursor in finally releases it even when mapping a row throws.
			if(c!=null)
				c.close();
		}
		return ret;
	}

	/**
	 * Uses the same mapping as getAll but keeps only rows whose action_center_id equals the
	 * argument. The id is concatenated into the WHERE clause, giving action_center_id=7 for an
	 * argument of 7.
	 */
	public ArrayList<DriverLicense> getAll_byActionCenterId(long actionCenterId_) {

		ArrayList<DriverLicense> ret = new ArrayList<DriverLicense>();
		Cursor c = null;
		try
		{
			getReadableDB();
			db.beginTransaction();
			String selection = FK_ACTION_CENTER_ID+"="+ String.valueOf(actionCenterId_);
			String[] columns = {KEY_ID, KEY_ENTITY_STATE, KEY_NAME, KEY_TYPE, KEY_DELETED, KEY_ORDER_INDEX,
					KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_ACTION_CENTER_ID};
			String orderBy = KEY_ORDER_INDEX+" ASC";

			if(!(db instanceof SQLiteDatabase))
			{
				c = db.query(TABLE_NAME, columns, selection, null, null, null, orderBy);
			}
			else
			{
				c = SQLiteInstrumentation.query((SQLiteDatabase)db, TABLE_NAME, columns, selection, null, null, null, orderBy);
			}
			if(c!=null)
			{
				c.moveToFirst();

				while( !c.isAfterLast() )
				{
					DriverLicense entity = new DriverLicense();
					entity.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
					entity.set_entityState(c.getInt(c.getColumnIndex(KEY_ENTITY_STATE)));
					entity.set_name(c.getString(c.getColumnIndex(KEY_NAME)));
					entity.set_type(c.getInt(c.getColumnIndex(KEY_TYPE)));
					entity.set_deleted(c.getInt(c.getColumnIndex(KEY_DELETED))==1?true:false);
					entity.set_orderIndex(c.getInt(c.getColumnIndex(KEY_ORDER_INDEX)));
					entity.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
					entity.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));
					entity.set_fkActionCenterId(c.getLong(c.getColumnIndex(FK_ACTION_CENTER_ID)));
					ret.add(entity);
					c.moveToNext();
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
			db.endTransaction();
			if(c!=null)
				c.close();
		}
		return ret;
	}
	
	
	/**
	 * Adds deleted=0 to the action-center filter, so for id 7 the clause is action_center_id=7 AND
	 * deleted=0 and soft-deleted rows are left out. Rows whose deleted is NULL are excluded as
	 * well, since NULL=0 is not true.
	 */
	public ArrayList<DriverLicense> getAll_byActionCenterId_notDeleted(long actionCenterId_) {

		ArrayList<DriverLicense> ret = new ArrayList<DriverLicense>();
		Cursor c = null;
		try
		{
			getReadableDB();
			db.beginTransaction();
			String selection = FK_ACTION_CENTER_ID+"="+ String.valueOf(actionCenterId_) + " AND " +KEY_DELETED+"=0";
			String[] columns = {KEY_ID, KEY_ENTITY_STATE, KEY_NAME, KEY_TYPE, KEY_DELETED, KEY_ORDER_INDEX,
					KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_ACTION_CENTER_ID};
			String orderBy = KEY_ORDER_INDEX+" ASC";

			if(!(db instanceof SQLiteDatabase))
			{
				c = db.query(TABLE_NAME, columns, selection, null, null, null, orderBy);
			}
			else
			{
				c = SQLiteInstrumentation.query((SQLiteDatabase)db, TABLE_NAME, columns, selection, null, null, null, orderBy);
			}
			if(c!=null)
			{
				c.moveToFirst();

				while( !c.isAfterLast() )
				{
					DriverLicense entity = new DriverLicense();
					entity.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
					entity.set_entityState(c.getInt(c.getColumnIndex(KEY_ENTITY_STATE)));
					entity.set_name(c.getString(c.getColumnIndex(KEY_NAME)));
					entity.set_type(c.getInt(c.getColumnIndex(KEY_TYPE)));
					entity.set_deleted(c.getInt(c.getColumnIndex(KEY_DELETED))==1?true:false);
					entity.set_orderIndex(c.getInt(c.getColumnIndex(KEY_ORDER_INDEX)));
					entity.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
					entity.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));
					entity.set_fkActionCenterId(c.getLong(c.getColumnIndex(FK_ACTION_CENTER_ID)));
					ret.add(entity);
					c.moveToNext();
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
			db.endTransaction();
			if(c!=null)
				c.close();
		}
		return ret;
	}

	/**
	 * Looks up a row by _id and copies only the first match into a new entity. When no row matches
	 * or an exception is caught, the returned entity is the freshly constructed, unpopulated one
	 * rather than null. Callers therefore cannot test for null to detect absence.
	 */
	public DriverLicense get(long id_) {
		DriverLicense entity = new DriverLicense();
		Cursor c = null;
		try
		{
			getReadableDB();
			db.beginTransaction();
			String selection = KEY_ID+"="+ String.valueOf(id_);
			String[] columns = {KEY_ID, KEY_ENTITY_STATE, KEY_NAME, KEY_TYPE, KEY_DELETED, KEY_ORDER_INDEX,
					KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_ACTION_CENTER_ID};

			if(!(db instanceof SQLiteDatabase))
			{
				c = db.query(TABLE_NAME, columns, selection, null, null, null, null);
			}
			else
			{
				c = SQLiteInstrumentation.query((SQLiteDatabase)db, TABLE_NAME, columns, selection, null, null, null, null);
			}
			if(c!=null)
			{
				c.moveToFirst();

				if( !c.isAfterLast() )
				{
					entity.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
					entity.set_entityState(c.getInt(c.getColumnIndex(KEY_ENTITY_STATE)));
					entity.set_name(c.getString(c.getColumnIndex(KEY_NAME)));
					entity.set_type(c.getInt(c.getColumnIndex(KEY_TYPE)));
					entity.set_deleted(c.getInt(c.getColumnIndex(KEY_DELETED))==1?true:false);
					entity.set_orderIndex(c.getInt(c.getColumnIndex(KEY_ORDER_INDEX)));
					entity.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
					entity.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));
					entity.set_fkActionCenterId(c.getLong(c.getColumnIndex(FK_ACTION_CENTER_ID)));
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
			if(c!=null)
				c.close();		
			db.endTransaction();
		}
		return entity;
	}

	/**
	 * Permanently removes the row with this _id instead of setting deleted. Nothing is reported if
	 * no row matches or the delete fails.
	 */
	public void delete(long id_) {
		try
		{
			getWritableDB();
			db.beginTransaction();

			String selection = KEY_ID+"=\""+id_+"\"";
			if(!(db instanceof SQLiteDatabase))
			{
				db.delete(TABLE_NAME, selection, null);
			}
			else
			{
				SQLiteInstrumentation.delete((SQLiteDatabase)db, TABLE_NAME, selection, null);
			}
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
	/**
	 * Empties the whole table in one transaction by passing a null WHERE clause, removing rows for
	 * every action center.
	 */
	public void deleteAll() {
		try
		{
			getWritableDB();
			db.beginTransaction();

			if(!(db instanceof SQLiteDatabase))
			{
				db.delete(TABLE_NAME, null, null);
			}
			else
			{
				SQLiteInstrumentation.delete((SQLiteDatabase)db, TABLE_NAME, null, null);
			}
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

	//TABLE INFO
	//tables

	public static final String TABLE_NAME = "driver_license";

	//table fields
	public static final String KEY_ID = "_id";
	/**
	 * These column names are used by onCreate, by every query and write here, and by the
	 * migrator's version 32 schema. Renaming one changes the table definition in all of them.
	 */
	public static final String KEY_ENTITY_STATE = "entity_state";
	public static final String KEY_NAME = "name";
	public static final String KEY_TYPE = "type";
	public static final String KEY_DELETED = "deleted";
	public static final String KEY_ORDER_INDEX = "order_index";
	public static final String KEY_DATE_CREATED = "date_created";
	public static final String KEY_DATE_MODIFIED = "date_modified";
	public static final String FK_ACTION_CENTER_ID = "action_center_id";
	
}
