/*
 * Stores AgentVehicleInfo records in the agent_vehicle_info SQLite table, where each row links an
 * agent-vehicle id to a vehicle-info id and carries a state, a deleted flag and two date columns.
 * The static onCreate and onUpgrade work on a database passed in by the caller. The instance
 * methods first call getWritableDB or getReadableDB and only then use the inherited db field. Each
 * statement runs in its own transaction, which is marked successful only if nothing throws.
 * Exceptions are printed and swallowed, so callers get 0, an empty list or a blank entity instead
 * of an error.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentVehicleInfo;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

public class AgentVehicleInfoAdaptor extends BaseTableAdapter {

	
	/**
	 * AgentVehicleInfoTableMigrator reads these column constants too, so renaming one changes both
	 * the create statement here and the migration schema.
	 */
	public static final String TABLE_NAME = "agent_vehicle_info";

	/**
	 * Because _id is the INTEGER PRIMARY KEY, add replaces any existing row that has the same
	 * value.
	 */
	public static final String KEY_ID = "_id"; // pk
	public static final String KEY_ENTITY_STATE = "entity_state";
	public static final String KEY_DELETED = "deleted";
	public static final String KEY_DATE_CREATED = "date_created";
	public static final String KEY_DATE_MODIFIED = "date_modified";

	/**
	 * Both link columns are plain INTEGER with no REFERENCES clause, so the database does not
	 * check that the linked rows exist.
	 */
	public static final String FK_AGENT_VEHICLE_ID = "agent_vehicle_id";
	public static final String FK_VEHICLE_INFO_ID = "vehicle_info_id";
	
	private static final String TAG = "AgentVehicleInfoAdaptor";

	public AgentVehicleInfoAdaptor(Context context) {
		super(context);
	}

	/**
	 * Hands all schema changes to a new AgentVehicleInfoTableMigrator built around the given
	 * database.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AgentVehicleInfoTableMigrator migrator = new AgentVehicleInfoTableMigrator(db);
		migrator.doMigration(oldVersion, newVersion);
	}

	/**
	 * If execSQL throws, the exception is printed and endTransaction rolls back, so the table is
	 * not created and the caller is not told.
	 */
	public static void onCreate(SQLiteDatabase db) {
		try {
			db.beginTransaction();
            if(!(db instanceof SQLiteDatabase))
            {
                 db.execSQL("create table " + TABLE_NAME + " (\"" + KEY_ID + "\" INTEGER PRIMARY KEY  UNIQUE , \"" + KEY_ENTITY_STATE + "\" INTEGER, \"" + KEY_DELETED + "\" INTEGER, \"" + KEY_DATE_CREATED + "\" TEXT, \"" + KEY_DATE_MODIFIED	+"\" TEXT, \"" + FK_AGENT_VEHICLE_ID + "\" INTEGER, \"" + FK_VEHICLE_INFO_ID + "\" INTEGER);");
            }
            else
            {
                 // This statement has to stay identical to schemaV32 in
                 // AgentVehicleInfoTableMigrator, which builds the same text from the same
                 // constants.
                 SQLiteInstrumentation.execSQL((SQLiteDatabase)db,
                     "create table " + TABLE_NAME + " (\"" + KEY_ID + "\" INTEGER PRIMARY KEY  UNIQUE , \"" + KEY_ENTITY_STATE + "\" INTEGER, \"" + KEY_DELETED + "\" INTEGER, \"" + KEY_DATE_CREATED + "\" TEXT, \"" + KEY_DATE_MODIFIED	+"\" TEXT, \"" + FK_AGENT_VEHICLE_ID + "\" INTEGER, \"" + FK_VEHICLE_INFO_ID + "\" INTEGER);");
            }
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Writes the entity with its own _id instead of letting SQLite assign one. Returns the row id
	 * from replace, or 0 if an exception was caught before replace returned.
	 */
	public long add(AgentVehicleInfo entity) {
		long id = 0;
		try {
			// The inherited db field is used only after this call.
			this.getWritableDB();
			db.beginTransaction();

			ContentValues contentValues = new ContentValues();

				contentValues.put(KEY_ID, entity.get_id());
				contentValues.put(KEY_ENTITY_STATE, entity.get_entityState());
				// SQLite stores a boolean put as 1 or 0, which is what the readers test with == 1.
				contentValues.put(KEY_DELETED, entity.is_deleted());
				contentValues.put(KEY_DATE_CREATED, entity.get_dateCreated());
				contentValues.put(KEY_DATE_MODIFIED, entity.get_dateModified());

				contentValues.put(FK_AGENT_VEHICLE_ID, entity.get_fkAgentVehicleId());
				contentValues.put(FK_VEHICLE_INFO_ID, entity.get_fkVehicleInfoId());
			// On an _id conflict, replace deletes the old row and inserts this one, so add with an
			// existing id overwrites it. Android's replace returns -1 when the insert fails.
			if(!(db instanceof SQLiteDatabase))
            {
                 id = db.replace(TABLE_NAME, null, contentValues);
            }
            else
            {
                 id =SQLiteInstrumentation.replace((SQLiteDatabase)db, TABLE_NAME, null, contentValues);
            }
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Ending without setTransactionSuccessful rolls the write back.
			db.endTransaction();
		}

		return id;
	}

	/**
	 * Returns every row, including rows flagged deleted, in the order SQLite yields them. An empty
	 * table gives an empty list.
	 */
	public ArrayList<AgentVehicleInfo> getAll() {
		ArrayList<AgentVehicleInfo> list = new ArrayList<AgentVehicleInfo>();
		AgentVehicleInfo entity;
		Cursor c = null;
		try {
			this.getReadableDB();
			db.beginTransaction();

			if(!(db instanceof SQLiteDatabase))
            {
                 c = db.query(TABLE_NAME,
                        new String[] {
            				KEY_ID,
            				KEY_ENTITY_STATE,
            				KEY_DELETED,
            				KEY_DATE_CREATED, 
            				KEY_DATE_MODIFIED,
            				FK_AGENT_VEHICLE_ID,
            				FK_VEHICLE_INFO_ID
            				}, 
            				null, null, null, null, null);
            }
            else
            {
                 c = SQLiteInstrumentation.query((SQLiteDatabase)db, TABLE_NAME,
                    	new String[] {
        				KEY_ID,
        				KEY_ENTITY_STATE,
        				KEY_DELETED,
        				KEY_DATE_CREATED, 
        				KEY_DATE_MODIFIED,
        				FK_AGENT_VEHICLE_ID,
        				FK_VEHICLE_INFO_ID
        				}, 
        				null, null, null, null, null);
            }
			
			// On an empty cursor, moveToFirst leaves the position after the last row, so the loop
			// body never runs.
			if (c != null) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					entity = new AgentVehicleInfo();

					entity.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
					entity.set_entityState(c.getInt(c.getColumnIndex(KEY_ENTITY_STATE)));
					// Any stored value other than 1 reads as not deleted.
					entity.set_deleted(c.getInt(c.getColumnIndex(KEY_DELETED)) == 1);
					entity.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
					entity.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));

					entity.set_fkAgentVehicleId(c.getLong(c.getColumnIndex(FK_AGENT_VEHICLE_ID)));
					entity.set_fkVehicleInfoId(c.getLong(c.getColumnIndex(FK_VEHICLE_INFO_ID)));
					list.add(entity);

					c.moveToNext();
				}
			}
			// The read-only transaction is committed here; it holds only the query and has no
			// writes to keep.
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
			if (c != null) {
				c.close();
			}
		}

		return list;
	}

	/**
	 * Works like getAll but filters on the agent-vehicle link column; for id 7 the selection is
	 * agent_vehicle_id=7.
	 */
	public ArrayList<AgentVehicleInfo> getAllByAgentVehicleId(long id) {
		ArrayList<AgentVehicleInfo> list = new ArrayList<AgentVehicleInfo>();
		AgentVehicleInfo entity;
		Cursor c = null;
		try {
			this.getReadableDB();
			db.beginTransaction();

			String selection = FK_AGENT_VEHICLE_ID + "=" + String.valueOf(id);

			if(!(db instanceof SQLiteDatabase))
            {
                 c = db.query(TABLE_NAME,
                        new String[] {
            				KEY_ID,
            				KEY_ENTITY_STATE,
            				KEY_DELETED,
            				KEY_DATE_CREATED, 
            				KEY_DATE_MODIFIED,
            				FK_AGENT_VEHICLE_ID,
            				FK_VEHICLE_INFO_ID
            				}, 
            				selection, null, null, null, null);
            }
            else
            {
                 c = SQLiteInstrumentation.query((SQLiteDatabase)db, TABLE_NAME,
                    	new String[] {
        				KEY_ID,
        				KEY_ENTITY_STATE,
        				KEY_DELETED,
        				KEY_DATE_CREATED, 
        				KEY_DATE_MODIFIED,
        				FK_AGENT_VEHICLE_ID,
        				FK_VEHICLE_INFO_ID
        				}, 
        				selection, null, null, null, null);
            }
		
			if (c != null) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					entity = new AgentVehicleInfo();

					entity.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
					entity.set_entityState(c.getInt(c.getColumnIndex(KEY_ENTITY_STATE)));
					entity.set_deleted(c.getInt(c.getColumnIndex(KEY_DELETED)) == 1);
					entity.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
					entity.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));

					entity.set_fkAgentVehicleId(c.getLong(c.getColumnIndex(FK_AGENT_VEHICLE_ID)));
					entity.set_fkVehicleInfoId(c.getLong(c.getColumnIndex(FK_VEHICLE_INFO_ID)));
					list.add(entity);

					c.moveToNext();
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
			if (c != null) {
				c.close();
			}
		}

		return list;
	}

	/**
	 * Looks up one row by _id. If no row matches or the query fails, the caller gets the newly
	 * constructed entity with AgentVehicleInfo's defaults, not null, so a missing row has to be
	 * detected from its fields.
	 */
	public AgentVehicleInfo get(long id) {
		AgentVehicleInfo entity = new AgentVehicleInfo();
		Cursor c = null;
		try {
			this.getReadableDB();
			db.beginTransaction();

			String selection = KEY_ID + "=" + String.valueOf(id);

			if(!(db instanceof SQLiteDatabase))
            {
                 c = db.query(TABLE_NAME,
                        new String[] {
            				KEY_ID,
            				KEY_ENTITY_STATE,
            				KEY_DELETED,
            				KEY_DATE_CREATED, 
            				KEY_DATE_MODIFIED,
            				FK_AGENT_VEHICLE_ID,
            				FK_VEHICLE_INFO_ID
            				}, 
            				selection, null, null, null, null);
            }
            else
            {
                 c = SQLiteInstrumentation.query((SQLiteDatabase)db, TABLE_NAME,
                    	new String[] {
        				KEY_ID,
        				KEY_ENTITY_STATE,
        				KEY_DELETED,
        				KEY_DATE_CREATED, 
        				KEY_DATE_MODIFIED,
        				FK_AGENT_VEHICLE_ID,
        				FK_VEHICLE_INFO_ID
        				}, 
        				selection, null, null, null, null);
            }
			
			if (c != null) {
				c.moveToFirst();
				// Only the first row is read; since _id is the primary key, at most one row can
				// match.
				if (!c.isAfterLast()) {
					entity.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
					entity.set_entityState(c.getInt(c.getColumnIndex(KEY_ENTITY_STATE)));
					entity.set_deleted(c.getInt(c.getColumnIndex(KEY_DELETED)) == 1);
					entity.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
					entity.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));

					entity.set_fkAgentVehicleId(c.getLong(c.getColumnIndex(FK_AGENT_VEHICLE_ID)));
					entity.set_fkVehicleInfoId(c.getLong(c.getColumnIndex(FK_VEHICLE_INFO_ID)));
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Here the cursor is closed before the transaction ends, the reverse of the order in
			// the list methods; either order releases both.
			if (c != null) {
				c.close();
			}
			db.endTransaction();
		}

		return entity;
	}
	
	/**
	 * Matches on both link columns; for example, ids 3 and 9 give agent_vehicle_id=3 AND
	 * vehicle_info_id=9. If several rows share that pair, only the first one the cursor returns is
	 * copied into the result.
	 */
	public AgentVehicleInfo getByAgentVehicleIdAndVehicleInfoId(long agentVehicleId, long vehicleInfoId) {
		AgentVehicleInfo entity = new AgentVehicleInfo();
		Cursor c = null;
		try {
			this.getReadableDB();
			db.beginTransaction();

			String selection = FK_AGENT_VEHICLE_ID + "=" + String.valueOf(agentVehicleId) + " AND " + FK_VEHICLE_INFO_ID + "=" + String.valueOf(vehicleInfoId);

			if(!(db instanceof SQLiteDatabase))
            {
                 c = db.query(TABLE_NAME,
                        new String[] {
            				KEY_ID,
            				KEY_ENTITY_STATE,
            				KEY_DELETED,
            				KEY_DATE_CREATED, 
            				KEY_DATE_MODIFIED,
            				FK_AGENT_VEHICLE_ID,
            				FK_VEHICLE_INFO_ID
            				}, 
            				selection, null, null, null, null);
            }
            else
            {
                 c = SQLiteInstrumentation.query((SQLiteDatabase)db, TABLE_NAME,
                    	new String[] {
        				KEY_ID,
        				KEY_ENTITY_STATE,
        				KEY_DELETED,
        				KEY_DATE_CREATED, 
        				KEY_DATE_MODIFIED,
        				FK_AGENT_VEHICLE_ID,
        				FK_VEHICLE_INFO_ID
        				}, 
        				selection, null, null, null, null);
            }
			
			if (c != null) {
				c.moveToFirst();
				if (!c.isAfterLast()) {
					entity.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
					entity.set_entityState(c.getInt(c.getColumnIndex(KEY_ENTITY_STATE)));
					entity.set_deleted(c.getInt(c.getColumnIndex(KEY_DELETED)) == 1);
					entity.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
					entity.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));

					entity.set_fkAgentVehicleId(c.getLong(c.getColumnIndex(FK_AGENT_VEHICLE_ID)));
					entity.set_fkVehicleInfoId(c.getLong(c.getColumnIndex(FK_VEHICLE_INFO_ID)));
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			db.endTransaction();
		}

		return entity;
	}

	/**
	 * Removes the row with this _id; for id 5 the where clause is _id="5". If nothing matches, no
	 * row changes and no error is raised.
	 */
	public void delete(long id) {
		try {
			this.getWritableDB();
			db.beginTransaction();

			if(!(db instanceof SQLiteDatabase))
            {
                 db.delete(TABLE_NAME, KEY_ID + "=\"" + id + "\"", null);
            }
            else
            {
                 SQLiteInstrumentation.delete((SQLiteDatabase)db, TABLE_NAME, KEY_ID + "=\"" + id + "\"", null);
            }
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * A null where clause makes delete remove every row while leaving the table in place.
	 */
	public void deleteAll() {
		try {
			this.getWritableDB();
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
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

}//end of class
