/*
 * Maps BarcodeRule objects to and from rows of the barcode_rule SQLite table. onCreate and
 * onUpgrade set up the table, add writes a row, the get methods read rows back, and delete and
 * deleteAll remove them. Each instance method first calls getWritableDB or getReadableDB to
 * prepare the inherited db field, then does its work inside a transaction that is ended in
 * finally. Exceptions are printed and swallowed, so a caller gets a default result (0, an empty
 * list or an unfilled entry) instead of an error. When db is a SQLiteDatabase, calls go through
 * the SQLiteInstrumentation wrappers.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.BarcodeRule;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

public class BarcodeRuleAdaptor extends BaseTableAdapter {

	private static final String TAG = BarcodeRuleAdaptor.class.getSimpleName();

	public BarcodeRuleAdaptor(Context context) {

		super(context);
	}

	/**
	 * These column names must stay in step with the create statements in onCreate and in
	 * BarcodeRuleTableMigrator, because every query and ContentValues key is built from them.
	 */
	public static final String TABLE_NAME = "barcode_rule",

	KEY_ID = "_id",

	KEY_PREFIX = "prefix",

	KEY_SUFFIX = "suffix",

	KEY_LENGTH = "length",

	KEY_CONTAINS = "contains",

	KEY_ORDER_INDEX = "order_index",

	KEY_ENABLED = "enabled",

	KEY_DELETED = "deleted",

	KEY_DATE_CREATED = "date_created",

	KEY_DATE_MODIFIED = "date_modified",

	FK_ACTION_CENTER_ID = "action_center_id";

	// ---------------------------------------------------------------------------------------------

	// Database Migration / Creation

	/**
	 * onUpgrade upgrades the old database.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The old and new versions are passed through unchanged, and the migrator decides which
		// schema steps apply.
		new BarcodeRuleTableMigrator(db).doMigration(oldVersion, newVersion);

	}

	/**
	 * onCreate creates the barcode rule table.
	 */
	public static void onCreate(SQLiteDatabase db) {
		try {

			// The create runs in a transaction, and it is committed only if
			// setTransactionSuccessful is reached before endTransaction in finally.
			db.beginTransaction();

			// _id is declared INTEGER PRIMARY KEY, so SQLite uses it as the rowid, and the row id
			// returned by add is this value.
			String CREATE_TABLE = "create table " 		+ TABLE_NAME 
					+ " (" + "\"_id\" INTEGER PRIMARY KEY  UNIQUE , "
					+ "\"prefix\" TEXT, "
					+ "\"suffix\" TEXT, "
					+ "\"length\" INTEGER, "
					+ "\"contains\" TEXT, "
					+ "\"order_index\" INTEGER, "
					+ "\"enabled\" INTEGER, " 
					+ "\"deleted\" INTEGER, "
					+ "\"date_created\" TEXT, "
					+ "\"date_modified\" TEXT, "
					+ "\"action_center_id\" INTEGER"
					+ ");";

			if (db instanceof SQLiteDatabase) {
				SQLiteInstrumentation.execSQL((SQLiteDatabase) db,
						CREATE_TABLE);
			} else {
				db.execSQL(CREATE_TABLE);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// The exception is only printed, so the caller of onCreate is not told that the table
			// was not created.
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Because _id is part of the values and replace is used, adding a rule whose id already exists
	 * overwrites that row. For example, adding id 5 twice leaves one row. The result is the row id
	 * from replace, -1 if replace reports an error, or 0 if an exception is thrown.
	 */
	public long add(BarcodeRule entry) {

		long result = 0;

		try {

			// Sets up the inherited db for writing; db is used from here on, including in finally.
			getWritableDB();

			db.beginTransaction();

			ContentValues values = new ContentValues();
			values.put(KEY_ID, entry.get_id());
			values.put(KEY_PREFIX, entry.get_prefix());
			values.put(KEY_SUFFIX, entry.get_suffix());
			values.put(KEY_LENGTH, entry.get_length());
			values.put(KEY_CONTAINS, entry.get_contains());
			values.put(KEY_ORDER_INDEX, entry.get_orderIndex());
			// The boolean flags are stored as 1 or 0, and the read methods turn them back into
			// booleans by comparing with 1.
			values.put(KEY_ENABLED, entry.is_enabled());
			values.put(KEY_DELETED, entry.is_deleted());
			values.put(KEY_DATE_CREATED, entry.get_dateCreated());
			values.put(KEY_DATE_MODIFIED, entry.get_dateModified());
			values.put(FK_ACTION_CENTER_ID, entry.get_fkActionCenterId());

			if (db instanceof SQLiteDatabase) {
				result = SQLiteInstrumentation.replace((SQLiteDatabase) db,
						TABLE_NAME, null, values);
			} else {
				result = db.replace(TABLE_NAME, null, values);
			}
			
			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

		return result;

	}

	/**
	 * Returns every row, including rows whose deleted flag is set, sorted by order_index
	 * ascending. The list is empty when the table is empty or when the query fails.
	 */
	public ArrayList<BarcodeRule> getAll() {

		ArrayList<BarcodeRule> result = new ArrayList<BarcodeRule>();

		Cursor cursor = null;

		try {
			getReadableDB();

			db.beginTransaction();

			String[] columns = { KEY_ID, KEY_PREFIX, KEY_SUFFIX, KEY_LENGTH, KEY_CONTAINS, KEY_ORDER_INDEX, KEY_ENABLED, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_ACTION_CENTER_ID };

			if (db instanceof SQLiteDatabase) {
				cursor = SQLiteInstrumentation.query(
						(SQLiteDatabase) db,
						TABLE_NAME, columns, null,
						null, null, null, BarcodeRuleAdaptor.KEY_ORDER_INDEX + " ASC");
			} else {
				cursor = db.query(TABLE_NAME, columns, null,
						null, null, null, BarcodeRuleAdaptor.KEY_ORDER_INDEX + " ASC");
			}

			if (cursor != null) {

				// On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never
				// runs and the list stays empty.
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {

					BarcodeRule entry = new BarcodeRule();
					entry.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					entry.set_prefix(cursor.getString(cursor.getColumnIndex(KEY_PREFIX)));
					entry.set_suffix(cursor.getString(cursor.getColumnIndex(KEY_SUFFIX)));
					entry.set_length(cursor.getInt(cursor.getColumnIndex(KEY_LENGTH)));
					entry.set_contains(cursor.getString(cursor.getColumnIndex(KEY_CONTAINS)));
					entry.set_orderIndex(cursor.getInt(cursor.getColumnIndex(KEY_ORDER_INDEX)));
					// Only a stored 1 becomes true; 0, null (read as 0) or any other number
					// becomes false.
					entry.set_enabled((cursor.getInt(cursor.getColumnIndex(KEY_ENABLED)) == 1) ? true : false);
					entry.set_deleted((cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1) ? true : false);
					entry.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
					entry.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
					entry.set_fkActionCenterId(cursor.getLong(cursor.getColumnIndex(FK_ACTION_CENTER_ID)));
					result.add(entry);
				}
			}

			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			// The cursor is closed after the transaction ends. The null check covers a failure
			// before the query returned.
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Same mapping as getAll, limited to one action center. For example, an id of 12 gives the
	 * filter action_center_id=12, and results are still sorted by order_index.
	 */
	public ArrayList<BarcodeRule> getAllByActionCenterId(long fkActionCenterId) {

		ArrayList<BarcodeRule> result = new ArrayList<BarcodeRule>();

		Cursor cursor = null;

		try {
			getReadableDB();

			db.beginTransaction();

			String whereClause = FK_ACTION_CENTER_ID + "=" 
					+ String.valueOf(fkActionCenterId);

			String[] columns = { KEY_ID, KEY_PREFIX, KEY_SUFFIX, KEY_LENGTH, KEY_CONTAINS, KEY_ORDER_INDEX, KEY_ENABLED, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_ACTION_CENTER_ID };

			if (db instanceof SQLiteDatabase) {
				cursor = SQLiteInstrumentation.query(
						(SQLiteDatabase) db,
						TABLE_NAME, columns,
						whereClause, null, null, null, BarcodeRuleAdaptor.KEY_ORDER_INDEX + " ASC");
			} else {
				cursor = db.query(TABLE_NAME, columns, whereClause,
						null, null, null, BarcodeRuleAdaptor.KEY_ORDER_INDEX + " ASC");
			}

			if (cursor != null) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {

					BarcodeRule entry = new BarcodeRule();
					entry.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					entry.set_prefix(cursor.getString(cursor.getColumnIndex(KEY_PREFIX)));
					entry.set_suffix(cursor.getString(cursor.getColumnIndex(KEY_SUFFIX)));
					entry.set_length(cursor.getInt(cursor.getColumnIndex(KEY_LENGTH)));
					entry.set_contains(cursor.getString(cursor.getColumnIndex(KEY_CONTAINS)));
					entry.set_orderIndex(cursor.getInt(cursor.getColumnIndex(KEY_ORDER_INDEX)));
					entry.set_enabled((cursor.getInt(cursor.getColumnIndex(KEY_ENABLED)) == 1) ? true : false);
					entry.set_deleted((cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1) ? true : false);
					entry.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
					entry.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
					entry.set_fkActionCenterId(cursor.getLong(cursor.getColumnIndex(FK_ACTION_CENTER_ID)));
					result.add(entry);
				}
			}

			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Always returns a BarcodeRule, never null. If no row has this id, or the query fails, the
	 * entry keeps whatever the BarcodeRule constructor set, so callers must check its fields to
	 * tell that apart from a match.
	 */
	public BarcodeRule get(long id) {

		BarcodeRule entry = new BarcodeRule();

		Cursor cursor = null;

		try {
			getReadableDB();

			db.beginTransaction();

			// Built from a long, so the clause is a plain number. For example, id 7 gives _id=7.
			String whereClause = KEY_ID + "=" + String.valueOf(id);
			String[] columns = { KEY_ID, KEY_PREFIX, KEY_SUFFIX, KEY_LENGTH, KEY_CONTAINS, KEY_ORDER_INDEX, KEY_ENABLED, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_ACTION_CENTER_ID };

			if (db instanceof SQLiteDatabase) {
				cursor = SQLiteInstrumentation.query(
						(SQLiteDatabase) db,
						TABLE_NAME, columns,
						whereClause, null, null, null, null);
			} else {
				cursor = db.query(TABLE_NAME, columns, whereClause,
						null, null, null, null);
			}

			if (cursor != null) {

				cursor.moveToFirst();

				// Guards against a missing id: with no matching row, the cursor is already after
				// the last row and nothing is copied.
				if (!cursor.isAfterLast()) {

					entry.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					entry.set_prefix(cursor.getString(cursor.getColumnIndex(KEY_PREFIX)));
					entry.set_suffix(cursor.getString(cursor.getColumnIndex(KEY_SUFFIX)));
					entry.set_length(cursor.getInt(cursor.getColumnIndex(KEY_LENGTH)));
					entry.set_contains(cursor.getString(cursor.getColumnIndex(KEY_CONTAINS)));
					entry.set_orderIndex(cursor.getInt(cursor.getColumnIndex(KEY_ORDER_INDEX)));
					entry.set_enabled((cursor.getInt(cursor.getColumnIndex(KEY_ENABLED)) == 1) ? true : false);
					entry.set_deleted((cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1) ? true : false);
					entry.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
					entry.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
					entry.set_fkActionCenterId(cursor.getLong(cursor.getColumnIndex(FK_ACTION_CENTER_ID)));
				}
			}

			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			db.endTransaction();
		}
		return entry;
	}

	/**
	 * Removes the row with this id. Nothing is returned, so a missing id and a failed delete both
	 * look like success to the caller.
	 */
	public void delete(long id) {

		try {
			getWritableDB();
			db.beginTransaction();

			String whereClause = KEY_ID + "=\"" + id + "\"";

			if (db instanceof SQLiteDatabase) {
				SQLiteInstrumentation.delete((SQLiteDatabase) db,
						TABLE_NAME, whereClause, null);
			} else {
				db.delete(TABLE_NAME, whereClause, null);
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * A null where clause makes SQLite delete every row in the table, while the table itself is
	 * kept.
	 */
	public void deleteAll() {
		try {
			getWritableDB();
			db.beginTransaction();

			if (db instanceof SQLiteDatabase) {
				SQLiteInstrumentation.delete((SQLiteDatabase) db,
						TABLE_NAME, null, null);
			} else {
				db.delete(TABLE_NAME, null, null);
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

	}

}
