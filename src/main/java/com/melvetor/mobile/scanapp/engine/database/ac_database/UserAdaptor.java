/*
 * Stores User records in the user_table SQLite table and reads them back. The static onCreate and
 * onUpgrade work on a database passed in: one creates the table, the other hands version changes
 * to UserTableMigrator. The instance methods first fetch the inherited db through getWritableDB or
 * getReadableDB, then run one operation inside a transaction. Every method catches any exception,
 * prints it and ends the transaction without marking it successful, so the work rolls back. The
 * caller then gets 0, an empty or partial list, or an unfilled User, and never sees the exception.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.User;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

public class UserAdaptor extends BaseTableAdapter {
	private static final String TAG = UserAdaptor.class.getSimpleName();

	/**
	 * These names are used by the create statement in onCreate, by the ContentValues in add and by
	 * the query projections, so renaming one changes all of them. UserTableMigrator repeats them
	 * inside a literal string.
	 */
	public static final String TABLE_NAME			= "user_table";

	public static final String KEY_ID				= "_id";
	public static final String KEY_PORTRAIT_ID		= "portrait_id";
	public static final String KEY_DELETED			= "deleted";
	public static final String KEY_DATE_CREATED		= "date_created";
	public static final String KEY_DATE_MODIFIED	= "date_modified";
	public static final String FK_ACTION_CENTER_ID	= "action_center_id";


	public UserAdaptor (Context con) {
		super(con);
	}

	/**
	 * This is static so it needs only the database, not an adaptor instance; all version handling
	 * is left to UserTableMigrator.doMigration, which gets both version numbers unchanged.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		new UserTableMigrator(db).doMigration(oldVersion, newVersion);
	}

	/**
	 * Builds the statement from the key constants, producing exactly the version 32 string held by
	 * UserTableMigrator, and runs it in its own transaction.
	 */
	public static void onCreate(SQLiteDatabase db) {
		try{
			db.beginTransaction();
			StringBuilder st = new StringBuilder();
			st.append("create table ");
			st.append(TABLE_NAME);
			st.append(" (");
			st.append("\"");
			st.append(KEY_ID);
			st.append("\" INTEGER PRIMARY KEY  UNIQUE , ");

			st.append("\"");
			st.append(KEY_PORTRAIT_ID);
			st.append("\" INTEGER, ");

			st.append("\"");
			st.append(KEY_DELETED);
			st.append("\" INTEGER, ");

			st.append("\"");
			st.append(KEY_DATE_CREATED);
			st.append("\" TEXT, ");

			st.append("\"");
			st.append(KEY_DATE_MODIFIED);
			st.append("\" TEXT, ");

			st.append("\"");
			st.append(FK_ACTION_CENTER_ID);
			st.append("\" INTEGER");

			st.append(");");

			// instanceof is true for any non-null SQLiteDatabase, so the statement goes through
			// SQLiteInstrumentation, which runs the same SQL.
			if (db instanceof SQLiteDatabase)
				SQLiteInstrumentation.execSQL(db, st.toString());
			else
				db.execSQL(st.toString());

			// This is reached only if execSQL did not throw; if it is skipped, endTransaction
			// rolls the create back.
			db.setTransactionSuccessful();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			db.endTransaction();
		}
	}
	/**
	 * Writes every field of u, its id included, with replace (INSERT OR REPLACE), so a User whose
	 * _id is already stored overwrites that row instead of failing. It returns the row id from
	 * replace, -1 if replace failed, or 0 if an exception came first.
	 */
	public long add(User u){
		long result = 0;
		try{
			// This call comes first because every following line uses the inherited db field.
			getWritableDB();
			db.beginTransaction();
	
			ContentValues cv = new ContentValues();
			cv.put(KEY_ID, u.get_id());
			cv.put(KEY_PORTRAIT_ID, u.get_portraitId());
			// The boolean is stored as 1 or 0, which the == 1 test in getAll and get turns back
			// into true or false.
			cv.put(KEY_DELETED, u.is_deleted());
			cv.put(KEY_DATE_CREATED, u.get_dateCreated());
			cv.put(KEY_DATE_MODIFIED, u.get_dateModified());
			cv.put(FK_ACTION_CENTER_ID, u.get_fkActionCenterId());

			if (db instanceof SQLiteDatabase)
				result = SQLiteInstrumentation.replace(db, TABLE_NAME, null, cv);
			else
				result = db.replace(TABLE_NAME, null, cv);
			db.setTransactionSuccessful();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			db.endTransaction();
		}
		return result;
	}

	/**
	 * Reads every row, deleted ones included, in no set order, building one new User per row.
	 */
	public ArrayList<User> getAll()
	{
		ArrayList<User> result = new ArrayList<User>();
		Cursor c = null;

		try{
			getReadableDB();
			db.beginTransaction();

			String[] columns = new String[] {
					KEY_ID,
					KEY_PORTRAIT_ID,
					KEY_DELETED,
					KEY_DATE_CREATED,
					KEY_DATE_MODIFIED,
					FK_ACTION_CENTER_ID
			};

			if (db instanceof SQLiteDatabase)
				c = SQLiteInstrumentation.query(db, TABLE_NAME, columns, null, null, null, null, null);
			else
				c = db.query(TABLE_NAME, columns, null, null, null, null, null);

			if(c != null){
				// On an empty table moveToFirst leaves the cursor after the last row, so the loop
				// never runs and an empty list is returned.
				c.moveToFirst();
				while (!c.isAfterLast()) {
					User u = new User();
					u.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
					u.set_portraitId(c.getLong(c.getColumnIndex(KEY_PORTRAIT_ID)));
					// Only a stored 1 becomes true; any other value becomes false.
					u.set_deleted(c.getInt(c.getColumnIndex(KEY_DELETED))==1?true:false);
					u.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
					u.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));
					u.set_fkActionCenterId(c.getLong(c.getColumnIndex(FK_ACTION_CENTER_ID)));

					result.add(u);

					c.moveToNext();
				}
			}

			db.setTransactionSuccessful();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			db.endTransaction();
			if (c != null)
				c.close();
		}

		return result;
	}

	/**
	 * Looks up one row by _id; for id 42 the where clause is _id=42. If no row matches, the
	 * returned User is the one made by new User(), with no field set from the database.
	 */
	public User get(long id)
	{
		User result = new User();
		Cursor c = null;

		try{
			getReadableDB();
			db.beginTransaction();

			String where = KEY_ID + "=" + String.valueOf(id);

			String[] columns = new String[] {
					KEY_ID,
					KEY_PORTRAIT_ID,
					KEY_DELETED,
					KEY_DATE_CREATED,
					KEY_DATE_MODIFIED,
					FK_ACTION_CENTER_ID
			};

			if (db instanceof SQLiteDatabase)
				c = SQLiteInstrumentation.query(db, TABLE_NAME, columns, where, null, null, null, null);
			else
				c = db.query(TABLE_NAME, columns, where, null, null, null, null);

			if(c != null){
				c.moveToFirst();
				// Only the first row is read; _id is the primary key, so at most one row can
				// match.
				if (!c.isAfterLast()) {
					result.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
					result.set_portraitId(c.getLong(c.getColumnIndex(KEY_PORTRAIT_ID)));
					result.set_deleted(c.getInt(c.getColumnIndex(KEY_DELETED))==1?true:false);
					result.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
					result.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));
					result.set_fkActionCenterId(c.getLong(c.getColumnIndex(FK_ACTION_CENTER_ID)));
				}
			}

			db.setTransactionSuccessful();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if(c != null)
				c.close();
			db.endTransaction();
		}

		return result;
	}

	/**
	 * Removes the row whose _id matches; for id 5 the built clause is _id="5", with the id inside
	 * double quotes.
	 */
	public void delete(long id) {
		try{
			getWritableDB();
			db.beginTransaction();
	
			String where = KEY_ID + "=\"" + id + "\"";
			if (db instanceof SQLiteDatabase)
				SQLiteInstrumentation.delete(db, TABLE_NAME, where, null);
			else
				db.delete(TABLE_NAME, where, null);
			db.setTransactionSuccessful();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			db.endTransaction();
		}
	}
	/**
	 * A null where clause deletes every row of the table in a single transaction.
	 */
	public void deleteAll(){
		try{
			getWritableDB();
			db.beginTransaction();
	
			if (db instanceof SQLiteDatabase)
				SQLiteInstrumentation.delete(db, TABLE_NAME, null, null);
			else
				db.delete(TABLE_NAME, null, null);
			db.setTransactionSuccessful();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			db.endTransaction();
		}
	}

}
