/*
 * Stores action center records in the SQLite table action_center and rebuilds them as ActionCenter
 * objects. onCreate builds the table and onUpgrade hands version changes to
 * ActionCenterTableMigrator. The instance methods call getWritableDB or getReadableDB before using
 * the inherited db field and run each operation inside a transaction. When db is an
 * SQLiteDatabase, each call goes through SQLiteInstrumentation. add writes the parent row and then
 * passes its child collections to other adaptors from DatabaseManager, while
 * deleteActionCenterAdaptorAndChildren removes events before the row. Exceptions are printed and
 * swallowed, so callers get default values instead of errors.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.ActionCenter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.BarcodeRule;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.CustomProperty;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.DriverCertification;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.DriverLicense;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Vehicle;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.VehicleInfo;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

public class ActionCenterAdaptor extends BaseTableAdapter {

	public static final String TABLE_NAME = "action_center";

	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_CODE = "code";
	public static final String KEY_SCANAPP_NAME = "scanapp_name";
	public static final String KEY_INVITE_SIGNATURE = "invite_signature";
	public static final String KEY_ALLOW_AGENTS_TO_INVITE = "allow_agents_to_invite";
	public static final String KEY_TAG = "tag";
	public static final String KEY_DELETED = "deleted";
	public static final String KEY_ORDER_INDEX = "order_index";
	public static final String KEY_DATE_CREATED = "date_created";
	public static final String KEY_DATE_MODIFIED = "date_modified";


	public ActionCenterAdaptor(Context context) {
		super(context);
	}

	/**
	 * Delegates the whole upgrade to the migrator, which receives both version numbers.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		new ActionCenterTableMigrator(db).doMigration(oldVersion, newVersion);
	}

	/**
	 * Creates the current eleven-column table in one transaction; if execSQL throws,
	 * setTransactionSuccessful is skipped and endTransaction in the finally block rolls the work
	 * back.
	 */
	public static void onCreate(SQLiteDatabase db){
		try{

			db.beginTransaction();
			String createAlarmTable = "create table " + TABLE_NAME + " ("
					+ "\"" + KEY_ID + "\" INTEGER PRIMARY KEY  UNIQUE , " 
					+ "\"" + KEY_NAME + "\" TEXT, " 
					+ "\"" + KEY_CODE + "\" TEXT, " 
					+ "\"" + KEY_SCANAPP_NAME + "\" TEXT, "
							
					+ "\"" + KEY_INVITE_SIGNATURE+ "\" TEXT, "
					+ "\"" + KEY_ALLOW_AGENTS_TO_INVITE + "\" INTEGER, " 
					
					+ "\"" + KEY_TAG + "\" TEXT, "

					+ "\"" + KEY_DELETED + "\" INTEGER, "
					+ "\"" + KEY_ORDER_INDEX + "\" INTEGER, "

					+ "\"" + KEY_DATE_CREATED + "\" TEXT, " 
					+ "\"" + KEY_DATE_MODIFIED + "\" TEXT);";

			// db is declared as SQLiteDatabase, so for any non-null db the instrumented branch is
			// the one that runs.
			if (!(db instanceof SQLiteDatabase)){
				db.execSQL(createAlarmTable);
			}else {SQLiteInstrumentation.execSQL((SQLiteDatabase)db, createAlarmTable);}

			db.setTransactionSuccessful();

		}catch (Exception ex){
			ex.printStackTrace();
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Returns the row id from replace, -1 if replace reports an error, or 0 if an exception is
	 * thrown before it. Because replace is used, an existing row with the same _id is overwritten
	 * rather than rejected.
	 */
	public long add(ActionCenter actionCenter){
		long id = 0;
		try{
			getWritableDB();
			db.beginTransaction();
			
			ContentValues values = new ContentValues();
			values.put(KEY_ID, actionCenter.get_id());
			values.put(KEY_NAME, actionCenter.get_name());
			values.put(KEY_CODE, actionCenter.get_code());
			values.put(KEY_SCANAPP_NAME, actionCenter.get_scanappName());

			values.put(KEY_INVITE_SIGNATURE, actionCenter.get_inviteSignature());
			// The boolean is stored by SQLite as 1 or 0, which getAll and get turn back into a
			// boolean by comparing with 1.
			values.put(KEY_ALLOW_AGENTS_TO_INVITE, actionCenter.is_allowAgentsToInvite());
			
			values.put(KEY_TAG, actionCenter.get_tag());

			values.put(KEY_DELETED, actionCenter.is_deleted());
			values.put(KEY_ORDER_INDEX, actionCenter.get_orderIndex());

			values.put(KEY_DATE_CREATED, actionCenter.get_dateCreated());
			values.put(KEY_DATE_MODIFIED, actionCenter.get_dateModified());

			id = (!(db instanceof SQLiteDatabase))?db.replace(TABLE_NAME, null, values):SQLiteInstrumentation.replace((SQLiteDatabase)db, TABLE_NAME, null, values);
			db.setTransactionSuccessful();

		}catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			db.endTransaction();
		}
		
		// Children are saved after the parent transaction has ended, so a failure here does not
		// undo the parent row. The first exception, however, skips every child type after it.
		try {
			if(actionCenter.get_events().size() > 0) {
				DatabaseManager.Instance().getEventAdaptor().saveEventsAndChildren(actionCenter.get_events());
			}
			for(Vehicle vehicle : actionCenter.get_vehicles()){
				// A child whose id is -1 is skipped. For example, a vehicle with id 7 is added,
				// while one with id -1 is never written.
				if(vehicle.get_id() != -1){
					DatabaseManager.Instance().getVehicleAdaptor().add(vehicle);
				}
			}
			for(VehicleInfo vehicleInfo : actionCenter.get_vehicleInfos()){
				if(vehicleInfo.get_id() != -1){
					DatabaseManager.Instance().getVehicleInfoAdaptor().add(vehicleInfo);
				}
			}
			for(DriverCertification driverCertification : actionCenter.get_driverCertifications()){
				if(driverCertification.get_id() != -1){
					DatabaseManager.Instance().getDriverCertificationAdaptor().add(driverCertification);
				}
			}
			for(CustomProperty customProperty : actionCenter.get_customProperties()){
				if(customProperty.get_id() != -1){
					DatabaseManager.Instance().getCustomPropertyAdaptor().add(customProperty);
				}
			}
			for(DriverLicense driverLicense : actionCenter.get_driverLicenses()){
				if(driverLicense.get_id() != -1){
					DatabaseManager.Instance().getDriverLicenseAdaptor().add(driverLicense);
				}
			}
			// The theme and the barcode alert are read without a null check. A null throws, is
			// caught below, and ends the child saving at that point.
			if(actionCenter.get_theme().get_id() != -1){
				DatabaseManager.Instance().getThemeAdaptor().add(actionCenter.get_theme());
			}
			for(BarcodeRule barcodeRule : actionCenter.get_barcodeRules()){
				if(barcodeRule.get_id() != -1){
					DatabaseManager.Instance().getBarcodeRuleAdaptor().add(barcodeRule);
				}
			}
			if(actionCenter.get_barcodeAlert().get_id() != -1){
				DatabaseManager.Instance().getBarcodeAlertAdaptor().add(actionCenter.get_barcodeAlert());
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}

		return id;
	}
	

	/**
	 * Returns every row, deleted ones included, sorted by order_index in ascending order. An empty
	 * table gives an empty list, and a failure part way returns the rows read so far.
	 */
	public ArrayList<ActionCenter> getAll(){
		ArrayList<ActionCenter> actionCenterList = new ArrayList<ActionCenter>();
		Cursor cursor = null;
		try{
			getReadableDB();
			db.beginTransaction();
			
			String[] methodFields = {
					KEY_ID,
					KEY_NAME,
					KEY_CODE,
					KEY_SCANAPP_NAME,
					
					KEY_INVITE_SIGNATURE,
					KEY_ALLOW_AGENTS_TO_INVITE,
					
					KEY_TAG,
					
					KEY_DELETED,
					KEY_ORDER_INDEX,

					KEY_DATE_CREATED,
					KEY_DATE_MODIFIED
			};
			cursor = (!(db instanceof SQLiteDatabase))?db.query(TABLE_NAME, methodFields, null, null, null, null, KEY_ORDER_INDEX + " ASC"):SQLiteInstrumentation.query((SQLiteDatabase)db, TABLE_NAME, methodFields, null, null, null, null, KEY_ORDER_INDEX + " ASC");
			
			
			if (cursor != null) {
				cursor.moveToFirst();
				// moveToFirst on an empty cursor leaves it after the last row, so the loop body
				// never runs.
				while (cursor.isAfterLast() == false) {
					ActionCenter actionCenter = new ActionCenter();
					
					actionCenter.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					
					actionCenter.set_name(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
					actionCenter.set_code(cursor.getString(cursor.getColumnIndex(KEY_CODE)));
					actionCenter.set_scanappName(cursor.getString(cursor.getColumnIndex(KEY_SCANAPP_NAME)));
					
					actionCenter.set_inviteSignature(cursor.getString(cursor.getColumnIndex(KEY_INVITE_SIGNATURE)));
					// Only a stored 1 reads as true. Anything else, including 0 or a null column
					// read as 0 by getInt, reads as false.
					actionCenter.set_allowAgentsToInvite(cursor.getInt(cursor.getColumnIndex(KEY_ALLOW_AGENTS_TO_INVITE)) == 1);
					
					actionCenter.set_tag(cursor.getString(cursor.getColumnIndex(KEY_TAG)));
					
					actionCenter.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1);
					actionCenter.set_orderIndex(cursor.getInt(cursor.getColumnIndex(KEY_ORDER_INDEX)));
					
					// The date columns are read back as longs, matching the long setters on
					// ActionCenter.
					actionCenter.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
					actionCenter.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));

					actionCenterList.add(actionCenter);
					cursor.moveToNext();
		   		}
			}
			db.setTransactionSuccessful();

		}catch (Exception ex){
			ex.printStackTrace();
		}finally{
			// Ending the transaction before closing the cursor here is the reverse of the order
			// used in get.
			db.endTransaction();
			if (cursor != null){
				cursor.close();
			}
		}
		return actionCenterList;
	}
	
	/**
	 * Never returns null. When no row matches or the query fails, the caller gets a freshly
	 * constructed ActionCenter whose fields were never set from the table.
	 */
	public ActionCenter get(long _id){
		Cursor cursor = null;
		ActionCenter actionCenter = new ActionCenter();
		try{
			getReadableDB();
			db.beginTransaction();
			
			// The numeric id is concatenated straight into the clause; an id of 42 gives _id=42.
			String where = KEY_ID + "=" + String.valueOf(_id);
			String[] methodFields = {
					KEY_ID,
					KEY_NAME,
					KEY_CODE,
					KEY_SCANAPP_NAME,
					

					KEY_INVITE_SIGNATURE,
					KEY_ALLOW_AGENTS_TO_INVITE,
					
					KEY_TAG,

					KEY_DELETED,
					KEY_ORDER_INDEX,

					KEY_DATE_CREATED,
					KEY_DATE_MODIFIED};

			cursor = (!(db instanceof SQLiteDatabase))?db.query(TABLE_NAME, methodFields, where, null, null, null, null):SQLiteInstrumentation.query((SQLiteDatabase)db, TABLE_NAME, methodFields, where, null, null, null, null);

			if (cursor != null){
				cursor.moveToFirst();
				// Only the first row is read; since _id is the primary key, at most one row can
				// match.
				if (cursor.isAfterLast() == false){
					actionCenter.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					
					actionCenter.set_name(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
					actionCenter.set_code(cursor.getString(cursor.getColumnIndex(KEY_CODE)));
					actionCenter.set_scanappName(cursor.getString(cursor.getColumnIndex(KEY_SCANAPP_NAME)));
					
					actionCenter.set_inviteSignature(cursor.getString(cursor.getColumnIndex(KEY_INVITE_SIGNATURE)));
					actionCenter.set_allowAgentsToInvite(cursor.getInt(cursor.getColumnIndex(KEY_ALLOW_AGENTS_TO_INVITE)) == 1);
					
					actionCenter.set_tag(cursor.getString(cursor.getColumnIndex(KEY_TAG)));
					
					actionCenter.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1);
					actionCenter.set_orderIndex(cursor.getInt(cursor.getColumnIndex(KEY_ORDER_INDEX)));
					
					actionCenter.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
					actionCenter.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));

				}
			}
			db.setTransactionSuccessful();

		}catch (Exception ex){
			ex.printStackTrace();
		}finally{
			if (cursor != null){
				cursor.close();
			}
			db.endTransaction();
		}
		return actionCenter;
	}
	
	/**
	 * Each center goes through add, which already saves its non-empty events, and then its events
	 * are passed to the event adaptor again. An exception from that second call ends the loop for
	 * the remaining centers.
	 */
	public void saveActionCentersAndChildren(ArrayList<ActionCenter> actionCenters){
		try{
			for(ActionCenter actionCenter : actionCenters){
				add(actionCenter);
				DatabaseManager.Instance().getEventAdaptor().saveEventsAndChildren(actionCenter.get_events());
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	public void deleteActionCenterAndChildren(ActionCenter actionCenter){
		try{
			// Events are removed by the parent id before the parent row. If the event deletion
			// throws, the row itself is left in place.
			DatabaseManager.Instance().getEventAdaptor().deleteEventsAndChildren(actionCenter.get_id());
			delete(actionCenter.get_id());
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	// Delete a certain entry by id
	public void delete(long id) {
		// Runs in its own transaction; an id with no matching row deletes nothing and raises no
		// error.
		try{
			getWritableDB();
			db.beginTransaction();
			
			String where = KEY_ID + "=\"" + id + "\"";
			if (!(db instanceof SQLiteDatabase)){
				db.delete(TABLE_NAME, where, null);
			}else {SQLiteInstrumentation.delete((SQLiteDatabase)db, TABLE_NAME, where, null);}
			
			db.setTransactionSuccessful();

		}catch (Exception ex){
			ex.printStackTrace();
		}finally{
			db.endTransaction();
		}
	}

	/**
	 * A null where clause makes delete remove every row of this table. Rows held by the child
	 * adaptors are left untouched.
	 */
	public void deleteAll() {
		try{
			getWritableDB();
			db.beginTransaction();

			if (!(db instanceof SQLiteDatabase)){
				db.delete(TABLE_NAME, null, null);
			}else {SQLiteInstrumentation.delete((SQLiteDatabase)db, TABLE_NAME, null, null);}

			db.setTransactionSuccessful();
		}catch (Exception ex){
			ex.printStackTrace();
		}finally{
			db.endTransaction();
		}
	}
}
