/*
 * Stores, reads and deletes SubEvent records in one SQLite table, with one column per SubEvent
 * field plus an event list foreign key and a parent id/type pair. The static onCreate and
 * onUpgrade methods build or migrate the table. The instance methods each get a database handle
 * from BaseTableAdapter, open a transaction and copy fields between SubEvent objects and
 * ContentValues or Cursor rows. saveSubEventsAndChildren and deleteSubEventsAndChildren also hand
 * each sub event's list to the SubEventListAdaptor reached through the DatabaseManager singleton,
 * so one call covers a sub event and what lies below it. Errors are printed and swallowed
 * throughout, so callers only see an empty, partial or null result.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.SubEvent;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

/**
 * Every instance method calls getWritableDB or getReadableDB before it touches db, the handle
 * inherited from BaseTableAdapter. That handle is then used for the rest of the method, including
 * endTransaction in the finally block.
 */
public class SubEventAdaptor extends BaseTableAdapter {
	// Tags for logging
	private static final String TAG = "SubEventAdaptor";

	// Table name
	public static final String TABLE_NAME = "subevent_table";

	// Table fields
	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "name";
	/**
	 * mandatory, mandatory_group, scannable and deleted hold booleans in INTEGER columns. The
	 * readers below turn only the value 1 into true; 0, NULL or any other number reads as false.
	 */
	public static final String KEY_MANDATORY = "mandatory";
	public static final String KEY_MANDATORY_GROUP = "mandatory_group";
	public static final String KEY_TYPE = "type";
	public static final String KEY_GROUP_ID = "group_id";
	public static final String KEY_PLACEHOLDER = "placeholder";
	public static final String KEY_SCANNABLE = "scannable";
	public static final String KEY_INPUT_FORMAT = "input_format";
	public static final String KEY_IMAGE_TYPE = "image_type";
	public static final String KEY_MIN = "min";
	public static final String KEY_MAX = "max";
	public static final String KEY_ORDER_INDEX = "order_index";
	/**
	 * parent_id and parent_type together identify the owner of a sub event. They are always
	 * filtered as a pair, and they lead the composite index built in createIndexes.
	 */
	public static final String KEY_PARENT_ID = "parent_id";
	public static final String KEY_PARENT_TYPE = "parent_type";
	public static final String KEY_DELETED = "deleted";
	public static final String KEY_DATE_CREATED = "date_created";
	public static final String KEY_DATE_MODIFIED = "date_modified";

	// Foreign keys
	public static final String FK_EVENT_LIST_ID = "event_list_id";

	// Constructor
	public SubEventAdaptor(Context context) {
		super(context);
	}

