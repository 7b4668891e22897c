/*
 * Reads and writes Operator records in operator_table and passes each operator's photo, licenses,
 * certifications and properties to their own adaptors, taken from the DatabaseManager singleton.
 * The static onCreate and onUpgrade receive the database directly, either to create the table or
 * to hand a version change to OperatorTableMigrator. The instance methods first call getWritableDB
 * or getReadableDB and then work on the inherited db field, each inside its own transaction.
 * Failures are printed rather than thrown, so callers get whatever result was built before the
 * error instead of an exception.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Operator;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.OperatorCertification;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.OperatorLicense;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.OperatorProperty;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

public class OperatorAdaptor extends BaseTableAdapter {

	private static final String TAG = "OperatorAdaptor";

	public static final String TABLE_NAME = "operator_table";

	/**
	 * These column names are shared by the create statement, the ContentValues keys and the query
	 * projections, so renaming one changes all three uses.
	 */
	public static final String KEY_ID = "_id";
	public static final String KEY_ENTITY_STATE = "entity_state";
	public static final String KEY_NAME = "name";
	public static final String KEY_DELETED = "deleted";
	public static final String KEY_DATE_CREATED = "date_created";
	public static final String KEY_DATE_MODIFIED = "date_modified";	
	public final static String FK_AGENT_ID = "agent_id";

	/**
	 * Uses a plain "create table", so if operator_table already exists the exception is printed,
	 * the transaction rolls back and nothing is rethrown.
	 */
	public static void onCreate(SQLiteDatabase database) {
		final String createTableSql = "create table "+TABLE_NAME+" (\""+KEY_ID+"\" INTEGER PRIMARY KEY UNIQUE , \""+KEY_ENTITY_STATE+"\" INTEGER, \""+KEY_NAME+"\" TEXT, \""+KEY_DELETED+"\" INTEGER, " +
				"\""+KEY_DATE_CREATED+"\" TEXT, \""+KEY_DATE_MODIFIED+"\" TEXT, \""+FK_AGENT_ID+"\" INTEGER);";
		
		try {
			database.beginTransaction();
			// When the instanceof check is true, the statement goes through New Relic's
			// SQLiteInstrumentation wrapper so the call is traced; the else branch runs it
			// directly on the database.
			if (database instanceof SQLiteDatabase) {
				SQLiteInstrumentation.execSQL((SQLiteDatabase)database, createTableSql);
			} else {
				database.execSQL(createTableSql);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	public OperatorAdaptor(Context context) {	
		super(context);
	}	

	/**
	 * Returns the row id from replace, or 0 when the operator's own id is -1 and no operator row
	 * is written; the child records are still passed on in that case.
	 */
	public long add (Operator newInstance) {
		long result = 0;
		if (newInstance.get_id() != -1L) {	
			try {
				getWritableDB();
				db.beginTransaction();
				ContentValues initialValues = new ContentValues();	

				initialValues.put(KEY_ID, newInstance.get_id());
				initialValues.put(KEY_ENTITY_STATE, newInstance.get_entityState());
				initialValues.put(KEY_NAME, newInstance.get_name());
				// The boolean is stored as 1 or 0, which getAll and get read back by comparing
				// with 1.
				initialValues.put(KEY_DELETED, newInstance.is_deleted());
				initialValues.put(KEY_DATE_CREATED, newInstance.get_dateCreated());
				initialValues.put(KEY_DATE_MODIFIED, newInstance.get_dateModified());
				initialValues.put(FK_AGENT_ID, newInstance.get_fkAgentId());
				
				if (db instanceof SQLiteDatabase) {
					// replace removes any existing row with the same _id before inserting, so
					// adding the same operator twice overwrites it instead of failing; a failed
					// replace returns -1.
					result = SQLiteInstrumentation.replace((SQLiteDatabase)db, TABLE_NAME, null, initialValues);
				} else {
					result = db.replace(TABLE_NAME, null, initialValues);
				}
				
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}	
		
		// Each child group has its own try, so an exception stops only the rest of that group. The
		// following groups still run, and the operator row already committed above is kept.
		try {
			if (newInstance.get_operatorPhoto().get_id() != -1L) {
				DatabaseManager.Instance().getOperatorPhotoAdaptor().add(newInstance.get_operatorPhoto());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//add operator licenses
		try {
			for (OperatorLicense operatorLicense : newInstance.get_operatorLicenses()) {
				if (operatorLicense.get_id() != -1L) {
					DatabaseManager.Instance().getOperatorLicenseAdaptor().add(operatorLicense);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//add operator certification
		try {
			for (OperatorCertification operatorCertification : newInstance.get_operatorCertifications()) {
				if (operatorCertification.get_id() != -1L) {
					DatabaseManager.Instance().getOperatorCertificationAdaptor().add(operatorCertification);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//add operator properties
		try {
			for (OperatorProperty operatorProperty : newInstance.get_operatorProperties()) {
				if (operatorProperty.get_id() != -1L) {
					DatabaseManager.Instance().getOperatorPropertyAdaptor().add(operatorProperty);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * On an empty table the cursor is already after the last row once moveToFirst runs, so the
	 * loop is skipped and an empty list is returned; after an exception the list holds the rows
	 * read before it.
	 */
	public ArrayList<Operator> getAll() {	
		ArrayList<Operator> result = new ArrayList<Operator>();
		Cursor cursor = null;
		
		try {
			getReadableDB();
			db.beginTransaction();
		
			String[] columnNames = { KEY_ID, KEY_ENTITY_STATE, KEY_NAME, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_AGENT_ID  };

			if (db instanceof SQLiteDatabase) {
				cursor = SQLiteInstrumentation.query((SQLiteDatabase)db, TABLE_NAME, columnNames, null, null, null, null, null);
			} else {
				cursor = db.query(TABLE_NAME, columnNames, null, null, null, null, null);
			}
			
			if (cursor != null) {
				cursor.moveToFirst();
	
				while (!cursor.isAfterLast()) {
					Operator newInstance = new Operator();
	
					newInstance.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					newInstance.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));
					newInstance.set_name(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
					newInstance.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1);
					newInstance.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
					newInstance.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
					newInstance.set_fkAgentId(cursor.getLong(cursor.getColumnIndex(FK_AGENT_ID)));
					
					result.add(newInstance);
	
					cursor.moveToNext();
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (cursor != null) { cursor.close(); }
		}

		return result;
	}

	/**
	 * Always returns a new Operator. When no row matches, its fields stay as the Operator
	 * constructor sets them, so a miss can't be detected by checking for null.
	 */
	public Operator get(long rowId) {
		Operator result = new Operator();
		Cursor cursor = null;

		try {
			getReadableDB();
			db.beginTransaction();

			String[] columnNames = { KEY_ID, KEY_ENTITY_STATE, KEY_NAME, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_AGENT_ID  };
			// rowId is a long placed straight into the where clause; for example, rowId 42 gives
			// _id=42.
			String where = KEY_ID + "=" + String.valueOf(rowId);

			if (db instanceof SQLiteDatabase) {
				cursor = SQLiteInstrumentation.query((SQLiteDatabase)db, TABLE_NAME, columnNames, where, null, null, null, null);
			} else {
				cursor = db.query(TABLE_NAME, columnNames, where, null, null, null, null);
			}
			
			if (cursor != null) {
				cursor.moveToFirst();

				if (!cursor.isAfterLast()) {
					result.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					result.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));
					result.set_name(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
					result.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1);
					result.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
					result.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
					result.set_fkAgentId(cursor.getLong(cursor.getColumnIndex(FK_AGENT_ID)));
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) { cursor.close(); }
			db.endTransaction();
		}	

		return result;
	}
	
	/**
	 * Does the same single-row lookup as get and then attaches the photo from the photo adaptor;
	 * licenses, certifications and properties are not loaded here.
	 */
	public Operator getWithChildren(long rowId) {
		Operator result = new Operator();
		Cursor cursor = null;

		try {
			getReadableDB();
			db.beginTransaction();

			String[] columnNames = { KEY_ID, KEY_ENTITY_STATE, KEY_NAME, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_AGENT_ID  };
			String where = KEY_ID + "=" + String.valueOf(rowId);

			if (db instanceof SQLiteDatabase) {
				cursor = SQLiteInstrumentation.query((SQLiteDatabase)db, TABLE_NAME, columnNames, where, null, null, null, null);
			} else {
				cursor = db.query(TABLE_NAME, columnNames, where, null, null, null, null);
			}
			
			if (cursor != null) {
				cursor.moveToFirst();

				if (!cursor.isAfterLast()) {
					result.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					result.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));
					result.set_name(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
					result.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1);
					result.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
					result.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
					result.set_fkAgentId(cursor.getLong(cursor.getColumnIndex(FK_AGENT_ID)));
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) { cursor.close(); }
			db.endTransaction();
		}	
		
		try {
			// Runs after the transaction has ended; on a miss, the photo lookup uses the default
			// id left in result.
			result.set_operatorPhoto(DatabaseManager.Instance().getOperatorPhotoAdaptor().get(result.get_id()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public void delete(long rowId) {
		try {
			getWritableDB();
			db.beginTransaction();
			
			// For rowId 7 this builds _id="7". SQLite reads "7" as a string literal because no
			// column has that name, and the INTEGER affinity of _id makes it compare equal to 7.
			String where = KEY_ID + "=\"" + rowId + "\"";
			
			if (db instanceof SQLiteDatabase) {
				SQLiteInstrumentation.delete((SQLiteDatabase)db, TABLE_NAME, where, null);
			} else {
				db.delete(TABLE_NAME, where, null);
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}	
	}
	
	/**
	 * Removes every row in operator_table but leaves the child rows stored by the other adaptors
	 * untouched.
	 */
	public void deleteAll() {
		try {
			getWritableDB();
			db.beginTransaction();
			
			if (db instanceof SQLiteDatabase) {
				SQLiteInstrumentation.delete((SQLiteDatabase)db, TABLE_NAME, null, null);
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
	
	/**
	 * Only hands the version change to OperatorTableMigrator; nothing else is done here.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		OperatorTableMigrator pointTableMigrator = new OperatorTableMigrator(db);
		pointTableMigrator.doMigration(oldVersion, newVersion);
	}
}
