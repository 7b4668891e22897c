/*
 * Stores Theme records in the SQLite table "theme", one row per theme. Each row holds colours, a
 * logo, an app title, a deleted flag, two dates and an action_center_id column. onCreate and
 * onUpgrade are static schema hooks that take the database directly. The instance methods first
 * set the inherited db through getReadableDB or getWritableDB, then work inside a transaction they
 * end in finally. Errors are printed and swallowed, so callers get 0, an empty or partial list, or
 * an unfilled Theme rather than an exception.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

public class ThemeAdaptor extends BaseTableAdapter
{
	private static final String TAG = "CustomPropertyAdaptor";
	
	public static final String TABLE_NAME = "theme";

	/**
	 * Column names used by onCreate, add and all three queries; renaming one means also changing
	 * the hand-written string in ThemeTableMigrator.schemaV32, which spells the same names out
	 * literally.
	 */
	public static final String KEY_ID = "_id";
	public static final String KEY_ENTITY_STATE = "entity_state";
	public static final String KEY_LOGO = "logo";
	public static final String KEY_NAVBAR_BG_COLOR = "navbar_bg_color";
	public static final String KEY_NAVBAR_TEXT_COLOR = "navbar_text_color";
	public static final String KEY_BUTTONS_BG_COLOR = "buttons_bg_color";
	public static final String KEY_BUTTONS_TEXT_COLOR = "buttons_text_color";
	public static final String KEY_APP_TITLE = "app_title";
	public static final String KEY_DELETED = "deleted";
	public static final String KEY_DATE_CREATED = "date_created";
	public static final String KEY_DATE_MODIFIED = "date_modified";
	public static final String FK_ACTION_CENTER_ID = "action_center_id";

	public ThemeAdaptor(Context context)
	{
		super(context);
	}
	
	/**
	 * Hands schema changes to ThemeTableMigrator, which registers the create statement under 32;
	 * what happens between oldVersion and newVersion is decided inside doMigration.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		ThemeTableMigrator migrator = new ThemeTableMigrator(db);
		migrator.doMigration(oldVersion, newVersion);
	}
	
	/**
	 * Runs the generated CREATE TABLE in its own transaction; if it throws, the trace is printed,
	 * setTransactionSuccessful is skipped and endTransaction rolls back, so the caller gets no
	 * table and no exception.
	 */
	public static void onCreate(SQLiteDatabase database)
	{
		try
		{
			database.beginTransaction();
			StringBuilder sb = new StringBuilder();
			// The builder yields create table theme ("_id" INTEGER PRIMARY KEY  UNIQUE ,
			// "entity_state" INTEGER, "logo" TEXT, … "action_center_id" INTEGER); which matches
			// schemaV32 character for character, so both paths build the same table.
			sb.append("create table ").append(TABLE_NAME).append(" (").append("\"").append(KEY_ID).append("\"");
			sb.append(" INTEGER PRIMARY KEY  UNIQUE , \"").append(KEY_ENTITY_STATE).append("\" INTEGER, \"");
			sb.append(KEY_LOGO).append("\" TEXT, \"").append(KEY_NAVBAR_BG_COLOR).append("\" TEXT, \"");
			sb.append(KEY_NAVBAR_TEXT_COLOR).append("\" TEXT, \"");
			sb.append(KEY_BUTTONS_BG_COLOR).append("\" TEXT, \"").append(KEY_BUTTONS_TEXT_COLOR).append("\" TEXT, \"");
			sb.append(KEY_APP_TITLE).append("\" TEXT, \"").append(KEY_DELETED).append("\" INTEGER, \"");
			sb.append(KEY_DATE_CREATED).append("\" TEXT, \"").append(KEY_DATE_MODIFIED).append("\" TEXT, \"");
			sb.append(FK_ACTION_CENTER_ID).append("\" INTEGER").append(");");
			// database is declared SQLiteDatabase, so any non-null value passes this test and the
			// statement goes through SQLiteInstrumentation.execSQL; the same test picks the path
			// in every method below.
			if(!(database instanceof SQLiteDatabase)){
			database.execSQL(sb.toString());
			}else{
				SQLiteInstrumentation.execSQL((SQLiteDatabase)database,sb.toString());
			}
			database.setTransactionSuccessful();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			database.endTransaction();
		}
	}

	/**
	 * Writes with replace, so an existing row with the same _id is removed and the new one
	 * inserted in its place. It returns the row id from replace, or 0 when an exception is caught
	 * before replace returns.
	 */
	public long add(Theme theme)
	{
		long id = 0;
		
		try
		{
			// getWritableDB fills the inherited db field that every later line of this method,
			// including the finally block, relies on.
			getWritableDB();
			db.beginTransaction();
			
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_ID, theme.get_id());
			initialValues.put(KEY_ENTITY_STATE, theme.get_entityState());
			// The text "null" is stored as an empty string, e.g. a logo of "null" becomes "". A
			// logo that is Java null throws NullPointerException at equals; the catch prints it,
			// nothing is written and add returns 0.
			initialValues.put(KEY_LOGO, theme.get_logo().equals("null") ? "" : theme.get_logo());
			initialValues.put(KEY_NAVBAR_BG_COLOR, theme.get_navBarBgColor().equals("null") ? "" : theme.get_navBarBgColor());
			initialValues.put(KEY_NAVBAR_TEXT_COLOR, theme.get_navBarTextColor().equals("null") ? "" : theme.get_navBarTextColor());
			initialValues.put(KEY_BUTTONS_BG_COLOR, theme.get_buttonsBgColor().equals("null") ? "" : theme.get_buttonsBgColor());
			initialValues.put(KEY_BUTTONS_TEXT_COLOR, theme.get_buttonsTextColor().equals("null") ? "" : theme.get_buttonsTextColor());
			initialValues.put(KEY_APP_TITLE, theme.get_appTitle().equals("null") ? "" : theme.get_appTitle());
			// ContentValues stores the boolean as 1 or 0, and the readers below map only 1 back to
			// true.
			initialValues.put(KEY_DELETED, theme.is_deleted());
			initialValues.put(KEY_DATE_CREATED, theme.get_dateCreated());
			initialValues.put(KEY_DATE_MODIFIED, theme.get_dateModified());
			initialValues.put(FK_ACTION_CENTER_ID, theme.get_fkActionCenterId());

			if(!(db instanceof SQLiteDatabase)){
				id = db.replace(TABLE_NAME, null, initialValues);
			}else{
				id = SQLiteInstrumentation.replace((SQLiteDatabase)db,TABLE_NAME, null, initialValues);
			}
			// Reached only after replace returns; an exception skips it, so endTransaction rolls
			// the write back.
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

		return id;
	}

	/**
	 * Loads every row, deleted ones included because the query has no where clause, in the order
	 * SQLite returns them. An empty table gives an empty list; an exception mid-loop gives the
	 * themes read so far.
	 */
	public ArrayList<Theme> getAll()
	{
		ArrayList<Theme> themes = new ArrayList<Theme>();
		Cursor cursor = null;
		Theme theme;

		try
		{
			getReadableDB();
			db.beginTransaction();
			
			if(!(db instanceof SQLiteDatabase)){
				cursor = db.query(TABLE_NAME,
						new String[] { KEY_ID, KEY_ENTITY_STATE, KEY_LOGO, KEY_NAVBAR_BG_COLOR, KEY_NAVBAR_TEXT_COLOR, KEY_BUTTONS_BG_COLOR, KEY_BUTTONS_TEXT_COLOR, KEY_APP_TITLE, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED,
								FK_ACTION_CENTER_ID },
						null, null, null, null, null);
			}else{
				cursor = SQLiteInstrumentation.query((SQLiteDatabase)db,TABLE_NAME,
						new String[] { KEY_ID, KEY_ENTITY_STATE, KEY_LOGO, KEY_NAVBAR_BG_COLOR, KEY_NAVBAR_TEXT_COLOR, KEY_BUTTONS_BG_COLOR, KEY_BUTTONS_TEXT_COLOR, KEY_APP_TITLE, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED,
								FK_ACTION_CENTER_ID },
						null, null, null, null, null);
			}

			if (cursor != null)
			{
				// On an empty result moveToFirst leaves the cursor after the last row, so the loop
				// below never runs.
				cursor.moveToFirst();

				while (!cursor.isAfterLast())
				{
					theme = new Theme();
					theme.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					theme.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));
					theme.set_logo(cursor.getString(cursor.getColumnIndex(KEY_LOGO)));
					theme.set_navBarBgColor(cursor.getString(cursor.getColumnIndex(KEY_NAVBAR_BG_COLOR)));
					theme.set_navBarTextColor(cursor.getString(cursor.getColumnIndex(KEY_NAVBAR_TEXT_COLOR)));
					theme.set_buttonsBgColor(cursor.getString(cursor.getColumnIndex(KEY_BUTTONS_BG_COLOR)));
					theme.set_buttonsTextColor(cursor.getString(cursor.getColumnIndex(KEY_BUTTONS_TEXT_COLOR)));
					theme.set_appTitle(cursor.getString(cursor.getColumnIndex(KEY_APP_TITLE)));
					theme.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1 ? true : false);
					// date_created and date_modified are TEXT columns but are read with getLong,
					// so SQLite converts the stored text to a number, e.g. text "1500" reads back
					// as 1500.
					theme.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
					theme.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
					theme.set_fkActionCenterId(cursor.getLong(cursor.getColumnIndex(FK_ACTION_CENTER_ID)));

					themes.add(theme);

					cursor.moveToNext();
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
			if (cursor != null)
			{
				cursor.close();
			}			
		}

		return themes;
	}

	/**
	 * Looks up a single theme by _id, e.g. themeId 7 gives the where clause _id=7. When no row
	 * matches or an exception is caught, it returns the object from new Theme() with no setter
	 * called, never null.
	 */
	public Theme get(long themeId)
	{
		Theme theme = new Theme();
		Cursor cursor = null;
		String where = "";

		try
		{
			getReadableDB();
			db.beginTransaction();
			where = KEY_ID + "=" + String.valueOf(themeId);
			if(!(db instanceof SQLiteDatabase)){
				cursor = db.query(TABLE_NAME,
						new String[] { KEY_ID, KEY_ENTITY_STATE, KEY_LOGO, KEY_NAVBAR_BG_COLOR, KEY_NAVBAR_TEXT_COLOR, KEY_BUTTONS_BG_COLOR, KEY_BUTTONS_TEXT_COLOR, KEY_APP_TITLE, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED,
								FK_ACTION_CENTER_ID },
						where, null, null, null, null);
			}else{
				cursor = SQLiteInstrumentation.query((SQLiteDatabase)db,TABLE_NAME,
						new String[] { KEY_ID, KEY_ENTITY_STATE, KEY_LOGO, KEY_NAVBAR_BG_COLOR, KEY_NAVBAR_TEXT_COLOR, KEY_BUTTONS_BG_COLOR, KEY_BUTTONS_TEXT_COLOR, KEY_APP_TITLE, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED,
								FK_ACTION_CENTER_ID },
						where, null, null, null, null);
			}

			if (cursor != null)
			{
				cursor.moveToFirst();

				// Only the first row is read; since _id is the primary key, at most one row can
				// match.
				if (!cursor.isAfterLast())
				{
					theme.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					theme.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));
					theme.set_logo(cursor.getString(cursor.getColumnIndex(KEY_LOGO)));
					theme.set_navBarBgColor(cursor.getString(cursor.getColumnIndex(KEY_NAVBAR_BG_COLOR)));
					theme.set_navBarTextColor(cursor.getString(cursor.getColumnIndex(KEY_NAVBAR_TEXT_COLOR)));
					theme.set_buttonsBgColor(cursor.getString(cursor.getColumnIndex(KEY_BUTTONS_BG_COLOR)));
					theme.set_buttonsTextColor(cursor.getString(cursor.getColumnIndex(KEY_BUTTONS_TEXT_COLOR)));
					theme.set_appTitle(cursor.getString(cursor.getColumnIndex(KEY_APP_TITLE)));
					theme.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1 ? true : false);
					theme.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
					theme.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
					theme.set_fkActionCenterId(cursor.getLong(cursor.getColumnIndex(FK_ACTION_CENTER_ID)));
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
			if (cursor != null)
			{
				cursor.close();
			}

			db.endTransaction();
		}

		return theme;
	}
	
	/**
	 * Returns the first theme whose action_center_id equals actionCenterId, e.g. 3 gives
	 * action_center_id=3. That column has no unique constraint and the query has no ORDER BY, so
	 * SQLite decides which match comes back. No match gives an unfilled new Theme.
	 */
	public Theme getByActionCenterId(long actionCenterId)
	{
		Theme theme = new Theme();
		Cursor cursor = null;
		String where = "";

		try
		{
			getReadableDB();
			db.beginTransaction();
			where = FK_ACTION_CENTER_ID + "=" + String.valueOf(actionCenterId);
			if(!(db instanceof SQLiteDatabase)){
				cursor = db.query(TABLE_NAME,
						new String[] { KEY_ID, KEY_ENTITY_STATE, KEY_LOGO, KEY_NAVBAR_BG_COLOR, KEY_NAVBAR_TEXT_COLOR, KEY_BUTTONS_BG_COLOR, KEY_BUTTONS_TEXT_COLOR, KEY_APP_TITLE, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED,
								FK_ACTION_CENTER_ID },
						where, null, null, null, null);
			}else{
				cursor = SQLiteInstrumentation.query((SQLiteDatabase)db,TABLE_NAME,
						new String[] { KEY_ID, KEY_ENTITY_STATE, KEY_LOGO, KEY_NAVBAR_BG_COLOR, KEY_NAVBAR_TEXT_COLOR, KEY_BUTTONS_BG_COLOR, KEY_BUTTONS_TEXT_COLOR, KEY_APP_TITLE, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED,
								FK_ACTION_CENTER_ID },
						where, null, null, null, null);
			}

			if (cursor != null)
			{
				cursor.moveToFirst();

				if (!cursor.isAfterLast())
				{
					theme.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					theme.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));
					theme.set_logo(cursor.getString(cursor.getColumnIndex(KEY_LOGO)));
					theme.set_navBarBgColor(cursor.getString(cursor.getColumnIndex(KEY_NAVBAR_BG_COLOR)));
					theme.set_navBarTextColor(cursor.getString(cursor.getColumnIndex(KEY_NAVBAR_TEXT_COLOR)));
					theme.set_buttonsBgColor(cursor.getString(cursor.getColumnIndex(KEY_BUTTONS_BG_COLOR)));
					theme.set_buttonsTextColor(cursor.getString(cursor.getColumnIndex(KEY_BUTTONS_TEXT_COLOR)));
					theme.set_appTitle(cursor.getString(cursor.getColumnIndex(KEY_APP_TITLE)));
					theme.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1 ? true : false);
					theme.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
					theme.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
					theme.set_fkActionCenterId(cursor.getLong(cursor.getColumnIndex(FK_ACTION_CENTER_ID)));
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
			if (cursor != null)
			{
				cursor.close();
			}

			db.endTransaction();
		}

		return theme;
	}	
	
	/**
	 * Removes the row whose _id matches; the id is wrapped in double quotes, so 7 yields the
	 * clause _id="7". Nothing is returned, and a failure is only printed.
	 */
	public void delete(long id)
	{
		String where = "";

		try
		{
			getWritableDB();
			db.beginTransaction();
			where = KEY_ID + "=" + "\"" + id + "\"";
			
			if(!(db instanceof SQLiteDatabase)){
				 db.delete(TABLE_NAME, where, null);
			}else{
				 SQLiteInstrumentation.delete((SQLiteDatabase)db,TABLE_NAME, where, null);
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
		}
	}
	
	/**
	 * Empties the table with a null where clause in one transaction, so either every row goes or,
	 * on a caught exception, the delete is rolled back.
	 */
	public void deleteAll()
	{
		try
		{
			getWritableDB();
			db.beginTransaction();
			
			if(!(db instanceof SQLiteDatabase)){
				 db.delete(TABLE_NAME, null, null);
			}else{
				 SQLiteInstrumentation.delete((SQLiteDatabase)db,TABLE_NAME, null, null);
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
		}
	}

}