	/**
	 * Passes the version pair straight to SubEventTableMigrator, which does the schema changes for
	 * this table. Being static, it needs no adaptor instance, only the open database.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Migrator
		SubEventTableMigrator migrator = new SubEventTableMigrator(db);
		migrator.doMigration(oldVersion, newVersion);
	}

	/**
	 * Builds the CREATE TABLE statement with every column name in double quotes, so the names are
	 * taken as identifiers. _id is the INTEGER PRIMARY KEY, which the replace in add relies on to
	 * overwrite an existing row with the same id.
	 */
	public static void onCreate(SQLiteDatabase db) {
		// Create the table(SQL)
		String create_sql = "create table "
				+ TABLE_NAME
				+ " ("
				+ "\""
				+ KEY_ID
				+ "\" INTEGER PRIMARY KEY  UNIQUE , \""
				+ KEY_NAME
				+ "\" TEXT, \""
				+ KEY_MANDATORY
				+ "\" INTEGER, \""
				+ KEY_MANDATORY_GROUP
				+ "\" INTEGER, \""
				+ KEY_TYPE
				+ "\" INTEGER, \""
				+ KEY_GROUP_ID
				+ "\" INTEGER, \""
				+ KEY_PLACEHOLDER
				+ "\" TEXT, \""
				+ KEY_SCANNABLE
				+ "\" INTEGER, \""
				+ KEY_INPUT_FORMAT
				+ "\" INTEGER, \""
				+ KEY_IMAGE_TYPE
				+ "\" INTEGER, \""
				+ KEY_MIN
				+ "\" DOUBLE, \""
				+ KEY_MAX
				+ "\" DOUBLE, \""
				+ KEY_ORDER_INDEX
				+ "\" INTEGER, \""
				+ KEY_PARENT_ID
				+ "\" INTEGER, \""
				+ KEY_PARENT_TYPE
				+ "\" INTEGER, \""
				+ KEY_DELETED
				+ "\" INTEGER, \""
				+ KEY_DATE_CREATED
				+ "\" TEXT, \""
				+ KEY_DATE_MODIFIED
				+ "\" TEXT, \""
				+ FK_EVENT_LIST_ID
				+ "\" INTEGER"
				+ ");";

		// Create the table
		try {
			// A failure here is printed and not rethrown, and the transaction ends without being
			// marked successful. Execution still reaches createIndexes below.
			db.beginTransaction();
			SQLiteInstrumentation.execSQL(db, create_sql);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

		// Runs after the table transaction has ended, in a transaction of its own, so an index
		// failure cannot undo table creation.
		createIndexes(db);
	}
	
	/**
	 * The index columns match getAll_byParentIdAndType_orderedByGroupIdAndOrderIndex: equality on
	 * parent_id and parent_type first, then group_id and order_index for the sort. That lets
	 * SQLite find and order those rows from the index alone.
	 */
	private static void createIndexes(SQLiteDatabase db) {
		// Create the index(SQL)
		String create_sql = "create index "
				+ TABLE_NAME + "_parent_id_parent_type_group_id_order_index_idx"
				+ " on " + TABLE_NAME + "(" + KEY_PARENT_ID + ", " + KEY_PARENT_TYPE  + "," 
				+ KEY_GROUP_ID + ", "
				+ KEY_ORDER_INDEX + ");";

		// Create the index
		try {
			db.beginTransaction();
			SQLiteInstrumentation.execSQL(db, create_sql);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	// Add SubEvent
	public long add(SubEvent _subEvent) {
		// Stays 0 if an exception is thrown before the replace call. Otherwise it takes the
		// replace result, which is the new row id, or -1 when the library reports a failed insert.
		long result = 0;

		try {
			getWritableDB();

			// start a transaction to maintain the database integrity
			db.beginTransaction();

			// Values for insertion
			ContentValues initialValues = new ContentValues();

			// Data
			initialValues.put(KEY_ID, _subEvent.get_id());
			initialValues.put(KEY_NAME, _subEvent.get_name());
			// Boolean getters are put as Boolean values, which SQLite stores as 1 or 0. This
			// matches the == 1 checks in the readers.
			initialValues.put(KEY_MANDATORY, _subEvent.is_mandatory());
			initialValues.put(KEY_MANDATORY_GROUP, _subEvent.is_mandatoryGroup());
			initialValues.put(KEY_TYPE, _subEvent.get_type());
			initialValues.put(KEY_GROUP_ID, _subEvent.get_groupId());
			initialValues.put(KEY_PLACEHOLDER, _subEvent.get_placeholder());
			initialValues.put(KEY_SCANNABLE, _subEvent.is_scannable());
			initialValues.put(KEY_INPUT_FORMAT, _subEvent.get_inputFormat());
			initialValues.put(KEY_IMAGE_TYPE, _subEvent.get_imageType());
			initialValues.put(KEY_MIN, _subEvent.get_min());
			initialValues.put(KEY_MAX, _subEvent.get_max());
			initialValues.put(KEY_ORDER_INDEX, _subEvent.get_orderIndex());
			initialValues.put(KEY_DELETED, _subEvent.is_deleted());
			initialValues.put(KEY_DATE_CREATED, _subEvent.get_dateCreated());
			initialValues.put(KEY_DATE_MODIFIED, _subEvent.get_dateModified());
			initialValues.put(FK_EVENT_LIST_ID, _subEvent.get_fkEventListId());
			initialValues.put(KEY_PARENT_ID, _subEvent.get_parentId());
			initialValues.put(KEY_PARENT_TYPE, _subEvent.get_parentType());

			// When db is an SQLiteDatabase the call goes through SQLiteInstrumentation; otherwise
			// db is called directly. Either way replace is INSERT OR REPLACE: adding a SubEvent
			// whose _id already exists swaps out the whole stored row instead of failing.
			result = !(db instanceof SQLiteDatabase) ? 
					db.replace(TABLE_NAME, null, initialValues) :
					SQLiteInstrumentation.replace((SQLiteDatabase)db, TABLE_NAME, null, initialValues);
			
			// Commit the transaction
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}

		return result;
	}

	/**
	 * Returns every row in table order, with no filter and no sort. An empty table or any error
	 * yields an empty list, never null.
	 */
	public ArrayList<SubEvent> getAll() {
		Cursor cursor = null;
		ArrayList<SubEvent> resultArray = new ArrayList<SubEvent>();

		// Get the reference to the DB
		try {
			getReadableDB();
			db.beginTransaction();

			cursor = !(db instanceof SQLiteDatabase) ? 
					db.query(TABLE_NAME,
							new String[] { KEY_ID, KEY_NAME, KEY_MANDATORY,
									KEY_MANDATORY_GROUP, KEY_TYPE, KEY_GROUP_ID,
									KEY_PLACEHOLDER, KEY_SCANNABLE,
									KEY_INPUT_FORMAT, KEY_IMAGE_TYPE, KEY_MIN,
									KEY_MAX, KEY_ORDER_INDEX, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, 
									FK_EVENT_LIST_ID, KEY_PARENT_ID, KEY_PARENT_TYPE},
							null, null, null, null, null) :
					SQLiteInstrumentation.query((SQLiteDatabase)db,
							TABLE_NAME,
							new String[] { KEY_ID, KEY_NAME, KEY_MANDATORY,
									KEY_MANDATORY_GROUP, KEY_TYPE, KEY_GROUP_ID,
									KEY_PLACEHOLDER, KEY_SCANNABLE,
									KEY_INPUT_FORMAT, KEY_IMAGE_TYPE, KEY_MIN,
									KEY_MAX, KEY_ORDER_INDEX, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, 
									FK_EVENT_LIST_ID, KEY_PARENT_ID, KEY_PARENT_TYPE},
							null, null, null, null, null);

			if (cursor != null) {
				SubEvent item;
				// On an empty cursor moveToFirst fails and isAfterLast is already true, so the
				// loop body never runs.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					item = new SubEvent();

					item.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					item.set_name(cursor.getString(cursor
							.getColumnIndex(KEY_NAME)));
					// Only a stored 1 maps to true; a stored 2 would read back as false.
					item.set_mandatory(cursor.getInt(cursor
							.getColumnIndex(KEY_MANDATORY)) == 1 ? true : false);
					item.set_mandatoryGroup(cursor.getInt(cursor
							.getColumnIndex(KEY_MANDATORY_GROUP)) == 1 ? true : false);
					item.set_type(cursor.getInt(cursor.getColumnIndex(KEY_TYPE)));
					item.set_groupId(cursor.getInt(cursor
							.getColumnIndex(KEY_GROUP_ID)));
					item.set_placeholder(cursor.getString(cursor
							.getColumnIndex(KEY_PLACEHOLDER)));
					item.set_scannable(cursor.getInt(cursor
							.getColumnIndex(KEY_SCANNABLE)) == 1 ? true : false);
					item.set_inputFormat(cursor.getInt(cursor
							.getColumnIndex(KEY_INPUT_FORMAT)));
					item.set_imageType(cursor.getInt(cursor
							.getColumnIndex(KEY_IMAGE_TYPE)));
					item.set_min(cursor.getDouble(cursor
							.getColumnIndex(KEY_MIN)));
					item.set_max(cursor.getDouble(cursor
							.getColumnIndex(KEY_MAX)));
					item.set_orderIndex(cursor.getInt(cursor
							.getColumnIndex(KEY_ORDER_INDEX)));
					item.set_dateCreated(cursor.getLong(cursor
							.getColumnIndex(KEY_DATE_CREATED)));
					item.set_dateModified(cursor.getLong(cursor
							.getColumnIndex(KEY_DATE_MODIFIED)));
					item.set_deleted(cursor.getInt(cursor
							.getColumnIndex(KEY_DELETED)) == 1 ? true : false);
					item.set_fkEventListId(cursor.getLong(cursor
							.getColumnIndex(FK_EVENT_LIST_ID)));
					item.set_parentId(cursor.getLong(cursor
							.getColumnIndex(KEY_PARENT_ID)));
					item.set_parentType(cursor.getInt(cursor
							.getColumnIndex(KEY_PARENT_TYPE)));
					
					resultArray.add(item);
					cursor.moveToNext();
				}
			}
			
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			// Items read before the exception are already in resultArray. For example, a failure
			// on the third row returns a list of two.
			ex.printStackTrace();
		} finally {
			db.endTransaction();
			// Closed after the transaction ends, whether or not the query or the loop threw.
			if (cursor != null)
				cursor.close();
		}

		return resultArray;
	}

	/**
	 * Same mapping as getAll, but sorted by group_id and then order_index. For example, rows
	 * (group 2, order 0), (group 1, order 5) and (group 1, order 2) come back as (1,2), (1,5),
	 * (2,0).
	 */
	public ArrayList<SubEvent> getAll_orderedByGroupIdAndOrderIndex() {
		Cursor cursor = null;
		ArrayList<SubEvent> resultArray = new ArrayList<SubEvent>();

		// Get the reference to the DB
		try {
			getReadableDB();
			db.beginTransaction();

			cursor = !(db instanceof SQLiteDatabase) ? 
					db.query(TABLE_NAME,
							new String[] { KEY_ID, KEY_NAME, KEY_MANDATORY,
									KEY_MANDATORY_GROUP, KEY_TYPE, KEY_GROUP_ID,
									KEY_PLACEHOLDER, KEY_SCANNABLE,
									KEY_INPUT_FORMAT, KEY_IMAGE_TYPE, KEY_MIN,
									KEY_MAX, KEY_ORDER_INDEX, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, 
									FK_EVENT_LIST_ID, KEY_PARENT_ID, KEY_PARENT_TYPE},
							null, null, null, null, KEY_GROUP_ID + " ASC, " + KEY_ORDER_INDEX + " ASC") : 
							SQLiteInstrumentation.query((SQLiteDatabase)db, TABLE_NAME,
									new String[] { KEY_ID, KEY_NAME, KEY_MANDATORY,
											KEY_MANDATORY_GROUP, KEY_TYPE, KEY_GROUP_ID,
											KEY_PLACEHOLDER, KEY_SCANNABLE,
											KEY_INPUT_FORMAT, KEY_IMAGE_TYPE, KEY_MIN,
											KEY_MAX, KEY_ORDER_INDEX, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, 
											FK_EVENT_LIST_ID, KEY_PARENT_ID, KEY_PARENT_TYPE},
									null, null, null, null,
									KEY_GROUP_ID + " ASC, " + KEY_ORDER_INDEX + " ASC");

			if (cursor != null) {
				SubEvent item;
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					item = new SubEvent();

					item.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					item.set_name(cursor.getString(cursor
							.getColumnIndex(KEY_NAME)));
					item.set_mandatory(cursor.getInt(cursor
							.getColumnIndex(KEY_MANDATORY)) == 1 ? true : false);
					item.set_mandatoryGroup(cursor.getInt(cursor
							.getColumnIndex(KEY_MANDATORY_GROUP)) == 1 ? true : false);
					item.set_type(cursor.getInt(cursor.getColumnIndex(KEY_TYPE)));
					item.set_groupId(cursor.getInt(cursor
							.getColumnIndex(KEY_GROUP_ID)));
					item.set_placeholder(cursor.getString(cursor
							.getColumnIndex(KEY_PLACEHOLDER)));
					item.set_scannable(cursor.getInt(cursor
							.getColumnIndex(KEY_SCANNABLE)) == 1 ? true : false);
					item.set_inputFormat(cursor.getInt(cursor
							.getColumnIndex(KEY_INPUT_FORMAT)));
					item.set_imageType(cursor.getInt(cursor
							.getColumnIndex(KEY_IMAGE_TYPE)));
					item.set_min(cursor.getDouble(cursor
							.getColumnIndex(KEY_MIN)));
					item.set_max(cursor.getDouble(cursor
							.getColumnIndex(KEY_MAX)));
					item.set_orderIndex(cursor.getInt(cursor
							.getColumnIndex(KEY_ORDER_INDEX)));
					item.set_dateCreated(cursor.getLong(cursor
							.getColumnIndex(KEY_DATE_CREATED)));
					item.set_dateModified(cursor.getLong(cursor
							.getColumnIndex(KEY_DATE_MODIFIED)));
					item.set_deleted(cursor.getInt(cursor
							.getColumnIndex(KEY_DELETED)) == 1 ? true : false);
					item.set_fkEventListId(cursor.getLong(cursor
							.getColumnIndex(FK_EVENT_LIST_ID)));
					item.set_parentId(cursor.getLong(cursor
							.getColumnIndex(KEY_PARENT_ID)));
					item.set_parentType(cursor.getInt(cursor
							.getColumnIndex(KEY_PARENT_TYPE)));
					
					resultArray.add(item);
					cursor.moveToNext();
				}

			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
			if (cursor != null)
				cursor.close();
		}

		return resultArray;
	}

	/**
	 * Returns only the sub events of one owner, in the same group and order_index sequence as
	 * getAll_orderedByGroupIdAndOrderIndex. deleteSubEventsAndChildren also uses it to find what
	 * to delete.
	 */
	public ArrayList<SubEvent> getAll_byParentIdAndType_orderedByGroupIdAndOrderIndex(long parentId, int parentType) {
		Cursor cursor = null;
		ArrayList<SubEvent> resultArray = new ArrayList<SubEvent>();

		// Get the reference to the DB
		try {
			getReadableDB();
			db.beginTransaction();

			// The values are numbers, so they are concatenated without quotes or selection args.
			// For example, parentId 42 and parentType 3 give parent_id=42 AND parent_type=3.
			String whereClause = KEY_PARENT_ID + "=" + String.valueOf(parentId);
			whereClause += " AND " + KEY_PARENT_TYPE + "=" + String.valueOf(parentType);
			
			cursor = !(db instanceof SQLiteDatabase) ? 
					db.query(TABLE_NAME,
							new String[] { KEY_ID, KEY_NAME, KEY_MANDATORY,
									KEY_MANDATORY_GROUP, KEY_TYPE, KEY_GROUP_ID,
									KEY_PLACEHOLDER, KEY_SCANNABLE,
									KEY_INPUT_FORMAT, KEY_IMAGE_TYPE, KEY_MIN,
									KEY_MAX, KEY_ORDER_INDEX, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, 
									FK_EVENT_LIST_ID, KEY_PARENT_ID, KEY_PARENT_TYPE},

							whereClause, 
							null, null, null, KEY_GROUP_ID + " ASC, " + KEY_ORDER_INDEX + " ASC") :
							SQLiteInstrumentation.query((SQLiteDatabase)db,
									TABLE_NAME,
									new String[] { KEY_ID, KEY_NAME, KEY_MANDATORY,
											KEY_MANDATORY_GROUP, KEY_TYPE, KEY_GROUP_ID,
											KEY_PLACEHOLDER, KEY_SCANNABLE,
											KEY_INPUT_FORMAT, KEY_IMAGE_TYPE, KEY_MIN,
											KEY_MAX, KEY_ORDER_INDEX, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, 
											FK_EVENT_LIST_ID, KEY_PARENT_ID, KEY_PARENT_TYPE},

											whereClause, 
									null, null, null, KEY_GROUP_ID + " ASC, " + KEY_ORDER_INDEX + " ASC");

			if (cursor != null) {
				SubEvent item;
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					item = new SubEvent();

					item.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					item.set_name(cursor.getString(cursor
							.getColumnIndex(KEY_NAME)));
					item.set_mandatory(cursor.getInt(cursor
							.getColumnIndex(KEY_MANDATORY)) == 1 ? true : false);
					item.set_mandatoryGroup(cursor.getInt(cursor
							.getColumnIndex(KEY_MANDATORY_GROUP)) == 1 ? true : false);
					item.set_type(cursor.getInt(cursor.getColumnIndex(KEY_TYPE)));
					item.set_groupId(cursor.getInt(cursor
							.getColumnIndex(KEY_GROUP_ID)));
					item.set_placeholder(cursor.getString(cursor
							.getColumnIndex(KEY_PLACEHOLDER)));
					item.set_scannable(cursor.getInt(cursor
							.getColumnIndex(KEY_SCANNABLE)) == 1 ? true : false);
					item.set_inputFormat(cursor.getInt(cursor
							.getColumnIndex(KEY_INPUT_FORMAT)));
					item.set_imageType(cursor.getInt(cursor
							.getColumnIndex(KEY_IMAGE_TYPE)));
					item.set_min(cursor.getDouble(cursor
							.getColumnIndex(KEY_MIN)));
					item.set_max(cursor.getDouble(cursor
							.getColumnIndex(KEY_MAX)));
					item.set_orderIndex(cursor.getInt(cursor
							.getColumnIndex(KEY_ORDER_INDEX)));
					item.set_dateCreated(cursor.getLong(cursor
							.getColumnIndex(KEY_DATE_CREATED)));
					item.set_dateModified(cursor.getLong(cursor
							.getColumnIndex(KEY_DATE_MODIFIED)));
					item.set_deleted(cursor.getInt(cursor
							.getColumnIndex(KEY_DELETED)) == 1 ? true : false);
					item.set_fkEventListId(cursor.getLong(cursor
							.getColumnIndex(FK_EVENT_LIST_ID)));
					item.set_parentId(cursor.getLong(cursor
							.getColumnIndex(KEY_PARENT_ID)));
					item.set_parentType(cursor.getInt(cursor
							.getColumnIndex(KEY_PARENT_TYPE)));
					
					resultArray.add(item);
					cursor.moveToNext();
				}

			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
			if (cursor != null)
				cursor.close();
		}

		return resultArray;
	}

	/**
	 * Returns null when no row has this id or when an error happens before the SubEvent is built.
	 * Because _id is the primary key, at most one row can match, so only the first row is read.
	 */
	public SubEvent get(long id) {
		Cursor cursor = null;

		SubEvent item = null;

		try {
			getReadableDB();
			db.beginTransaction();

			String whereClause = KEY_ID + "=" + String.valueOf(id);

			cursor = !(db instanceof SQLiteDatabase) ? 
					db.query(TABLE_NAME, new String[] { KEY_ID, KEY_NAME,
							KEY_MANDATORY, KEY_MANDATORY_GROUP, KEY_TYPE,
							KEY_GROUP_ID, KEY_PLACEHOLDER, KEY_SCANNABLE,
							KEY_INPUT_FORMAT, KEY_IMAGE_TYPE, KEY_MIN, KEY_MAX, KEY_ORDER_INDEX, 
							KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, 
							FK_EVENT_LIST_ID, KEY_PARENT_ID, KEY_PARENT_TYPE},
							whereClause, null, null, null, null) :
							SQLiteInstrumentation.query((SQLiteDatabase)db, TABLE_NAME, new String[] { KEY_ID, KEY_NAME,
									KEY_MANDATORY, KEY_MANDATORY_GROUP, KEY_TYPE,
									KEY_GROUP_ID, KEY_PLACEHOLDER, KEY_SCANNABLE,
									KEY_INPUT_FORMAT, KEY_IMAGE_TYPE, KEY_MIN, KEY_MAX, KEY_ORDER_INDEX, 
									KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, 
									FK_EVENT_LIST_ID, KEY_PARENT_ID, KEY_PARENT_TYPE},
									whereClause, null, null, null, null);

			if (cursor != null) {
				cursor.moveToFirst();
				// An empty result leaves item null, which is what the caller receives.
				if (!cursor.isAfterLast()) {
					// Loading a record here
					item = new SubEvent();

					item.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					item.set_name(cursor.getString(cursor
							.getColumnIndex(KEY_NAME)));
					item.set_mandatory(cursor.getInt(cursor
							.getColumnIndex(KEY_MANDATORY)) == 1 ? true : false);
					item.set_mandatoryGroup(cursor.getInt(cursor
							.getColumnIndex(KEY_MANDATORY_GROUP)) == 1 ? true : false);
					item.set_type(cursor.getInt(cursor.getColumnIndex(KEY_TYPE)));
					item.set_groupId(cursor.getInt(cursor
							.getColumnIndex(KEY_GROUP_ID)));
					item.set_placeholder(cursor.getString(cursor
							.getColumnIndex(KEY_PLACEHOLDER)));
					item.set_scannable(cursor.getInt(cursor
							.getColumnIndex(KEY_SCANNABLE)) == 1 ? true : false);
					item.set_inputFormat(cursor.getInt(cursor
							.getColumnIndex(KEY_INPUT_FORMAT)));
					item.set_imageType(cursor.getInt(cursor
							.getColumnIndex(KEY_IMAGE_TYPE)));
					item.set_min(cursor.getDouble(cursor
							.getColumnIndex(KEY_MIN)));
					item.set_max(cursor.getDouble(cursor
							.getColumnIndex(KEY_MAX)));
					item.set_orderIndex(cursor.getInt(cursor
							.getColumnIndex(KEY_ORDER_INDEX)));
					item.set_dateCreated(cursor.getLong(cursor
							.getColumnIndex(KEY_DATE_CREATED)));
					item.set_dateModified(cursor.getLong(cursor
							.getColumnIndex(KEY_DATE_MODIFIED)));
					item.set_deleted(cursor.getInt(cursor
							.getColumnIndex(KEY_DELETED)) == 1 ? true : false);
					item.set_fkEventListId(cursor.getLong(cursor
							.getColumnIndex(FK_EVENT_LIST_ID)));
					item.set_parentId(cursor.getLong(cursor
							.getColumnIndex(KEY_PARENT_ID)));
					item.set_parentType(cursor.getInt(cursor
							.getColumnIndex(KEY_PARENT_TYPE)));

				}
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			// This method closes the cursor before ending the transaction, the reverse of the list
			// readers. Either order releases both.
			db.endTransaction();
		}

		return item;
	}

	/**
	 * Each add commits in its own transaction, so the batch is not atomic. If an exception escapes
	 * the loop, for instance from a null element or from the child save, the remaining items are
	 * skipped while the rows already written stay in place.
	 */
	public void saveSubEventsAndChildren(ArrayList<SubEvent> subEvents) {
		try {
			for(SubEvent subEvent: subEvents) {
				add(subEvent);
				// Saves the sub event's own list and its children after its row is written, so the
				// parent row exists first.
				DatabaseManager.Instance().getSubEventListAdaptor().saveSubEventListAndChildren(subEvent.get_subEventList());
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * The matching rows are fully read into a list, and that method has closed its cursor, before
	 * any delete runs. Deleting inside the loop therefore cannot disturb the iteration.
	 */
	public void deleteSubEventsAndChildren(long parentId, int parentType) {
		try {
			ArrayList<SubEvent> subEvents = getAll_byParentIdAndType_orderedByGroupIdAndOrderIndex(parentId, parentType);
			
			for(SubEvent subEvent: subEvents) {
				// The child list and its children are removed, keyed by this sub event's id,
				// before the sub event row itself is deleted.
				DatabaseManager.Instance().getSubEventListAdaptor().deleteSubEventListAndChildren(subEvent.get_id());
				delete(subEvent.get_id());
			}
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// Delete SubEvent
	public void delete(long _id) {
		try {
			getWritableDB();
			db.beginTransaction();
			
			// The id is wrapped in double quotes, so id 17 gives the clause _id="17".
			String whereCause = KEY_ID + "=" + "\"" + _id + "\"";
			if(!(db instanceof SQLiteDatabase)) db.delete(TABLE_NAME, whereCause, null);
			else SQLiteInstrumentation.delete((SQLiteDatabase)db, TABLE_NAME, whereCause, null);
			
			db.setTransactionSuccessful();
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	public void deleteAll() {
		try {
			getWritableDB();
			db.beginTransaction();

			// A null where clause deletes every row. The table and its index remain.
			if(!(db instanceof SQLiteDatabase)) db.delete(TABLE_NAME, null, null);
			else SQLiteInstrumentation.delete((SQLiteDatabase)db, TABLE_NAME, null, null);
			
			db.setTransactionSuccessful();
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
}
