/*
 * Stores the sub-event answers captured for a package in the packageSubEvents SQLite table and
 * reads them back. onCreate builds the full current table for a new database, while onUpgrade
 * hands older databases to PackageSubEventsTableMigrator, which adds the later columns one version
 * at a time. save takes the pending selection from SelectedSubEventsJSONSerializer and inserts one
 * row per sub-event under the given package id. get_All rebuilds MobileSubEvent objects for one
 * package, and delete and deleteAll remove rows. onCreate, save, delete, deleteAll and get_All
 * each wrap their database work in transactions whose errors are logged, not thrown.
 */
package com.melvetor.mobile.scanapp.engine.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.constants.ImageType;
import com.melvetor.mobile.scanapp.constants.SubEventType;
import com.melvetor.mobile.scanapp.engine.entities.MobileSubEvent;
import com.melvetor.mobile.scanapp.engine.util.Logger;
import com.melvetor.mobile.scanapp.serializers.SelectedSubEventsJSONSerializer;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

public class PackageSubEventsAdapter extends BaseTableAdapter {
	
	public static final String TAG = "PackageSubEvensAdapter";

	public static final String TABLE_NAME = "packageSubEvents";

	public static final String KEY_ID = "_id";
	public static final String KEY_PACKAGE_ID = "fk_package_id";

	public static final String KEY_SUBEVENT_ID = "subEventId";
	public static final String KEY_SUBEVENT_TYPE = "subEventType";
	public static final String KEY_INPUT_TEXT = "inputText";
	public static final String KEY_INPUT_IMAGE = "inputImage";
	public static final String KEY_INPUT_SIGNATURE_NAME = "signatureName";
	public static final String KEY_INPUT_DATETIME = "inputDateTime";
	public static final String KEY_INPUT_NUMBER = "inputNumber";
	public static final String KEY_INPUT_IMAGE_PATH = "inputImagePath"; // v6
	public static final String KEY_DELETE_INPUT_IMAGE = "deleteInputImage"; // v7
	public static final String KEY_INPUT_IMAGE_TYPE = "inputImageType"; // v12
	
	/**
	 * Static, so every instance shares it, and it holds the context passed to whichever adapter
	 * was constructed last.
	 */
	private static Context _context;

	public PackageSubEventsAdapter(Context context) {
		super(context);
		_context = context;
	}

