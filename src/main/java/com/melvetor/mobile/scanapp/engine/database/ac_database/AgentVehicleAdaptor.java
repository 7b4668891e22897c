/*
 * Stores and reads agent vehicle records in one SQLite table through the db handle inherited from
 * the base adapter. Each instance method first gets a readable or writable handle, wraps its work
 * in a transaction and ends that transaction in finally. Exceptions are printed and swallowed, so
 * callers get default results rather than errors. add writes the row and then passes each attached
 * info whose id is not -1 to the info adaptor taken from DatabaseManager. The read methods copy
 * every column into a new AgentVehicle, and schema creation and upgrade are static calls that work
 * on the database they are given.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentVehicle;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentVehicleInfo;

import java.util.ArrayList;

public class AgentVehicleAdaptor extends BaseTableAdapter {
	private static final String TAG = "AgentVehicleAdaptor";

	public static final String TABLE_NAME  = "agent_vehicle_table";

	/**
	 * These column names are used in the create statement, in the ContentValues keys and in every
	 * query projection and getColumnIndex lookup, so the schema and the row mapping both depend on
	 * them.
	 */
	public static final String KEY_ID                		= "_id";
	public static final String KEY_ENTITY_STATE             = "entity_state";
	public static final String KEY_CAPACITY        			= "capacity";
	public static final String KEY_DATE_CAPACITY_CHANGED    = "date_capacity_changed";
	public static final String KEY_DELETED                  = "deleted";
	public static final String KEY_DATE_CREATED    			= "date_created";
	public static final String KEY_DATE_MODIFIED            = "date_modified";
	public static final String FK_VEHICLE_ID         		= "vehicle_id";

	public AgentVehicleAdaptor(Context context) {
		super(context);
	}

	/**
	 * Static and needs no Context; all version handling is delegated to the table migrator, which
	 * works on the passed database.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AgentVehicleTableMigrator s = new AgentVehicleTableMigrator(db);
		s.doMigration(oldVersion, newVersion);
	}

	public static void onCreate(SQLiteDatabase db) {
		// The create runs in its own transaction; if execSQL throws, setTransactionSuccessful is
		// skipped and endTransaction rolls the work back.
		try {
			db.beginTransaction();
			// _id is the integer primary key, which is what lets replace in add overwrite an
			// existing row instead of adding a second one.
			db.execSQL("create table " + TABLE_NAME +
					   " (" + "\"" + KEY_ID + "\" INTEGER PRIMARY KEY  UNIQUE " +
					   ", " + "\"" + KEY_ENTITY_STATE + "\" INTEGER" +
					   ", " + "\"" + KEY_CAPACITY + "\" DOUBLE" +
					   ", " + "\"" + KEY_DATE_CAPACITY_CHANGED + "\" INTEGER" +
					   ", " + "\"" + KEY_DELETED + "\" INTEGER" +
					   ", " + "\"" + KEY_DATE_CREATED + "\" TEXT" +
					   ", " + "\"" + KEY_DATE_MODIFIED + "\" TEXT" +
					   ", " + "\"" + FK_VEHICLE_ID + "\" INTEGER);");
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Inserts or replaces an agent vehicle and adds its vehicle infos.
	 *
	 * @param agentVehicle
	 *            - The AgentVehicle object to add
	 * @return The row id returned by the replace, or 0 on failure
	 */
	public long add(AgentVehicle agentVehicle) {
		// Stays 0 if anything throws before replace returns; replace itself returns -1 when it
		// reports a failure without throwing.
		long rowId = 0;
		try {
			// Sets the inherited db field, so it must run before beginTransaction.
			getWritableDB();
			db.beginTransaction();
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_ID, agentVehicle.get_id());
			initialValues.put(KEY_ENTITY_STATE, agentVehicle.get_entityState());
			initialValues.put(KEY_CAPACITY, agentVehicle.get_capacity());
			initialValues.put(KEY_DATE_CAPACITY_CHANGED, agentVehicle.get_dateCapacityChanged());
			initialValues.put(KEY_DELETED, agentVehicle.is_deleted());
			initialValues.put(KEY_DATE_CREATED, agentVehicle.get_dateCreated());
			initialValues.put(KEY_DATE_MODIFIED, agentVehicle.get_dateModified());
			initialValues.put(FK_VEHICLE_ID, agentVehicle.get_fkVehicleId());
			// On a key conflict replace removes the old row and inserts the new one; adding id 5
			// twice leaves one row holding the second values.
			rowId = db.replace(TABLE_NAME, null, initialValues);
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}
		// Infos are written after the vehicle transaction has ended, so a failure here does not
		// undo the vehicle row. The first info that throws ends the loop, and any infos after it
		// are skipped.
		try{
			for(AgentVehicleInfo info : agentVehicle.get_agentVehicleInfos()){
	    		// Infos with id -1 are left out.
	    		if(info.get_id() != -1)
	    		 DatabaseManager.Instance().getAgentVehicleInfoAdaptor().add(info);
		}
		 }catch(Exception exx) {
			exx.printStackTrace();
		}
		return rowId;
	}

	public ArrayList<AgentVehicle> getAll() {
		ArrayList<AgentVehicle> retval = new ArrayList<AgentVehicle>();
		Cursor cursor = null;
		try {
			this.getReadableDB();
			this.db.beginTransaction();

			cursor = db.query(TABLE_NAME, new String[]{
					KEY_ID
					, KEY_ENTITY_STATE
					, KEY_CAPACITY
					, KEY_DATE_CAPACITY_CHANGED
					, KEY_DELETED
					, KEY_DATE_CREATED
					, KEY_DATE_MODIFIED
					, FK_VEHICLE_ID }, null, null, null, null, null);

			if (cursor != null) {
				// On an empty result moveToFirst leaves the cursor after the last row, so the loop
				// runs zero times and an empty list is returned.
				cursor.moveToFirst();

				while (cursor.isAfterLast() == false) {
					AgentVehicle agentVehicle = new AgentVehicle();
					agentVehicle.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					agentVehicle.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));
					agentVehicle.set_capacity(cursor.getDouble(cursor.getColumnIndex(KEY_CAPACITY)));
                    agentVehicle.set_dateCapacityChanged(cursor.getInt(cursor.getColumnIndex(KEY_DATE_CAPACITY_CHANGED)));
					// A stored 1 reads as deleted, and any other value reads as not deleted.
					agentVehicle.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED))==1);
                    agentVehicle.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
					agentVehicle.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
					agentVehicle.set_fkVehicleId(cursor.getLong(cursor.getColumnIndex(FK_VEHICLE_ID)));
					retval.add(agentVehicle);
					cursor.moveToNext();
				}
			}
			this.db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even after an exception, so the transaction is always ended and the cursor
			// closed.
			this.db.endTransaction();
			if (cursor != null) {
				cursor.close();
			}
		}
		return retval;
	}

	public AgentVehicle get(long id) {
		// Returned unchanged when no row matches or the read fails, so callers get an object with
		// default fields rather than null.
		AgentVehicle retval = new AgentVehicle();
		String limitstring = "";
		Cursor cursor = null;
		try {
			getReadableDB();
			db.beginTransaction();
			StringBuilder query = new StringBuilder();
			// The selection is built by concatenating the number, so id 42 gives _id=42. No
			// selection arguments are needed because a long has no quotes.
			query.append(KEY_ID + "=" + String.valueOf(id));
			limitstring = query.toString();
			cursor = db.query(TABLE_NAME, new String[]{
					KEY_ID
					, KEY_ENTITY_STATE
					, KEY_CAPACITY
					, KEY_DATE_CAPACITY_CHANGED
					, KEY_DELETED
					, KEY_DATE_CREATED
					, KEY_DATE_MODIFIED
					, FK_VEHICLE_ID }, limitstring, null, null, null, null);

			if (cursor != null) {
				cursor.moveToFirst();
				// Only the first row is mapped; _id is the primary key, so at most one row can
				// match.
				if (!cursor.isAfterLast()) {
					retval.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					retval.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));
                    retval.set_capacity(cursor.getDouble(cursor.getColumnIndex(KEY_CAPACITY)));
                    retval.set_dateCapacityChanged(cursor.getInt(cursor.getColumnIndex(KEY_DATE_CAPACITY_CHANGED)));
                    retval.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED))==1);
                    retval.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
                    retval.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
                    retval.set_fkVehicleId(cursor.getLong(cursor.getColumnIndex(FK_VEHICLE_ID)));
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
		}
		return retval;
	}

    public AgentVehicle getByVehicleId(long id) {
		AgentVehicle retval = new AgentVehicle();
		String limitstring = "";
		Cursor cursor = null;
		try {
			this.getReadableDB();
			this.db.beginTransaction();
			StringBuilder query = new StringBuilder();
			// vehicle_id is not unique in the schema, so when several rows share it only the first
			// row the query returns is mapped.
			query.append(FK_VEHICLE_ID + "=" + String.valueOf(id));
			limitstring = query.toString();
			cursor = db.query(TABLE_NAME, new String[]{
					KEY_ID
					, KEY_ENTITY_STATE
					, KEY_CAPACITY
					, KEY_DATE_CAPACITY_CHANGED
					, KEY_DELETED
					, KEY_DATE_CREATED
					, KEY_DATE_MODIFIED
					, FK_VEHICLE_ID }, limitstring, null, null, null, null);

			if (cursor != null) {
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					retval.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					retval.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));
                    retval.set_capacity(cursor.getDouble(cursor.getColumnIndex(KEY_CAPACITY)));
                    retval.set_dateCapacityChanged(cursor.getInt(cursor.getColumnIndex(KEY_DATE_CAPACITY_CHANGED)));
                    retval.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED))==1);
                    retval.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
                    retval.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
                    retval.set_fkVehicleId(cursor.getLong(cursor.getColumnIndex(FK_VEHICLE_ID)));
				}
			}
			this.db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			this.db.endTransaction();
		}
		return retval;
	}

	/**
	 * 
	 * @param id
	 *            - The id of the agent vehicle we want to delete.
	 */
	public void delete(long id) {
		try {
			getWritableDB();
			db.beginTransaction();
			// Deleting an id that is not present removes nothing and raises no error. Only this
			// table is touched, so infos written by add remain.
			db.delete(TABLE_NAME, KEY_ID + "=\"" + id + "\"", null);
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Clean the whole agent vehicle table.
	 */
	public void deleteAll() {
		try {
			getWritableDB();
			db.beginTransaction();
			// A null where clause deletes every row but keeps the table and its schema.
			db.delete(TABLE_NAME, null, null);
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
}
