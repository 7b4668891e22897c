/*
 * Stores device location fixes in a SQLite table and reads them back for the upload and cleanup
 * steps. Each added fix becomes a row and is also copied as strings into the application-info key
 * store as the "last location". The last-location getters and getLatest read those stored keys
 * rather than the table. If no last location is stored yet, they first add a zero fix with
 * accuracy 5000 at the current time. Rows carry an uploading flag: setUploadingStatus sets it,
 * getAllNotUploading reads rows where it is 0, and CleanupOldData deletes only old rows where it
 * is 0.
 */
package com.melvetor.mobile.scanapp.engine.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.melvetor.mobile.scanapp.engine.entities.MobileTrackingLocation;
import com.melvetor.mobile.scanapp.engine.util.Logger;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TrackingAdaptor extends BaseTableAdapter
{
	/**
	 * Static, so every constructor call overwrites it and all instances share the latest context;
	 * getLatestMinuteData and CleanupOldData need an instance to have been constructed first to
	 * read their settings.
	 */
	private static Context _context;
	private static final String TAG = "TrackingAdaptor";

	public static final String  TABLE_NAME="tracking";
	public static final String  KEY_ID="_id";
	public static final String  KEY_DATETIME="datetime";
	public static final String  KEY_ALTITUDE="altitude";
	public static final String  KEY_LATITUDE="latitude";
	public static final String  KEY_LONGITUDE="longitude";
	public static final String  KEY_ACCURACY="accuracy";
	public static final String  KEY_BEARING="bearing";
	public static final String  KEY_SPEED="speed";	
	public static final String  KEY_UPLOADING="uploading";

	public TrackingAdaptor(Context context)
	{
		super(context);
		_context=context;
	}
	/**
	 * Creates the tracking table inside a transaction; on failure the error is only logged and
	 * endTransaction runs without success being set, so the create is rolled back and the table is
	 * left missing.
	 */
	public static void onCreate(SQLiteDatabase db)
	{
		try{

			db.beginTransaction();
			SQLiteInstrumentation.execSQL(db,"create table "+TABLE_NAME+
					" ("+
					"\""+KEY_ID+"\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , "+					
					"\""+KEY_DATETIME+"\" INTEGER, "+
					"\""+KEY_ALTITUDE+"\" DOUBLE, "+
					"\""+KEY_LATITUDE+"\" DOUBLE, "+
					"\""+KEY_LONGITUDE+"\" DOUBLE, "+
					"\""+KEY_ACCURACY+"\" DOUBLE, "+
					"\""+KEY_BEARING+"\" DOUBLE, "+
					"\""+KEY_SPEED+"\" DOUBLE, "+					
					"\""+KEY_UPLOADING+"\" INTEGER DEFAULT 0"+
			");");    		

			db.setTransactionSuccessful();
		}
		catch(Exception except){
			Logger.LogError(TAG, "Error onCreate");
			Logger.LogError(TAG, "Exception:"+except.getMessage());
		}
		finally{
			db.endTransaction();	
		}
	}

	/**
	 * Delegates version changes to TrackerTableMigrator, which receives the old and new schema
	 * version numbers.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

		TrackerTableMigrator migrator = new TrackerTableMigrator(db);
		migrator.doMigration(oldVersion, newVersion);

	}
	/**
	 * Inserts one fix and records it as the last location; returns the new row id, or 0 when an
	 * exception is thrown before the insert result is assigned.
	 */
	public long add(Location location)
	{
		long newID=0L;
		try
		{
			getWritableDB();
			db.beginTransaction();

			ContentValues content = new ContentValues();
			// The uploading column is not set here, so new rows take its default of 0 and count as
			// not uploading.
			content.put(KEY_DATETIME,Long.valueOf(location.getTime()));
			content.put(KEY_ALTITUDE,Double.valueOf(location.getAltitude()));
			// Bearing, accuracy and speed are Float values from Location, stored in DOUBLE
			// columns.
			content.put(KEY_BEARING,Float.valueOf(location.getBearing()));
			content.put(KEY_ACCURACY,Float.valueOf(location.getAccuracy()));
			content.put(KEY_LATITUDE,Double.valueOf(location.getLatitude()));
			content.put(KEY_LONGITUDE,Double.valueOf(location.getLongitude()));
			content.put(KEY_SPEED,Float.valueOf(location.getSpeed()));		

			if (db instanceof SQLiteDatabase) {
				newID=SQLiteInstrumentation.insert((SQLiteDatabase)db,TABLE_NAME, null, content);
			}
			else { newID=db.insert(TABLE_NAME, null, content); }
			// Runs inside this insert's transaction, but saveLastPosition catches its own errors
			// and writes through another adaptor, so a failure there does not roll back the
			// inserted row.
			saveLastPosition(location);
			db.setTransactionSuccessful();
		}
		catch(Exception except){
			Logger.LogError(TAG, "Error adding location");
			Logger.LogError(TAG, "Exception:"+except.getMessage());
		}
		finally{
			db.endTransaction();	
		}
		return newID;
	}  

	/**
	 * Sets the uploading flag of the row whose _id equals id; an id with no row updates nothing.
	 * The id and status are written straight into the SQL text.
	 */
	public void setUploadingStatus(long id, int status)
	{
		try
		{
			getWritableDB();
			db.beginTransaction();
			String qry ="UPDATE "+TABLE_NAME+" SET "+KEY_UPLOADING+"="+status+" where "+KEY_ID+"="+String.valueOf(id)+";";
			if (db instanceof SQLiteDatabase) {
				SQLiteInstrumentation.execSQL((SQLiteDatabase)db, qry);
			}
			else { db.execSQL(qry); }
			db.setTransactionSuccessful();
		}
		catch (SQLException except)
		{
			Logger.LogError(TAG, "Error setting upload flag for location");
			Logger.LogError(TAG, "Exception:"+except.getMessage());
		}
		finally
		{
			// The status is logged even if the update failed; 1 is reported as uploading and any
			// other value as not uploading.
			if (status == 1)
			{
				Logger.LogError(TAG,"location status set to Uploading.");
			}
			else 
			{
				Logger.LogError(TAG,"location status set to NOT Uploading.");
			}
			db.endTransaction();
		}


	}

	/**
	 * Copies the fix into the application-info store as strings, one key per field. This is the
	 * data all last-location getters and getLatest read.
	 */
	public void saveLastPosition(Location location)
	{
		try{
			DatabaseManager.Instance().getApplicationInfoAdaptor().set("LAST_LOCATION_DATE", String.valueOf(location.getTime()));
			DatabaseManager.Instance().getApplicationInfoAdaptor().set("LAST_LOCATION_ACCURACY", String.valueOf(location.getAccuracy()));
			DatabaseManager.Instance().getApplicationInfoAdaptor().set("LAST_LOCATION_ALTITUDE", String.valueOf(location.getAltitude()));
			DatabaseManager.Instance().getApplicationInfoAdaptor().set("LAST_LOCATION_LATITUDE", String.valueOf(location.getLatitude()));
			DatabaseManager.Instance().getApplicationInfoAdaptor().set("LAST_LOCATION_LONGITUDE", String.valueOf(location.getLongitude()));
			DatabaseManager.Instance().getApplicationInfoAdaptor().set("LAST_LOCATION_SPEED", String.valueOf(location.getSpeed()));
			Logger.LogError(TAG, "time = " + String.valueOf(location.getTime()) + 
					"\naccuracy = " + String.valueOf(location.getAccuracy()) + 
					"\naltitude = " + String.valueOf(location.getAltitude())+
					"\nlatitude = " + String.valueOf(location.getLatitude()) + 
					"\nlongitude = " + String.valueOf(location.getLongitude() + 
					"\nspeed = " + String.valueOf(location.getSpeed())));
		}
		catch(Exception except){
			Logger.LogError(TAG, "Error saving last location");
			Logger.LogError(TAG, "Exception:"+except.getMessage());
		}
	}
	public double getLastLocationLatitude()
	{
		// Default returned when the stored fix is too old or when reading or parsing fails.
		double res = 0;
		try{
			// LAST_LOCATION_ACCURACY is the key used to test whether any last location has been
			// stored; FillEmptyLastLocation goes through add and saveLastPosition, so the keys
			// exist after it returns.
			if(DatabaseManager.Instance().getApplicationInfoAdaptor().get("LAST_LOCATION_ACCURACY") == null)
			{
				FillEmptyLastLocation();
			}
			// the stored fix is only used while it is younger than 10 hours
			if((new Date().getTime() - Long.valueOf(DatabaseManager.Instance().getApplicationInfoAdaptor().get("LAST_LOCATION_DATE")))< (10*60*60*1000))
				res = Double.valueOf(DatabaseManager.Instance().getApplicationInfoAdaptor().get("LAST_LOCATION_LATITUDE"));
		}
		catch(Exception except){
			Logger.LogError(TAG, "Error getting last location Latitude");
			Logger.LogError(TAG, "Exception:"+except.getMessage());
		}
		return res;

	}
	/**
	 * Same flow as getLastLocationLatitude: fill if empty, then return the stored longitude only
	 * if the fix is under 10 hours old, otherwise 0.
	 */
	public double getLastLocationLongitude()
	{
		double res= 0;
		try{
			if(DatabaseManager.Instance().getApplicationInfoAdaptor().get("LAST_LOCATION_ACCURACY") == null)
			{
				FillEmptyLastLocation();
			}
			// 10*60*60*1000 is 36,000,000 ms. A fix taken 9 hours ago (32,400,000 ms) passes; one
			// taken 11 hours ago does not, and the default is kept.
			if((new Date().getTime() - Long.valueOf(DatabaseManager.Instance().getApplicationInfoAdaptor().get("LAST_LOCATION_DATE")))< (10*60*60*1000))
				res = Double.valueOf(DatabaseManager.Instance().getApplicationInfoAdaptor().get("LAST_LOCATION_LONGITUDE"));
		}
		catch(Exception except){
			Logger.LogError(TAG, "Error getting last location Longitude");
			Logger.LogError(TAG, "Exception:"+except.getMessage());
		}
		return res;
	}
	/**
	 * Same age check as the latitude getter; a stale, missing or unparsable fix gives 5000, the
	 * same value FillEmptyLastLocation stores.
	 */
	public double getLastLocationAccuracy()
	{
		double res= 5000;
		try
		{
			if(DatabaseManager.Instance().getApplicationInfoAdaptor().get("LAST_LOCATION_ACCURACY") == null)
			{
				FillEmptyLastLocation();
			}
			if((new Date().getTime() - Long.valueOf(DatabaseManager.Instance().getApplicationInfoAdaptor().get("LAST_LOCATION_DATE")))< (10*60*60*1000))
				res = Double.valueOf(DatabaseManager.Instance().getApplicationInfoAdaptor().get("LAST_LOCATION_ACCURACY"));

		}
		catch(Exception except){
			Logger.LogError(TAG, "Error getting last location Longitude");
			Logger.LogError(TAG, "Exception:"+except.getMessage());
		}
		return res;
	}
	/**
	 * Returns the stored fix time in epoch milliseconds as a double, or -1 when the fix is 10
	 * hours old or older or cannot be read.
	 */
	public double getLastLocationDate()
	{
		double res=-1;
		try{
			if(DatabaseManager.Instance().getApplicationInfoAdaptor().get("LAST_LOCATION_ACCURACY") == null)
			{
				FillEmptyLastLocation();
			}
			if((new Date().getTime() - Long.valueOf(DatabaseManager.Instance().getApplicationInfoAdaptor().get("LAST_LOCATION_DATE")))< (10*60*60*1000))
				res=Double.valueOf(DatabaseManager.Instance().getApplicationInfoAdaptor().get("LAST_LOCATION_DATE"));	
		}
		catch(Exception except){
			Logger.LogError(TAG, "Error getting last location Longitude");
			Logger.LogError(TAG, "Exception:"+except.getMessage());
		}
		return res;
	}
	/**
	 * Builds a placeholder fix at latitude, longitude and altitude 0 with the current time and
	 * accuracy 5000, then adds it through the tracking adaptor from DatabaseManager. This inserts
	 * a real table row, so it counts as a recent, not-uploading fix.
	 */
	private void FillEmptyLastLocation()
	{
		try
		{
			Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
			location.setLatitude(0);
			location.setLongitude(0);
			location.setAltitude(0);
			location.setTime(new Date().getTime());
			location.setAccuracy(5000);
			DatabaseManager.Instance().getTrackingAdaptor().add(location);
		}catch(Exception exp)
		{
			exp.printStackTrace();
		}
	}
	/**
	 * Returns the stored last location with no age check, unlike the single-field getters. Missing
	 * values fall back to accuracy 5000, zeros and the current time. Bearing is not stored in the
	 * key store, so it is never set here.
	 */
	public MobileTrackingLocation getLatest()
	{
		MobileTrackingLocation res= new MobileTrackingLocation();
		try
		{
			if(DatabaseManager.Instance().getApplicationInfoAdaptor().get("LAST_LOCATION_ACCURACY") == null)
			{
				FillEmptyLastLocation();
			}
			
			String Accuracy = DatabaseManager.Instance().getApplicationInfoAdaptor().get("LAST_LOCATION_ACCURACY");
			String Altitude = DatabaseManager.Instance().getApplicationInfoAdaptor().get("LAST_LOCATION_ALTITUDE");
			String Latitude = DatabaseManager.Instance().getApplicationInfoAdaptor().get("LAST_LOCATION_LATITUDE");
			String Longitude = DatabaseManager.Instance().getApplicationInfoAdaptor().get("LAST_LOCATION_LONGITUDE");
			String Date = DatabaseManager.Instance().getApplicationInfoAdaptor().get("LAST_LOCATION_DATE");
			String Speed = DatabaseManager.Instance().getApplicationInfoAdaptor().get("LAST_LOCATION_SPEED");
			
			if(Accuracy == null) Accuracy = "5000";
			if(Altitude == null) Altitude = "0";
			if(Latitude == null) Latitude = "0";
			if(Longitude == null) Longitude = "0";
			if(Speed == null) Speed = "0";
			
			// A value that does not parse throws here, and the catch returns res with only the
			// fields set before the failure.
			res.setAccuracy(Double.valueOf(Accuracy));
			res.setAltitude(Double.valueOf(Altitude));
			res.setLatitude(Double.valueOf(Latitude));
			res.setLongitude(Double.valueOf(Longitude));
			res.setSpeed(Double.valueOf(Speed));

			String Datetime = String.valueOf(new Date().getTime());
			
			if(Date == null) Date = Datetime;
			res.setDatetime(Long.valueOf(Date));
		}catch(Exception except)
		{
			Logger.LogError(TAG, "Error getting latest location");
			Logger.LogError(TAG, "Exception:"+except.getMessage());
		}
		return res;
	}
	/**
	 * Returns table rows whose datetime is within the last uploading_interval seconds, newest
	 * first.
	 */
	public ArrayList<MobileTrackingLocation> getLatestMinuteData()
	{

		SharedPreferences Settings = _context.getSharedPreferences("tracker_Settings", 0);
		// Default 60 means the window is one minute; the value is read as seconds because it is
		// passed to Calendar.SECOND.
		int uploading_interval = Settings.getInt("uploading_interval", 60);

		ArrayList<MobileTrackingLocation> res=new ArrayList<MobileTrackingLocation>();
		Cursor cur=null;
		try
		{
			getReadableDB();
			db.beginTransaction();

			Calendar cal = Calendar.getInstance();
			// Example: with the default 60 and now at T ms, the cutoff is T - 60,000, and a row
			// stamped T - 30,000 is included.
			cal.add(Calendar.SECOND, -uploading_interval);
			// datetime holds Location.getTime() in epoch milliseconds, so it is compared directly
			// with the Calendar millisecond value.
			String title=KEY_DATETIME+">="+cal.getTimeInMillis();
			Logger.LogError(TAG, "sort for time : "+String.valueOf(cal.getTimeInMillis()));


			if (db instanceof SQLiteDatabase) {
				cur=SQLiteInstrumentation.query((SQLiteDatabase)db,TABLE_NAME, new String[] {KEY_ID,KEY_DATETIME,KEY_ACCURACY,KEY_BEARING,KEY_ALTITUDE,KEY_LATITUDE,KEY_LONGITUDE,KEY_SPEED}, title, null, null,null, KEY_DATETIME+" DESC");
			}
			else { cur=db.query(TABLE_NAME, new String[] {KEY_ID,KEY_DATETIME,KEY_ACCURACY,KEY_BEARING,KEY_ALTITUDE,KEY_LATITUDE,KEY_LONGITUDE,KEY_SPEED}, title, null, null,null, KEY_DATETIME+" DESC"); }

			// An empty result leaves the cursor after last once moveToFirst runs, so the loop body
			// never executes and an empty list is returned.
			if(cur!=null)
			{
				cur.moveToFirst();

				while (cur.isAfterLast() == false)
				{
					MobileTrackingLocation row= new MobileTrackingLocation();
					row.setId(cur.getLong(cur.getColumnIndex(KEY_ID)));
					row.setAccuracy(cur.getDouble(cur.getColumnIndex(KEY_ACCURACY)));
					row.setBearing(cur.getDouble(cur.getColumnIndex(KEY_BEARING)));
					row.setAltitude(cur.getDouble(cur.getColumnIndex(KEY_ALTITUDE)));
					row.setLatitude(cur.getDouble(cur.getColumnIndex(KEY_LATITUDE)));
					row.setLongitude(cur.getDouble(cur.getColumnIndex(KEY_LONGITUDE)));
					row.setDatetime(cur.getLong(cur.getColumnIndex(KEY_DATETIME)));					
					row.setSpeed(cur.getDouble(cur.getColumnIndex(KEY_SPEED)));
					res.add(row);
					cur.moveToNext();
				}
			}
			db.setTransactionSuccessful();

		}
		catch(Exception except){
			Logger.LogError(TAG, "Error getting last minute locations");
			Logger.LogError(TAG, "Exception:"+except.getMessage());
		}
		finally{
			// The transaction is ended before the cursor is closed; both run on success and
			// failure.
			db.endTransaction();
			if (cur!=null)
				cur.close();
		}
		return res;
	}

	/**
	 * Returns every row in table order with no filter or sort, whatever its uploading flag.
	 */
	public ArrayList<MobileTrackingLocation> getAll()
	{
		ArrayList<MobileTrackingLocation> res=new ArrayList<MobileTrackingLocation>();
		Cursor cur=null;
		try
		{
			getReadableDB();
			db.beginTransaction();

			if (db instanceof SQLiteDatabase) {
				cur=SQLiteInstrumentation.query((SQLiteDatabase)db,TABLE_NAME, new String[] {KEY_ID,KEY_DATETIME,KEY_ACCURACY,KEY_BEARING,KEY_ALTITUDE,KEY_LATITUDE,KEY_LONGITUDE,KEY_SPEED}, null, null, null,null,null);
			}
			else { cur=db.query(TABLE_NAME, new String[] {KEY_ID,KEY_DATETIME,KEY_ACCURACY,KEY_BEARING,KEY_ALTITUDE,KEY_LATITUDE,KEY_LONGITUDE,KEY_SPEED}, null, null, null,null,null); }

			if(cur!=null)
			{
				cur.moveToFirst();
				while (cur.isAfterLast() == false)
				{
					MobileTrackingLocation row=new MobileTrackingLocation();
					row.setId(cur.getLong(cur.getColumnIndex(KEY_ID)));
					row.setAccuracy(cur.getDouble(cur.getColumnIndex(KEY_ACCURACY)));
					row.setBearing(cur.getDouble(cur.getColumnIndex(KEY_BEARING)));
					row.setAltitude(cur.getDouble(cur.getColumnIndex(KEY_ALTITUDE)));
					row.setLatitude(cur.getDouble(cur.getColumnIndex(KEY_LATITUDE)));
					row.setLongitude(cur.getDouble(cur.getColumnIndex(KEY_LONGITUDE)));
					row.setDatetime(cur.getLong(cur.getColumnIndex(KEY_DATETIME)));					
					row.setSpeed(cur.getDouble(cur.getColumnIndex(KEY_SPEED)));
					res.add(row);
					cur.moveToNext();
				}
			}
			db.setTransactionSuccessful();

		}
		catch(Exception except){
			Logger.LogError(TAG, "Error getting All locations");
			Logger.LogError(TAG, "Exception:"+except.getMessage());
		}
		finally{
			db.endTransaction();
			if (cur!=null)
				cur.close();
		}
		return res;
	}
	/**
	 * Returns only rows whose uploading flag is 0, which includes every row added and not yet
	 * flagged by setUploadingStatus.
	 */
	public ArrayList<MobileTrackingLocation> getAllNotUploading()
	{
		ArrayList<MobileTrackingLocation> res=new ArrayList<MobileTrackingLocation>();
		Cursor cur=null;
		try
		{
			getReadableDB();
			db.beginTransaction();

			if (db instanceof SQLiteDatabase) {
				cur=SQLiteInstrumentation.query((SQLiteDatabase)db,TABLE_NAME, new String[] {KEY_ID,KEY_DATETIME,KEY_ACCURACY,KEY_BEARING,KEY_ALTITUDE,KEY_LATITUDE,KEY_LONGITUDE,KEY_SPEED}, KEY_UPLOADING+"=0", null, null,null,null);
			}
			else { cur=db.query(TABLE_NAME, new String[] {KEY_ID,KEY_DATETIME,KEY_ACCURACY,KEY_BEARING,KEY_ALTITUDE,KEY_LATITUDE,KEY_LONGITUDE,KEY_SPEED}, KEY_UPLOADING+"=0", null, null,null,null); }
			if(cur!=null)
			{
				cur.moveToFirst();
				while (cur.isAfterLast() == false)
				{
					MobileTrackingLocation row=new MobileTrackingLocation();
					row.setId(cur.getLong(cur.getColumnIndex(KEY_ID)));
					row.setAccuracy(cur.getDouble(cur.getColumnIndex(KEY_ACCURACY)));
					row.setBearing(cur.getDouble(cur.getColumnIndex(KEY_BEARING)));
					row.setAltitude(cur.getDouble(cur.getColumnIndex(KEY_ALTITUDE)));
					row.setLatitude(cur.getDouble(cur.getColumnIndex(KEY_LATITUDE)));
					row.setLongitude(cur.getDouble(cur.getColumnIndex(KEY_LONGITUDE)));
					row.setDatetime(cur.getLong(cur.getColumnIndex(KEY_DATETIME)));					
					row.setSpeed(cur.getDouble(cur.getColumnIndex(KEY_SPEED)));
					res.add(row);
					cur.moveToNext();
				}
			}
			db.setTransactionSuccessful();

		}catch(Exception except){
			Logger.LogError(TAG, "Error getting All locations");
			Logger.LogError(TAG, "Exception:"+except.getMessage());
		}finally{
			db.endTransaction();
			if (cur!=null)
				cur.close();
		}
		Logger.LogError(TAG,"getAllNotUploading() size = "+String.valueOf(res.size()));
		return res;
	}
	/**
	 * Deletes rows older than keep_offline_interval minutes that are not flagged as uploading;
	 * rows with the flag set to 1 are kept however old they are.
	 */
	public void CleanupOldData()
	{
		int deleted =0;
		SharedPreferences Settings = _context.getSharedPreferences("tracker_Settings", 0);
		// Default 30 gives a cutoff 30 minutes before now; for example, at now T a row stamped T -
		// 31 minutes with uploading 0 is deleted, and one stamped T - 29 minutes is kept.
		int keep_offline_interval = Settings.getInt("keep_offline_interval", 30);
		Logger.LogError(TAG,"Beginning old locations cleanup...");

		try
		{
			getWritableDB();
			db.beginTransaction();	
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MINUTE, -keep_offline_interval);

			String title = KEY_DATETIME + "<" + cal.getTimeInMillis() + " AND " + KEY_UPLOADING + "= 0";
			Logger.LogError(TAG, "sort for time : "+String.valueOf(cal.getTimeInMillis()));
			if (db instanceof SQLiteDatabase) {
				deleted=SQLiteInstrumentation.delete((SQLiteDatabase)db,TABLE_NAME, title, null);
			}
			else { deleted=db.delete(TABLE_NAME, title, null); }

			// deleted holds the row count from the delete call and stays 0 if it throws; the
			// finally block logs that count either way.
			db.setTransactionSuccessful();
		}
		catch (Exception except)
		{
			Logger.LogError(TAG,"old locations cleanup failed: " + except.getMessage());
		}
		finally
		{
			Logger.LogError(TAG,"Finished old locations cleanup. Deleted rows no.: "+deleted);
			db.endTransaction();
		}

	}
	
/**
 * Removes the row with the given _id, passing the id as a bound argument; an id with no row
 * deletes nothing, and errors are only logged.
 */
public void delete(long id)
{
		try{
			getWritableDB();
			db.beginTransaction();
			String title=KEY_ID+"=?";
			if (db instanceof SQLiteDatabase) {
				SQLiteInstrumentation.delete((SQLiteDatabase)db,TABLE_NAME, title, new String[] {String.valueOf(id)});
			}
			else { db.delete(TABLE_NAME, title, new String[] {String.valueOf(id)}); }
			db.setTransactionSuccessful();
		}catch(Exception except){
			Logger.LogError(TAG,"Error deleting location ID "+String.valueOf(id));
			Logger.LogError(TAG, "Exception:"+except.getMessage());

		}finally{
			db.endTransaction();
		}
	}
}
