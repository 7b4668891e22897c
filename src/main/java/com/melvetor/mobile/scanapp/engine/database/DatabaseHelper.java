/*
 * Opens the app's single SQLite database file and hands its schema work to a set of table
 * adaptors. Callers get the one shared helper through Instance. Android's SQLiteOpenHelper then
 * calls onCreate when the file has no schema yet, or onUpgrade when its stored version is lower
 * than DATABASE_VERSION. Both callbacks pass the same database handle to each adaptor's static
 * method in a fixed order, so each adaptor holds the statements for its own tables. Any adaptor
 * added to one callback needs a matching call in the other.
 */
package com.melvetor.mobile.scanapp.engine.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melvetor.mobile.scanapp.engine.database.ac_database.ActionCenterAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.AgentAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.AgentCertificationAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.AgentLicenseAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.AgentLocationAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.AgentPhotoAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.AgentVehicleAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.AgentVehicleInfoAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.BarcodeRuleAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.CapacityUnitAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.ConnectionAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.DeviceAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.DriverCertificationAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.DriverLicenseAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.EventAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.EventListAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.EventsTemplateAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.MessagesAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.NotificationAlertAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.NotificationLogAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.OperatorAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.OperatorCertificationAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.OperatorLicenseAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.OperatorPhotoAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.SubEventAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.SubEventListAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.SubEventListChildrenAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.TemplateItemAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.UserAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.VehicleAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.VehicleInfoAdaptor;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentPropertyAdaptor;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.BarcodeAlertAdaptor;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.CustomPropertyAdaptor;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.OperatorPropertyAdaptor;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.ThemeAdaptor;

