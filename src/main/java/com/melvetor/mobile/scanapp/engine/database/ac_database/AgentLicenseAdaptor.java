/*
 * Stores and reads agent-to-license link records in the agent_license SQLite table, turning
 * AgentLicense objects into rows and back. The static onCreate and onUpgrade hooks build or
 * migrate the table, and onUpgrade hands the version pair to AgentLicenseTableMigrator. Each
 * instance method first obtains the inherited db handle through getWritableDB or getReadableDB,
 * then does its work inside one transaction. Every method catches exceptions, prints them and
 * carries on, so callers get a default result instead of an error.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentLicense;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

public class AgentLicenseAdaptor extends BaseTableAdapter {
	/**
	 * Column names shared by the create statement, the writes and the reads; changing one means
	 * changing the matching SQL text in onCreate and in the migrator's schema.
	 */
	public final static String TABLE_NAME = "agent_license";
	public final static String KEY_ID = "_id";
	public final static String KEY_VALUE = "value";
	public final static String KEY_DELETED = "deleted";
	public final static String KEY_ENTITY_STATE = "entity_state";
	public final static String KEY_DATE_CREATED = "date_created";
	public final static String KEY_DATE_MODIFIED = "date_modified";
	public final static String FK_AGENT_ID = "agent_id";
	public final static String FK_LICENSE_ID = "license_id";

	private static final String TAG = "AgentLicenseAdaptor";

    public AgentLicenseAdaptor(Context context) {
        super(context);
    }

    /**
     * Upgrade path for this table: the old and new database versions go to the migrator, which
     * picks the schemas it has registered.
     */
    public static void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        final AgentLicenseTableMigrator migrator = new AgentLicenseTableMigrator(db);
        migrator.doMigration(oldVersion, newVersion);
    }


    /**
     * Creates the table inside a transaction; if execSQL throws, the transaction is never marked
     * successful, so it rolls back and the error is only printed.
     */
    public static void onCreate(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            SQLiteInstrumentation.execSQL(db, "create table " + TABLE_NAME + " (\"_id\" INTEGER PRIMARY KEY  UNIQUE , "
                    + "\"entity_state\" INTEGER, "
                    + "\"value\" TEXT, "
                    + "\"deleted\" INTEGER, "
                    + "\"date_created\" TEXT, "
                    + "\"date_modified\" TEXT, "
                    + "\"agent_id\" INTEGER, "
                    + "\"license_id\" INTEGER);");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Writes the row with SQLiteDatabase.replace, so an existing row with the same _id is removed
     * and rewritten instead of raising a conflict; returns the new row id, -1 if replace fails, or
     * 0 if an exception is thrown first.
     */
    public long add(AgentLicense item) {
		long result = 0;

		try {
			getWritableDB();
			db.beginTransaction();
			ContentValues content = new ContentValues();
			content.put(KEY_ID, item.get_id());
			content.put(KEY_ENTITY_STATE, item.get_entityState());
			content.put(KEY_VALUE, item.get_value());
			// The boolean is stored as an integer, 1 for true and 0 for false, which matches the
			// ==1 test used when rows are read back.
			content.put(KEY_DELETED, item.is_deleted());
			content.put(KEY_DATE_CREATED, item.get_dateCreated());
			content.put(KEY_DATE_MODIFIED, item.get_dateModified());
			content.put(FK_AGENT_ID, item.get_fkAgentId());
			content.put(FK_LICENSE_ID, item.get_fkLicenseId());


			result = SQLiteInstrumentation.replace(db, TABLE_NAME, null, content);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

		return result;
	}

	/**
	 * Returns every row, including rows whose deleted flag is set; on any error the list holds
	 * whatever rows were read before the failure.
	 */
	public ArrayList<AgentLicense> getAll() {
		ArrayList<AgentLicense> items = new ArrayList<AgentLicense>();
		Cursor c = null;
		try {
			getReadableDB();

			db.beginTransaction();

			String arg = null;
			c = SQLiteInstrumentation.query(db,TABLE_NAME,new String[]{KEY_ID,KEY_DELETED,KEY_ENTITY_STATE,KEY_VALUE,KEY_DATE_CREATED,KEY_DATE_MODIFIED,FK_AGENT_ID,FK_LICENSE_ID},arg,null,null,null,null);

			if(c!=null){
				// On an empty result moveToFirst leaves the cursor after the last row, so the loop
				// never runs and an empty list is returned.
				c.moveToFirst();
				while (!c.isAfterLast()) {
					AgentLicense item = new AgentLicense();
					item.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
					item.set_entityState(c.getInt(c.getColumnIndex(KEY_ENTITY_STATE)));
					item.set_value(c.getString(c.getColumnIndex(KEY_VALUE)));
					// Only a stored 1 counts as deleted; 0, NULL or any other value gives false.
					item.set_deleted(c.getInt(c.getColumnIndex(KEY_DELETED))==1);
					// The date columns are declared TEXT but are read with getLong, so they are
					// expected to hold numeric values.
					item.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
					item.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));
					item.set_fkAgentId(c.getLong(c.getColumnIndex(FK_AGENT_ID)));
					item.set_fkLicenseId(c.getLong(c.getColumnIndex(FK_LICENSE_ID)));

					items.add(item);
					c.moveToNext();
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if(c!=null)
				c.close();
		}
		return items;
	}

    /**
     * Same mapping as getAll, limited to rows whose agent_id equals the argument; an agent with no
     * links gives an empty list.
     */
    public ArrayList<AgentLicense> getAllByAgentId(long agent_id) {
        ArrayList<AgentLicense> items = new ArrayList<AgentLicense>();
        Cursor c = null;
        try {
            getReadableDB();

            db.beginTransaction();

            // The id is put straight into the filter; for agent_id 7 the clause is agent_id=7.
            String arg = FK_AGENT_ID+"="+String.valueOf(agent_id);
            c = SQLiteInstrumentation.query(db,TABLE_NAME,new String[]{KEY_ID,KEY_DELETED,KEY_ENTITY_STATE,KEY_VALUE,KEY_DATE_CREATED,KEY_DATE_MODIFIED,FK_AGENT_ID,FK_LICENSE_ID},arg,null,null,null,null);

            if(c!=null){
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    AgentLicense item = new AgentLicense();
                    item.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
                    item.set_entityState(c.getInt(c.getColumnIndex(KEY_ENTITY_STATE)));
                    item.set_value(c.getString(c.getColumnIndex(KEY_VALUE)));
                    item.set_deleted(c.getInt(c.getColumnIndex(KEY_DELETED))==1);
                    item.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
                    item.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));
                    item.set_fkAgentId(c.getLong(c.getColumnIndex(FK_AGENT_ID)));
                    item.set_fkLicenseId(c.getLong(c.getColumnIndex(FK_LICENSE_ID)));

                    items.add(item);
                    c.moveToNext();
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if(c!=null)
                c.close();
        }
        return items;
    }

    /**
     * Looks up one row by primary key; when no row matches, the method returns the freshly
     * constructed AgentLicense unchanged rather than null, so callers cannot use null to detect a
     * miss.
     */
    public AgentLicense get(long _id) {
		AgentLicense r = new AgentLicense();;
		Cursor c = null;
		try {
			getReadableDB();

			db.beginTransaction();
			String arg = KEY_ID+"="+String.valueOf(_id);
			c = SQLiteInstrumentation.query(db,TABLE_NAME,new String[]{KEY_ID,KEY_DELETED,KEY_ENTITY_STATE,KEY_VALUE,KEY_DATE_CREATED,KEY_DATE_MODIFIED,FK_AGENT_ID,FK_LICENSE_ID},arg,null,null,null,null);

			if(c!=null){
				c.moveToFirst();
				// Only the first row is mapped; since _id is the primary key there is at most one.
				if (!c.isAfterLast()) {
					r.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
					r.set_entityState(c.getInt(c.getColumnIndex(KEY_ENTITY_STATE)));
					r.set_value(c.getString(c.getColumnIndex(KEY_VALUE)));
					r.set_deleted(c.getInt(c.getColumnIndex(KEY_DELETED))==1);
					r.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
					r.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));
					r.set_fkAgentId(c.getLong(c.getColumnIndex(FK_AGENT_ID)));
					r.set_fkLicenseId(c.getLong(c.getColumnIndex(FK_LICENSE_ID)));
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(c != null)
			c.close();
			db.endTransaction();
		}
		return r;
	}

    /**
     * Finds the link for one agent and license pair. If several rows share that pair, only the
     * first row the cursor returns is used, and a miss returns an unfilled object as in get.
     */
    public AgentLicense getByAgentAndLicenseId(long agent_id, long license_id) {
        AgentLicense r = new AgentLicense();;
        Cursor c = null;
        try {
            getReadableDB();

            db.beginTransaction();
            // For agent 3 and license 9 the clause is agent_id=3 AND license_id=9.
            String arg = FK_AGENT_ID+"="+String.valueOf(agent_id)+" AND "+FK_LICENSE_ID+"="+String.valueOf(license_id);
            c = SQLiteInstrumentation.query(db,TABLE_NAME,new String[]{KEY_ID,KEY_DELETED,KEY_ENTITY_STATE,KEY_VALUE,KEY_DATE_CREATED,KEY_DATE_MODIFIED,FK_AGENT_ID,FK_LICENSE_ID},arg,null,null,null,null);

            if(c!=null){
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    r.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
                    r.set_entityState(c.getInt(c.getColumnIndex(KEY_ENTITY_STATE)));
                    r.set_value(c.getString(c.getColumnIndex(KEY_VALUE)));
                    r.set_deleted(c.getInt(c.getColumnIndex(KEY_DELETED))==1);
                    r.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));
                    r.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));
                    r.set_fkAgentId(c.getLong(c.getColumnIndex(FK_AGENT_ID)));
                    r.set_fkLicenseId(c.getLong(c.getColumnIndex(FK_LICENSE_ID)));
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(c != null)
                c.close();
            db.endTransaction();
        }
        return r;
    }

    /**
     * Removes the row with the given _id; if no row matches, nothing changes and no error is
     * reported.
     */
    public void delete(long _id) {
		try {
			getWritableDB();

			db.beginTransaction();

			// For _id 5 the clause reads _id="5", with the id wrapped in double quotes.
			String where = KEY_ID+"=\""+_id+"\"";
			SQLiteInstrumentation.delete(db,TABLE_NAME, where, null);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * Empties the table inside one transaction; passing null as the where clause makes the delete
	 * match every row.
	 */
	public void deleteAll() {
		try {
			getWritableDB();

			db.beginTransaction();

			SQLiteInstrumentation.delete(db,TABLE_NAME, null, null);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

	}

}