	/**
	 * Creates the table with every column at once, including those the migrator adds at V6, V7 and
	 * V12, so a new install needs no migration steps. If a step throws, the error is logged.
	 * Because setTransactionSuccessful was never reached, endTransaction in the finally block
	 * rolls the transaction back.
	 */
	public static void onCreate(SQLiteDatabase db) {

		try {
			// Create table with subevents
			db.beginTransaction();
			StringBuffer strCreate = new StringBuffer();
			strCreate.append("CREATE TABLE " + TABLE_NAME + " (" + "\"" + KEY_ID
					+ "\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , "
					+ "\"" + KEY_PACKAGE_ID + "\" INTEGER NOT NULL" + ", \""
					+ KEY_SUBEVENT_ID + "\" INTEGER NOT NULL" + ", \""
					+ KEY_SUBEVENT_TYPE + "\" INTEGER NOT NULL" + ", \""
					+ KEY_INPUT_TEXT + "\" TEXT " + ", \"" + KEY_INPUT_IMAGE + "\" BLOB " + ", \""
					+ KEY_INPUT_SIGNATURE_NAME + "\" TEXT "
					+ ", \"" + KEY_INPUT_DATETIME
					+ "\" INTEGER " + ", \""
					+ KEY_INPUT_NUMBER + "\" REAL " + ", \""
					+ KEY_INPUT_IMAGE_PATH + "\" TEXT " + ", \"" + KEY_DELETE_INPUT_IMAGE + "\" INTEGER DEFAULT 0" + ", \"" +
					KEY_INPUT_IMAGE_TYPE + "\" INTEGER DEFAULT 0 );");
			// db is typed SQLiteDatabase, so any non-null db takes the else branch and runs the
			// statement through New Relic's SQLiteInstrumentation wrapper; the same branching
			// recurs in every method below.
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(strCreate.toString());
			}
			else {
				SQLiteInstrumentation.execSQL((SQLiteDatabase) db, strCreate.toString());
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Logger.LogError(TAG, ex.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The migrator runs each schema step whose version is above oldVersion and at most newVersion,
	 * in ascending order; for 5 to 12 that is V6, V7 and V12.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		PackageSubEventsTableMigrator migrator = new PackageSubEventsTableMigrator(db);
		migrator.doMigration(oldVersion, newVersion);
	}
	
	/**
	 * Copies the pending selection into a fresh list and then calls deleteSelectedSubEvents
	 * whether or not anything was found. The result is never null: an absent selection yields an
	 * empty list.
	 */
	private ArrayList<MobileSubEvent> getSubEvents(){
		ArrayList<MobileSubEvent> events = new ArrayList<MobileSubEvent>();
		ArrayList<MobileSubEvent> selectedEvents = SelectedSubEventsJSONSerializer.getSelectedSubEvents(context);
		if(selectedEvents != null){
			for (MobileSubEvent mobileSubEvent : selectedEvents) {
				events.add(mobileSubEvent);
			}	
		}	
		SelectedSubEventsJSONSerializer.deleteSelectedSubEvents(context);
		return events;
	}
	
	// saves data from JSON textfile to SQL
	public void save(long id) {
		ArrayList<MobileSubEvent> events = getSubEvents();
		if (events == null) {
			return;
		}
		for (MobileSubEvent event : events) {
			// Save the new data to DB
			ContentValues values = new ContentValues();
			values.put(KEY_PACKAGE_ID, id);
			values.put(KEY_SUBEVENT_ID, event.get_id());
			// The enum type is stored as its int code, and get_All maps the int back with
			// SubEventType.get_type(int). ImageType is handled the same way with get_valueFromType
			// and get_typeFromValue.
			int type = SubEventType.get_type(event.get_type());
			values.put(KEY_SUBEVENT_TYPE, type);
			values.put(KEY_INPUT_TEXT, event.get_inputText());
			values.put(KEY_INPUT_IMAGE, event.get_inputImage());
			values.put(KEY_INPUT_SIGNATURE_NAME, event.get_signatureName());
			values.put(KEY_INPUT_DATETIME, event.get_inputDateTime());
			values.put(KEY_INPUT_IMAGE_TYPE, ImageType.get_valueFromType(event.get_imageType()));
			// A null number leaves the column NULL. A non-null one is stored as a double.
			Number input_number = event.get_inputNumber();
			if(input_number != null){
				values.put(KEY_INPUT_NUMBER, input_number.doubleValue());
			}
			values.put(KEY_INPUT_IMAGE_PATH, event.get_inputPhotoPath());
			// The boolean flag is stored as 1 or 0, which get_All turns back into a boolean by
			// comparing with 1.
			values.put(KEY_DELETE_INPUT_IMAGE, event.is_deletePhoto());
			// Each sub-event is inserted in its own transaction. A failed insert is logged and the
			// loop goes on with the next event, while rows already inserted stay committed.
			try {
				getWritableDB();
				db.beginTransaction();
				if (!(db instanceof SQLiteDatabase)) {
					db.insert(TABLE_NAME, null, values);
				}
				else {
					SQLiteInstrumentation.insert((SQLiteDatabase) db, TABLE_NAME, null, values);
				}
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				Logger.LogError(TAG, ex.getMessage());
			} finally {
				db.endTransaction();
			}

		}
	}

	// deletes all data by package ID
	public void delete(long id) {
		try {
			getWritableDB();
			db.beginTransaction();
			// id is a long, so the clause holds only a number; for id 42 the statement becomes
			// DELETE FROM packageSubEvents WHERE fk_package_id=42;.
			String where = KEY_PACKAGE_ID + "=" + String.valueOf(id) + ";";
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + where);
			}
			else {
				SQLiteInstrumentation.execSQL((SQLiteDatabase) db, "DELETE FROM " + TABLE_NAME + " WHERE " + where);
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Logger.LogError(TAG, ex.getMessage());
		} finally {
			db.endTransaction();
		}
	}
	/**
	 * Removes the rows of every package, not just one, in a single transaction.
	 */
	public void deleteAll(){
		try {
			getWritableDB();
			db.beginTransaction();
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL("DELETE FROM " + TABLE_NAME + ";");
			}
			else {
				SQLiteInstrumentation.execSQL((SQLiteDatabase) db, "DELETE FROM " + TABLE_NAME + ";");
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Logger.LogError(TAG, ex.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	// get all data by package ID
	public ArrayList<MobileSubEvent> get_All(long id) {
		// Stays empty when no rows match or the query throws. After an exception part-way through
		// the cursor, it holds the events read so far.
		ArrayList<MobileSubEvent> subEvents = new ArrayList<MobileSubEvent>();

		String where = "(" + KEY_PACKAGE_ID + "=" + String.valueOf(id) + ")";
		Cursor cur = null;
		try {
			getReadableDB();
			db.beginTransaction();
			if (!(db instanceof SQLiteDatabase)) {
				cur = db.query(TABLE_NAME, new String[] { KEY_ID,
						KEY_PACKAGE_ID, KEY_SUBEVENT_ID, KEY_SUBEVENT_TYPE,
						KEY_INPUT_TEXT, KEY_INPUT_IMAGE,
						KEY_INPUT_SIGNATURE_NAME,KEY_INPUT_DATETIME,KEY_INPUT_NUMBER, KEY_INPUT_IMAGE_PATH, KEY_DELETE_INPUT_IMAGE, KEY_INPUT_IMAGE_TYPE }, where,
						null, null, null, null, null);
			}
			else {
				cur = SQLiteInstrumentation.query((SQLiteDatabase) db, TABLE_NAME, new String[] { KEY_ID,
						KEY_PACKAGE_ID, KEY_SUBEVENT_ID, KEY_SUBEVENT_TYPE,
						KEY_INPUT_TEXT, KEY_INPUT_IMAGE,
						KEY_INPUT_SIGNATURE_NAME,KEY_INPUT_DATETIME,KEY_INPUT_NUMBER,
						KEY_INPUT_IMAGE_PATH, KEY_DELETE_INPUT_IMAGE, KEY_INPUT_IMAGE_TYPE}, where,
						null, null, null, null, null);
			}
			
			if (cur != null) {
				// On an empty cursor moveToFirst fails and isAfterLast is already true, so the
				// loop body never runs.
				for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
					MobileSubEvent event = new MobileSubEvent();
					event.set_id(cur.getInt(cur.getColumnIndex(KEY_SUBEVENT_ID)));
					int subeventType = cur.getInt(cur
							.getColumnIndex(KEY_SUBEVENT_TYPE));
					event.set_type(SubEventType.get_type(subeventType));
					event.set_inputText(cur.getString(cur.getColumnIndex(KEY_INPUT_TEXT)));
					event.set_inputImage(cur.getBlob(cur.getColumnIndex(KEY_INPUT_IMAGE)));
					event.set_signatureName(cur.getString(cur
							.getColumnIndex(KEY_INPUT_SIGNATURE_NAME)));
					event.set_inputDateTime(cur.getLong(cur.getColumnIndex(KEY_INPUT_DATETIME)));
					int numberIndex = cur.getColumnIndex(KEY_INPUT_NUMBER);
					// A NULL number column leaves the event's number unset, mirroring save, which
					// omits the column when the number is null.
					if (!cur.isNull(numberIndex)) {
						event.set_inputNumber(cur.getFloat(numberIndex));
					}
					event.set_inputPhotoPath(cur.getString(cur.getColumnIndex(KEY_INPUT_IMAGE_PATH)));
					event.set_deletePhoto(cur.getInt(cur.getColumnIndex(KEY_DELETE_INPUT_IMAGE)) == 1);
					event.set_imageType(ImageType.get_typeFromValue(cur.getInt(cur.getColumnIndex(KEY_INPUT_IMAGE_TYPE))));
					subEvents.add(event);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Logger.LogError(TAG, ex.getMessage());
		} finally {
			// The cursor is closed before the transaction ends, on success and on error alike.
			if (cur != null)
				cur.close();
			db.endTransaction();		
		}
		return subEvents;
	}
}