/**
 * The Database Helper class. It's declared as Singleton.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	// The database name
	private static final String DATABASE_NAME 		= "scanapp.db";
	// the database version
	private static final int	DATABASE_VERSION 	= 53;

	// the instance of the DatabaseHelper object
	private static DatabaseHelper 	instance 		= null;

	/**
	 * Constructs the DatabaseHelper instance object with the given Context
	 *
	 * @param context the context to apply the DatabaseHelper object
	 * @see android.database.sqlite.SQLiteOpenHelper#SQLiteOpenHelper(Context, String, android.database.sqlite.SQLiteDatabase.CursorFactory, int)
	 */
	private DatabaseHelper(Context context) {
		// The name and version passed here decide which file is opened and which callback runs.
		// Raising the version to 54 is what makes existing installs at 53 go through onUpgrade,
		// while fresh installs only ever see onCreate. Passing null keeps the default cursor
		// factory.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Creates the DatabaseHelper object in the Singleton manner
	 * Initialize the instance to store the DatabaseHelper instance object
	 *
	 * @param context the context to apply the DatabaseHelper object
	 * @return synchronized the DatabaseHelper instance object
	 */
	public synchronized static DatabaseHelper Instance(Context context){

		// if the instance has not created yet
		if (instance == null) {
			// Only the first call builds the helper, so the context passed then is the one kept
			// and contexts given in later calls are ignored. Because the static method is
			// synchronized, two threads cannot both see null here and make two helpers on the same
			// file.
			instance = new DatabaseHelper(context);
		}
		// return the singleton object
		return instance;
	}



	/**
	 * Creates the database tables
	 *
	 * @param db the SQLiteDatabase instance to apply
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// call onCreate method of every DatabaseAdapter
		PackageAdaptor.onCreate(db);
		// SQLiteOpenHelper runs onCreate inside a transaction. If any adaptor throws, the whole
		// schema is rolled back and onCreate runs again on the next open. Calls run top to bottom,
		// so a table that another adaptor's statements refer to must be created earlier in this
		// list.
		ApplicationInfoAdaptor.onCreate(db);
		EventsAdaptor.onCreate(db);
		EpiNumbersAdaptor.onCreate(db);
		TrackingAdaptor.onCreate(db);
		PackageSubEventsAdapter.onCreate(db);
		ErrorInfoTableAdapter.onCreate(db);
        BarcodeLoggerAdaptor.onCreate(db);
        ConfigTokensAdaptor.onCreate(db);

        // Action Center callers
        ActionCenterAdaptor.onCreate(db);
        // The Action Center adaptors follow the base tables and receive the same open handle, so
        // closing it inside one call would leave every later call here with a closed database.
        DriverLicenseAdaptor.onCreate(db);
        VehicleInfoAdaptor.onCreate(db);
        DriverCertificationAdaptor.onCreate(db);
        AgentLicenseAdaptor.onCreate(db);
        AgentVehicleInfoAdaptor.onCreate(db);
        OperatorLicenseAdaptor.onCreate(db);
        UserAdaptor.onCreate(db);
        OperatorCertificationAdaptor.onCreate(db);
        DeviceAdaptor.onCreate(db);
        OperatorAdaptor.onCreate(db);
        AgentCertificationAdaptor.onCreate(db);
        VehicleAdaptor.onCreate(db);
        AgentVehicleAdaptor.onCreate(db);
        AgentAdaptor.onCreate(db);
        ConnectionAdaptor.onCreate(db);
        AgentLocationAdaptor.onCreate(db);
        EventAdaptor.onCreate(db);
        EventListAdaptor.onCreate(db);
        EventsTemplateAdaptor.onCreate(db);
        SubEventListChildrenAdaptor.onCreate(db);
        SubEventListAdaptor.onCreate(db);
        SubEventAdaptor.onCreate(db);
        BarcodeRuleAdaptor.onCreate(db);
        TemplateItemAdaptor.onCreate(db);
        CapacityUnitAdaptor.onCreate(db);
        AgentPhotoAdaptor.onCreate(db);
        OperatorPhotoAdaptor.onCreate(db);
        // These five adaptors come from the entities package rather than the database package, yet
        // they are driven the same way through static onCreate and onUpgrade calls.
        CustomPropertyAdaptor.onCreate(db);
        AgentPropertyAdaptor.onCreate(db);
        OperatorPropertyAdaptor.onCreate(db);
        ThemeAdaptor.onCreate(db);
        BarcodeAlertAdaptor.onCreate(db);

        // Notifications
        NotificationLogAdaptor.onCreate(db);
        // Notification tables are created last. Since onCreate only runs for a new file, a table
        // added here for existing users also needs handling in its adaptor's onUpgrade and a
        // raised version.
        NotificationAlertAdaptor.onCreate(db);
        MessagesAdaptor.onCreate(db);
	}

	/**
	 * Upgrades the databases in a new version if changes exist in the database schema
	 *
	 * @param db the SQLiteDatabase instance to apply
	 * @param oldVersion the old version of the Database
	 * @param newVersion the new version of the Database
	 * @see SQLiteOpenHelper#onUpgrade(SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// call onUpgrade method of every DatabaseAdapter
		PackageAdaptor.onUpgrade(db, oldVersion, newVersion);
		// Every adaptor gets both numbers and decides on its own what to change. For a device
		// stored at 52 opening with version 53, each call below receives oldVersion 52 and
		// newVersion 53. SQLiteOpenHelper records 53 only after this method returns without an
		// exception, inside the same transaction.
		ApplicationInfoAdaptor.onUpgrade(db, oldVersion, newVersion);
		EventsAdaptor.onUpgrade(db, oldVersion, newVersion);
		EpiNumbersAdaptor.onUpgrade(db, oldVersion, newVersion);
		TrackingAdaptor.onUpgrade(db, oldVersion, newVersion);
		PackageSubEventsAdapter.onUpgrade(db, oldVersion, newVersion);
		ErrorInfoTableAdapter.onUpgrade(db, oldVersion, newVersion);
        BarcodeLoggerAdaptor.onUpgrade(db, oldVersion, newVersion);
        ConfigTokensAdaptor.onUpgrade(db, oldVersion, newVersion);

        // Action Center callers
        ActionCenterAdaptor.onUpgrade(db, oldVersion, newVersion);
        // The order here mirrors onCreate, so an upgrade step that depends on another adaptor's
        // table having been upgraded first needs that adaptor to stay above it in this list.
        DriverLicenseAdaptor.onUpgrade(db, oldVersion, newVersion);
        VehicleInfoAdaptor.onUpgrade(db, oldVersion, newVersion);
        DriverCertificationAdaptor.onUpgrade(db, oldVersion, newVersion);
        AgentLicenseAdaptor.onUpgrade(db, oldVersion, newVersion);
        AgentVehicleInfoAdaptor.onUpgrade(db, oldVersion, newVersion);
        OperatorLicenseAdaptor.onUpgrade(db, oldVersion, newVersion);
        UserAdaptor.onUpgrade(db, oldVersion, newVersion);
        OperatorCertificationAdaptor.onUpgrade(db, oldVersion, newVersion);
        DeviceAdaptor.onUpgrade(db, oldVersion, newVersion);
        OperatorAdaptor.onUpgrade(db, oldVersion, newVersion);
        AgentCertificationAdaptor.onUpgrade(db, oldVersion, newVersion);
        VehicleAdaptor.onUpgrade(db, oldVersion, newVersion);
        AgentVehicleAdaptor.onUpgrade(db, oldVersion, newVersion);
        AgentAdaptor.onUpgrade(db, oldVersion, newVersion);
        ConnectionAdaptor.onUpgrade(db, oldVersion, newVersion);
        AgentLocationAdaptor.onUpgrade(db, oldVersion, newVersion);
        EventAdaptor.onUpgrade(db, oldVersion, newVersion);
        EventListAdaptor.onUpgrade(db, oldVersion, newVersion);
        EventsTemplateAdaptor.onUpgrade(db, oldVersion, newVersion);
        SubEventListChildrenAdaptor.onUpgrade(db, oldVersion, newVersion);
        SubEventListAdaptor.onUpgrade(db, oldVersion, newVersion);
        SubEventAdaptor.onUpgrade(db, oldVersion, newVersion);
        BarcodeRuleAdaptor.onUpgrade(db, oldVersion, newVersion);
        TemplateItemAdaptor.onUpgrade(db, oldVersion, newVersion);
        CapacityUnitAdaptor.onUpgrade(db, oldVersion, newVersion);
        AgentPhotoAdaptor.onUpgrade(db, oldVersion, newVersion);
        OperatorPhotoAdaptor.onUpgrade(db, oldVersion, newVersion);
        CustomPropertyAdaptor.onUpgrade(db, oldVersion, newVersion);
        AgentPropertyAdaptor.onUpgrade(db, oldVersion, newVersion);
        OperatorPropertyAdaptor.onUpgrade(db, oldVersion, newVersion);
        ThemeAdaptor.onUpgrade(db, oldVersion, newVersion);
        BarcodeAlertAdaptor.onUpgrade(db, oldVersion, newVersion);

        // Notifications
        NotificationLogAdaptor.onUpgrade(db, oldVersion, newVersion);
        // An adaptor whose onUpgrade ignores a given version step leaves its tables as they were
        // for that step, because nothing else in this method touches them.
        NotificationAlertAdaptor.onUpgrade(db, oldVersion, newVersion);
        MessagesAdaptor.onUpgrade(db, oldVersion, newVersion);
	}
}
