/*
 * Stores event definitions in the SQLite events table, one row per event, optionally grouped by an
 * EPI number string. onCreate builds the full table, and onUpgrade hands older databases to
 * EventsTableMigrator, which adds later columns. Each instance method first obtains db from the
 * base class and wraps its work in a transaction. Each also logs or prints exceptions and swallows
 * them rather than throwing. add writes a MobileEvent with its sub-activity as text; get and
 * getAll rebuild MobileEvent objects, preferring the text sub-activity over the serialized blob
 * when both are present.
 */
package com.melvetor.mobile.scanapp.engine.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.entities.MobileEvent;
import com.melvetor.mobile.scanapp.engine.entities.MobileSubActivity;
import com.melvetor.mobile.scanapp.engine.util.Logger;
import com.melvetor.mobile.scanapp.engine.util.Utils;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class EventsAdaptor extends BaseTableAdapter {

	private static final String TAG = "EventsAdaptor";
	public static final String KEY_ID = "_id";
	public static final String KEY_CODE = "code";
	public static final String KEY_NAME = "name";
	public static final String KEY_NEED_SIGNATURE = "signature";
	public static final String KEY_NEED_WEIGHT = "weight";
	public static final String KEY_NEED_DIMENSIONS = "dimensions";
	public static final String KEY_NEED_COMMENT = "comment";
	public static final String KEY_NEED_PICTURE = "picture";
	public static final String KEY_EPI_NUMBER = "epi";
	public static final String KEY_SIGNATURE_CLOSES_EVENT = "signature_closes_event";
	public static final String KEY_SUB_ACTIVITY = "subactivity";
	public static final String KEY_STRING_SUB_ACTIVITY = "string_subactivity";
	public static final String TABLE_NAME = "events";
	/**
	 * Static, so each new EventsAdaptor replaces the context seen by all instances; the read
	 * methods pass `context` to Utils, not this field.
	 */
	private static Context _context;

	public EventsAdaptor(Context context) {
		super(context);
		EventsAdaptor._context = context;
	}

	/**
	 * Creates the table already holding subactivity, signature_closes_event and
	 * string_subactivity, the columns EventsTableMigrator adds. If execSQL throws, the error is
	 * logged and endTransaction runs without setTransactionSuccessful, so the transaction is
	 * rolled back.
	 */
	public static void onCreate(SQLiteDatabase db) {

		try {
			db.beginTransaction();

			// A non-null db is a SQLiteDatabase, so it takes the SQLiteInstrumentation branch; the
			// same test picks the path for every database call below.
			if (!(db instanceof SQLiteDatabase))
				db.execSQL("CREATE TABLE events ("
						+ "\"_id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , "
						+ "\"code\" INTEGER , "
						+ "\"name\" TEXT , "
						+ "\"signature\" INTEGER , "
						+ "\"weight\" INTEGER , "
						+ "\"dimensions\" INTEGER , "
						+ "\"comment\" INTEGER , "
						+ "\"picture\" INTEGER , "
						+ "\"epi\" TEXT, "
						+ "\"signature_closes_event\" INTEGER, "
						+ "\"subactivity\" BLOB, "
						+ "\"string_subactivity\" TEXT );");
			else
				SQLiteInstrumentation
						.execSQL(
								db,
								"CREATE TABLE events ("
										+ "\"_id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , "
										+ "\"code\" INTEGER , "
										+ "\"name\" TEXT , "
										+ "\"signature\" INTEGER , "
										+ "\"weight\" INTEGER , "
										+ "\"dimensions\" INTEGER , "
										+ "\"comment\" INTEGER , "
										+ "\"picture\" INTEGER , "
										+ "\"epi\" TEXT, "
										+ "\"signature_closes_event\" INTEGER, "
										+ "\"subactivity\" BLOB, "
										+ "\"string_subactivity\" TEXT );");

			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Logger.LogError(TAG, "Error onCreate");
			Logger.LogError(TAG, "Exception:" + ex.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Passes the version range to EventsTableMigrator, whose schema map holds the ALTER statements
	 * for versions 5, 20 and 23.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		EventsTableMigrator eventsTableMigrator = new EventsTableMigrator(db);
		eventsTableMigrator.doMigration(oldVersion, newVersion);

	}

	/**
	 * Returns whatever the insert call returns (for SQLiteDatabase.insert, the new row id, or -1
	 * on failure). If an exception is thrown before that, 0 is returned and the transaction is
	 * rolled back.
	 */
	public long add(MobileEvent mEvent) {
		long rowsAffected = 0;

		try {
			getWritableDB();
			db.beginTransaction();

			ContentValues values = new ContentValues();

			values.put(KEY_CODE, mEvent.get_code());
			values.put(KEY_NAME, mEvent.get_name());
			// Flags go in as ContentValues booleans; get and getAll read them back with getInt and
			// treat only 1 as true.
			values.put(KEY_NEED_SIGNATURE, mEvent.is_needSignature());
			values.put(KEY_NEED_WEIGHT, mEvent.is_needWeight());
			values.put(KEY_NEED_DIMENSIONS, mEvent.is_needDimensions());
			values.put(KEY_NEED_COMMENT, mEvent.is_needComment());
			values.put(KEY_NEED_PICTURE, mEvent.is_needPicture());
			values.put(KEY_EPI_NUMBER, mEvent.get_epiNumber());
			values.put(KEY_SIGNATURE_CLOSES_EVENT,
					mEvent.is_signatureClosesEvent());

			// With no sub-activity neither column is put, so both stay NULL and the readers leave
			// the event's sub-activity unset.
			if (mEvent.get_subActivity() != null) {
				// The sub-activity is stored as text; the blob column is left empty
				values.put(KEY_SUB_ACTIVITY, (byte[]) null);
				values.put(KEY_STRING_SUB_ACTIVITY,
						Utils.getStringFromSubActivity(mEvent.get_subActivity()));
			}

			rowsAffected = !(db instanceof SQLiteDatabase) ? db.insert(
					TABLE_NAME, null, values) : SQLiteInstrumentation.insert(
					(SQLiteDatabase) db, TABLE_NAME, null, values);

			db.setTransactionSuccessful();

		} catch (Exception ex) {
			Logger.LogError(TAG, "Error adding event");
			Logger.LogError(TAG, "Exception:" + ex.getMessage());
		} finally {
			db.endTransaction();
		}

		return rowsAffected;
	}

	/**
	 * Java-serializes subActivity into a byte array, the form FromByteArray reads back; returns
	 * null if writeObject throws an IOException.
	 */
	private byte[] ToByteArray(MobileSubActivity subActivity) {

		byte[] yourBytes = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutput out = null;
		try {
			out = new ObjectOutputStream(bos);
			out.writeObject(subActivity);
			yourBytes = bos.toByteArray();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				out.close();
				bos.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		return yourBytes;

	}

	/**
	 * Deserializes a blob into a MobileSubActivity. It returns null on an IOException or when the
	 * stored class cannot be found. A ClassCastException is not caught here and reaches the
	 * caller's catch block. The success message is written at error level.
	 */
	private MobileSubActivity FromByteArray(byte[] bytes) {

		ByteArrayInputStream in = null;
		ObjectInputStream is = null;
		MobileSubActivity mSubActivity = null;
		try {
			in = new ByteArrayInputStream(bytes);
			is = new ObjectInputStream(in);
			mSubActivity = (MobileSubActivity) is.readObject();
			is.close();
			Logger.LogError("subevent", "SUCCESS : " + mSubActivity.get_title());

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return mSubActivity;

	}

	/**
	 * Returns every event whose epi column equals epiNumber, or every row when epiNumber is null.
	 * On an exception the events read so far are returned, not an empty list, and the cursor is
	 * still closed.
	 */
	public ArrayList<MobileEvent> getAll(String epiNumber) {
		ArrayList<MobileEvent> list = new ArrayList<MobileEvent>();

		MobileEvent mEvent = null;
		Cursor cursor = null;
		try {
			getReadableDB();
			db.beginTransaction();

			/* selection - where clause */
			String selection = null;
			String[] selectionArgs = null;
			if (epiNumber != null) {
				selection = KEY_EPI_NUMBER + "=?";
				selectionArgs = new String[] { epiNumber };
			}

			cursor = !(db instanceof SQLiteDatabase) ? db.query(TABLE_NAME,
					new String[] { KEY_ID, KEY_CODE, KEY_NAME,
							KEY_NEED_SIGNATURE, KEY_NEED_WEIGHT,
							KEY_NEED_DIMENSIONS, KEY_NEED_COMMENT,
							KEY_NEED_PICTURE, KEY_EPI_NUMBER,
							KEY_SIGNATURE_CLOSES_EVENT, KEY_SUB_ACTIVITY,
							KEY_STRING_SUB_ACTIVITY }, selection, selectionArgs, null,
					null, null) : SQLiteInstrumentation
					.query((SQLiteDatabase) db, TABLE_NAME, new String[] {
							KEY_ID, KEY_CODE, KEY_NAME, KEY_NEED_SIGNATURE,
							KEY_NEED_WEIGHT, KEY_NEED_DIMENSIONS,
							KEY_NEED_COMMENT, KEY_NEED_PICTURE, KEY_EPI_NUMBER,
							KEY_SIGNATURE_CLOSES_EVENT, KEY_SUB_ACTIVITY,
							KEY_STRING_SUB_ACTIVITY }, selection, selectionArgs, null,
							null, null);

			if (cursor != null) {
				// On an empty result moveToFirst fails and isAfterLast is true, so the loop body
				// never runs and the list stays empty.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					mEvent = new MobileEvent();
					mEvent.set_code(cursor.getInt(cursor
							.getColumnIndex(KEY_CODE)));
					mEvent.set_name(cursor.getString(cursor
							.getColumnIndex(KEY_NAME)));
					mEvent.set_epiNumber(cursor.getString(cursor
							.getColumnIndex(KEY_EPI_NUMBER)));
					mEvent.set_needSignature(cursor.getInt(cursor
							.getColumnIndex(KEY_NEED_SIGNATURE)) == 1);
					mEvent.set_needDimensions(cursor.getInt(cursor
							.getColumnIndex(KEY_NEED_DIMENSIONS)) == 1);
					mEvent.set_needComment(cursor.getInt(cursor
							.getColumnIndex(KEY_NEED_COMMENT)) == 1);
					mEvent.set_needPicture(cursor.getInt(cursor
							.getColumnIndex(KEY_NEED_PICTURE)) == 1);
					mEvent.set_needWeight(cursor.getInt(cursor
							.getColumnIndex(KEY_NEED_WEIGHT)) == 1);
					mEvent.set_signatureClosesEvent(cursor.getInt(cursor
							.getColumnIndex(KEY_SIGNATURE_CLOSES_EVENT)) == 1);
					// The blob is applied first and the string second, so a non-empty
					// string_subactivity overwrites any sub-activity decoded from the blob.
					if (cursor.getBlob(cursor.getColumnIndex(KEY_SUB_ACTIVITY)) != null) {
						mEvent.set_subActivity(FromByteArray(cursor
								.getBlob(cursor
										.getColumnIndex(KEY_SUB_ACTIVITY))));
					}
					if (cursor.getString(cursor
							.getColumnIndex(KEY_STRING_SUB_ACTIVITY)) != null) {
						// An empty string counts as no text sub-activity, leaving whatever the
						// blob supplied.
						if (cursor.getString(cursor
								.getColumnIndex(KEY_STRING_SUB_ACTIVITY))
								.length() > 0) {
							mEvent.set_subActivity(Utils
									.getMobileSubActivityFromString(
											cursor.getString(cursor
													.getColumnIndex(KEY_STRING_SUB_ACTIVITY)),
											context));
						}
					}
					Logger.LogError("subevent",
							" events name : " + mEvent.get_name());
					list.add(mEvent);
					cursor.moveToNext();
				}
			}

			// Reads also run in a transaction; marking it successful lets endTransaction commit
			// rather than roll back.
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Logger.LogError(TAG, "Error getting all events for EPINumber "
					+ epiNumber);
			Logger.LogError(TAG, "Exception:" + ex.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();

			db.endTransaction();
		}

		return list;
	}

	/**
	 * Looks up an event by code, also filtered by epi when epiNumber is non-null. Never returns
	 * null: with no match the caller gets a MobileEvent fresh from its constructor. After an
	 * exception the result holds only the fields set before the failure.
	 */
	public MobileEvent get(int code, String epiNumber) {
		MobileEvent mEvent = new MobileEvent();
		Cursor cursor = null;
		try {
			getReadableDB();
			db.beginTransaction();
			String[] columns = new String[] { KEY_ID, KEY_CODE, KEY_NAME,
					KEY_NEED_SIGNATURE, KEY_NEED_WEIGHT, KEY_NEED_DIMENSIONS,
					KEY_NEED_COMMENT, KEY_NEED_PICTURE, KEY_EPI_NUMBER,
					KEY_SIGNATURE_CLOSES_EVENT, KEY_SUB_ACTIVITY,
					KEY_STRING_SUB_ACTIVITY };
			// code is an int, so it is concatenated directly and only epiNumber is bound. Example:
			// code 12 with epi "A1" gives "code=12 AND epi=?" with args ["A1"].
			String where = KEY_CODE + "=" + String.valueOf(code);

			/* selection - where clause */
			where += epiNumber == null ? ""
					: " AND " + KEY_EPI_NUMBER + "=?";
			String[] whereArgs = epiNumber == null ? null
					: new String[] { epiNumber };

			cursor = !(db instanceof SQLiteDatabase) ? db.query(TABLE_NAME,
					columns, where, whereArgs, null, null, null)
					: SQLiteInstrumentation.query((SQLiteDatabase) db,
							TABLE_NAME, columns, where, whereArgs, null, null, null);

			if (cursor != null) {
				cursor.moveToFirst();
				// Only the first matching row is read; further rows with the same code are
				// ignored.
				if (!cursor.isAfterLast()) {
					mEvent.set_code(cursor.getInt(cursor
							.getColumnIndex(KEY_CODE)));
					mEvent.set_name(cursor.getString(cursor
							.getColumnIndex(KEY_NAME)));
					mEvent.set_epiNumber(cursor.getString(cursor
							.getColumnIndex(KEY_EPI_NUMBER)));
					mEvent.set_needSignature(cursor.getInt(cursor
							.getColumnIndex(KEY_NEED_SIGNATURE)) == 1);
					mEvent.set_needDimensions(cursor.getInt(cursor
							.getColumnIndex(KEY_NEED_DIMENSIONS)) == 1);
					mEvent.set_needComment(cursor.getInt(cursor
							.getColumnIndex(KEY_NEED_COMMENT)) == 1);
					mEvent.set_needPicture(cursor.getInt(cursor
							.getColumnIndex(KEY_NEED_PICTURE)) == 1);
					mEvent.set_needWeight(cursor.getInt(cursor
							.getColumnIndex(KEY_NEED_WEIGHT)) == 1);
					mEvent.set_signatureClosesEvent(cursor.getInt(cursor
							.getColumnIndex(KEY_SIGNATURE_CLOSES_EVENT)) == 1);
					if (cursor.getBlob(cursor.getColumnIndex(KEY_SUB_ACTIVITY)) != null) {
						mEvent.set_subActivity(FromByteArray(cursor
								.getBlob(cursor
										.getColumnIndex(KEY_SUB_ACTIVITY))));
					}
					if (cursor.getString(cursor
							.getColumnIndex(KEY_STRING_SUB_ACTIVITY)) != null) {
						if (cursor.getString(cursor
								.getColumnIndex(KEY_STRING_SUB_ACTIVITY))
								.length() > 0) {
							mEvent.set_subActivity(Utils
									.getMobileSubActivityFromString(
											cursor.getString(cursor
													.getColumnIndex(KEY_STRING_SUB_ACTIVITY)),
											context));
						}
					}
				}
			}

			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Logger.LogError(TAG, "Error getting event for EPINumber "
					+ epiNumber);
			Logger.LogError(TAG, "Exception:" + ex.getMessage());
		} finally {

			if (cursor != null)
				cursor.close();

			db.endTransaction();
		}
		return mEvent;
	}

	/**
	 * Deletes the events for one EPI number; a null epiNumber deletes every row, the same as
	 * deleteAll. Failures are logged and the transaction is rolled back.
	 */
	public void clear(String epiNumber) {
		try {
			getWritableDB();
			db.beginTransaction();

			if (epiNumber != null) {
				if (!(db instanceof SQLiteDatabase))
					db.delete(TABLE_NAME, KEY_EPI_NUMBER + "=?",
							new String[] { epiNumber });
				else
					SQLiteInstrumentation.delete((SQLiteDatabase) db,
							TABLE_NAME, KEY_EPI_NUMBER + "=?",
							new String[] { epiNumber });
			} else {
				if (!(db instanceof SQLiteDatabase))
					db.delete(TABLE_NAME, null, null);
				else
					SQLiteInstrumentation.delete((SQLiteDatabase) db,
							TABLE_NAME, null, null);
			}

			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Logger.LogError(TAG, "Error deleting events for EPINumber "
					+ epiNumber);
			Logger.LogError(TAG, "Exception:" + ex.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Removes all rows; unlike clear, a failure is printed as a stack trace rather than logged
	 * through Logger.
	 */
	public void deleteAll() {
		try {
			getWritableDB();
			db.beginTransaction();

			if (!(db instanceof SQLiteDatabase))
				db.delete(TABLE_NAME, null, null);
			else
				SQLiteInstrumentation.delete((SQLiteDatabase) db, TABLE_NAME,
						null, null);

			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

}
