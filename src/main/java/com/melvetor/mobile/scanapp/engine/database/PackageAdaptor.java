/*
 * Stores scanned packages as rows of the SQLite package table and rebuilds MobilePackage objects
 * from those rows. save turns one package into one row. It blanks the picture, signature, weight,
 * dimensions or comments when the package's event asks to hide them, tags each measurement with
 * the user's preferred unit, and then hands the new row id to the package sub-events adapter. The
 * four readers share one column list and one row-to-object mapping, fall back to the older integer
 * measurement columns when the unit-tagged strings are empty, and attach sub-events to each
 * package after building it. Status setters rewrite the package or image status together with the
 * upload start time, and every operation opens its own transaction only after fetching the db
 * handle from the base adapter.
 */
package com.melvetor.mobile.scanapp.engine.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.entities.MobileEvent;
import com.melvetor.mobile.scanapp.engine.entities.MobilePackage;
import com.melvetor.mobile.scanapp.engine.entities.MobileSignature;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Event;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.CacheManager;
import com.melvetor.mobile.scanapp.engine.util.Logger;
import com.melvetor.mobile.scanapp.engine.util.Utils;
import com.melvetor.mobile.scanapp.ui.views.MeasurementsActivity;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Date;

/**
 * Every public instance method calls getReadableDB or getWritableDB before touching the inherited
 * db field and before beginning a transaction, so a new method that uses db must keep that order.
 * No method lets an exception reach the caller: failures are logged or printed, and a neutral
 * value (0, an empty or partial list, or an empty package) is returned instead.
 */
public class PackageAdaptor extends BaseTableAdapter {

    /**
     * Every query, insert, update and delete builds its SQL from these constants, so each KEY_
     * value must match a quoted column name in the create statement in onCreate. Renaming one
     * constant without the matching column makes getColumnIndex return -1 for it in the readers.
     */
    public static final String TABLE_NAME="package";
    public static final String KEY_ID="_id";
    public static final String KEY_NUMBERS="numbers";	
    public static final String KEY_IMAGE="image";		
    public static final String KEY_IMAGE_SIZE="image_size";	
    public static final String KEY_EVENT="event";	
    public static final String KEY_EVENT_CODE="event_code";	
    public static final String KEY_EPI_NUMBER="epi_number";	
    public static final String KEY_SIGNATURE="signature";
    public static final String KEY_SIGNATURE_NAME="signature_name";
    public static final String KEY_WEIGHT="weight";	
    public static final String KEY_HEIGHT="height";	
    public static final String KEY_WIDTH="width";	
    public static final String KEY_LENGTH="length";	
    public static final String KEY_COMMENTS="comments";
    /**
     * Holds the package date as epoch milliseconds from Date.getTime in save. The readers turn it
     * back into a Date with new Date(long).
     */
    public static final String KEY_DATE="package_date";		
    public static final String KEY_LATITUDE="latitude";	
    public static final String KEY_LONGITUDE="longitude";	
    public static final String KEY_SCANTIME="scan_time";	
    /**
     * save writes 0 here on every insert, and the create statement also makes the column NOT NULL
     * with a default of 0. The readers select it but never copy it onto the package.
     */
    public static final String KEY_UPLOADING="uploading";
    public static final String KEY_IMAGESTATUS="image_status";
    public static final String KEY_PACKAGESTATUS="package_status";
    /**
     * save never writes this column. Only setDBPackageStatus and setDBImageStatus change it,
     * stamping the current time in milliseconds for status 0 and resetting it to 0 for status 1.
     */
    public static final String KEY_TIME_STARTED_UPLOADING="time_started_uploading";
    /**
     * Receives a fresh random UUID on each save that keeps a non-empty image, and an empty string
     * otherwise.
     */
    public static final String KEY_IMAGE_TOKENS="image_tokens";
    public static final String KEY_LOCATION_ACCURACY="location_accuracy";	
    public static final String KEY_LOCATION_DATE="location_date";	
    public static final String KEY_LOCATION_DIRECTION="location_direction";	
    public static final String KEY_LOCATION_SPEED="location_speed";	
    /**
     * The four _STRING columns hold "value;unit" text such as "500;g" or "30;cm", or "0" when the
     * event hides the field. The readers prefer them and fall back to the integer weight, height,
     * width and length columns only when they are null or empty. save never writes the integer
     * columns.
     */
    public static final String KEY_WEIGHT_STRING = "weight_string";
    public static final String KEY_HEIGHT_STRING = "height_string";
    public static final String KEY_WIDTH_STRING = "width_string";
    public static final String KEY_LENGTH_STRING = "length_string";

    public static final String KEY_AGENT_ID = "agent_id";
    public static final String KEY_CURRENT_OPERATOR_ID = "current_operator_id";
    public static final String KEY_ACTION_CENTER_ID = "action_center_id";

    public static final String KEY_CONTAINER_ID = "container_id";
    /**
     * The column is spelled with an upper-case suffix. SQLite matches column names without regard
     * to case, and this constant is the only spelling the code uses.
     */
    public static final String KEY_CONTAINER_TAG = "container_TAG";
    public static final String KEY_CONTAINER_TEMPLATE_TAG = "container_template_tag";

    /**
     * Tag passed to Logger so that errors from this adaptor can be told apart in the log.
     */
    private static final String TAG="PackageAdaptor";
    /**
     * The field is static, so all instances share it, and each constructor overwrites it. save
     * reads the measurement-unit preferences through whichever context was passed to the most
     * recently constructed adaptor.
     */
    private static Context _context=null;

    /**
     * The context goes to the base adapter, which supplies the db handle, and is also kept in the
     * static field for preference lookups in save.
     */
    public PackageAdaptor(Context context) {
        super(context);
        _context=context;
    }

    /**
     * Creates the package table inside a transaction. If the statement throws, the error is logged
     * and setTransactionSuccessful is skipped. endTransaction then rolls the work back, so the
     * table is not created and the caller gets no exception.
     */
    public static void onCreate(SQLiteDatabase db) {
        try
        {
            db.beginTransaction();
            // Column order here does not matter to the rest of the class, because every reader
            // finds columns by name with getColumnIndex. The _id key is AUTOINCREMENT, so ids
            // start at 1 and are not reused, which is why the readers' "_id>0" filter matches
            // every row.
            final String create_statement = "create table package ("  +
                    "\"_id\" INTEGER PRIMARY KEY  AUTOINCREMENT "  +
                    " NOT NULL "  +
                    " UNIQUE , " +
                    "\"numbers\" TEXT, " +
                    "\"image\" TEXT, " +
                    "\"event\" INTEGER, " +
                    "\"signature\" BLOB, " +
                    "\"signature_name\" TEXT, " +
                    "\"weight\" INTEGER, " +
                    "\"height\" INTEGER, " +
                    "\"width\" INTEGER, " +
                    "\"length\" INTEGER, " +
                    "\"comments\" TEXT, " +
                    "\"package_date\" INTEGER, " +
                    "\"latitude\" DOUBLE, " +
                    "\"longitude\" DOUBLE, " +
                    "\"image_size\" INTEGER, " +
                    "\"scan_time\" TEXT, " +
                    "\"uploading\" INTEGER NOT NULL DEFAULT 0, " +
                    "\"image_status\" INTEGER, " +
                    "\"package_status\" INTEGER, " +
                    "\"image_tokens\" TEXT, " +
                    "\"location_accuracy\" DOUBLE, " + 
                    "\"location_date\" DOUBLE, " + 
                    "\"location_direction\" DOUBLE, " +
                    "\"location_speed\" DOUBLE, " +
                    "\"time_started_uploading\" LONG, " +
                    "\"event_code\" INTEGER, " +
                    "\"epi_number\" TEXT, " +
                    "\"weight_string\" TEXT, " +
                    "\"height_string\" TEXT, " +
                    "\"width_string\" TEXT, " +
                    "\"length_string\" TEXT, " +
                    "\"agent_id\" INTEGER, " +
                    "\"current_operator_id\" INTEGER, " +
                    "\"action_center_id\" INTEGER, " +
                    "\"container_id\" TEXT, " +
                    "\"container_TAG\" TEXT, " +
                    "\"container_template_tag\" TEXT" +
                    ");";
            // This routing pattern repeats in every method. When db is an SQLiteDatabase the
            // statement goes through the SQLiteInstrumentation monitoring wrapper; otherwise it is
            // sent to db directly.
            if (false == db instanceof SQLiteDatabase) {
                db.execSQL(create_statement);
            } else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase)db, create_statement);
            }
            // Only this mark makes endTransaction commit. Any exception thrown before it leaves
            // the transaction unmarked.
            db.setTransactionSuccessful();
        } 
        catch(Exception e)
        { 
            Logger.LogError(TAG, "Error onCreate");
            Logger.LogError(TAG, "Exception:"+e.getMessage());
        }
        finally 
        {
            // Runs on both the success path and the failure path; without the success mark it
            // rolls back.
            db.endTransaction();
        } 
    }


    /**
     * Called when the database version changes. All schema steps between the two version numbers
     * belong to PackageTableMigrator, which is built on the same database handle.
     */
    public static void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion)
    {
        // A migrator is created for each upgrade, so it keeps no state between calls.
        new PackageTableMigrator(_db).doMigration(oldVersion, newVersion);
    }


    /**
     * Loads the sub-events stored under the package's id from the shared DatabaseManager instance
     * and sets them on the package. A failure is printed and swallowed, so the reader keeps the
     * package without sub-events instead of aborting the whole read.
     */
    private void addSubEvents(MobilePackage mobileP) {
        try {
            mobileP.set_selectedSubEvents(DatabaseManager.Instance().getPackageSubEventsAdapter().get_All(mobileP.get_id()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes the sub-event rows stored under the package's id. Errors are printed and swallowed,
     * so delete still commits the package row removal when this step fails.
     */
    private void deleteSubEvents(MobilePackage mobileP) {
        try {
            DatabaseManager.Instance().getPackageSubEventsAdapter().delete(mobileP.get_id());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears every sub-event row through the same shared adapter, printing and swallowing any
     * error.
     */
    private void deleteAllSubEvents() {
        try {
            DatabaseManager.Instance().getPackageSubEventsAdapter().deleteAll();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Inserts one row for the package and returns the new row id. If SQLite reports a failed
     * insert, the result is -1, and it stays 0 when an exception is thrown before the insert
     * returns. The hide flags of the event looked up for this package decide which fields are
     * stored and which are blanked.
     */
    public long save(MobilePackage mobilePackage)
    {
        // Stays 0 unless the insert call returns, so callers can treat 0 or -1 as "not saved".
        long nRet=0;
        // Guards endTransaction in the finally block. The barcode suffix, preference, event lookup
        // and getWritableDB steps can throw before any transaction is open, and ending a
        // transaction that was never begun would itself throw.
        boolean inTransaction=false;
        try{
            // The suffixed numbers are written back onto the caller's package object before
            // anything else. The caller's package therefore carries the suffix even when the
            // insert later fails.
            mobilePackage.set_jsonPackageNumbers(AcUtils.addBarcodeSuffixToPackage(mobilePackage.get_jsonPackageNumbers()));

            // The unit preferences come from this private preferences file. When a unit key is
            // missing, the defaults below give "g" for weight and "cm" for lengths.
            final SharedPreferences mPrefs = _context.getSharedPreferences("preferred_measurement_units", Context.MODE_PRIVATE);
            // The event's hide flags drive the blanking below. If this lookup yields null, the
            // first flag check throws, the error is logged, no row is written and 0 is returned.
            Event event = AcUtils.getNewEventByOldEventId(mobilePackage);

            getWritableDB();
            // Everything from here to the commit runs in one write transaction, so the package row
            // and its sub-events are committed together.
            db.beginTransaction();
            inTransaction=true;
            // Column values are collected here and inserted in one call. Columns left out get
            // their table defaults, which for uploading is 0.
            ContentValues initialValues=new ContentValues();
            initialValues.put(KEY_NUMBERS, mobilePackage.get_jsonPackageNumbers());

            // If hidePicture is set to true, we should not save picture for this event in the database
            if (!event.is_hidePicture()) {
                initialValues.put(KEY_IMAGE, mobilePackage.get_image());
            } else {
                // A hidden picture is stored as an empty string, and this also forces image_tokens
                // to an empty string further down.
                initialValues.put(KEY_IMAGE, "");
            }


            // The image size and the event code are written whatever the hide flags say.
            initialValues.put(KEY_IMAGE_SIZE, mobilePackage.get_imageSize());
            // Stores the event's code. The readers pass it, together with the epi number, to
            // CacheManager.getEvent to rebuild the event.
            initialValues.put(KEY_EVENT, mobilePackage.get_event().get_code());
            
            // If hideSignature is set to true, we should not save the signature for this event in the database
            if (!event.is_hideSignature()) {
                // Both the signature image bytes and the signer's name come from the package's
                // signature object.
                initialValues.put(KEY_SIGNATURE, mobilePackage.get_signature().get_image());
                initialValues.put(KEY_SIGNATURE_NAME, mobilePackage.get_signature().get_name());
            } else {
                // A hidden signature is stored as a zero-length blob and an empty name. The
                // readers still build a MobileSignature from these empty values instead of getting
                // null.
                initialValues.put(KEY_SIGNATURE, new byte[0]);
                initialValues.put(KEY_SIGNATURE_NAME, "");
            }

            // If hideWeight is set to true, we should not save weight for this event in the database
            if (!event.is_hideWeight()) {
                // The weight is followed by a semicolon and the preferred weight unit. A weight of
                // 500 with "kg" chosen gives "500;kg", and with no preference set it gives
                // "500;g".
                initialValues.put(KEY_WEIGHT_STRING, mobilePackage.get_weight() + ";" + mPrefs.getString("settings_weight_unit", "g"));
            } else {
                // A hidden weight is stored as a bare "0" with no unit. Because this is not empty,
                // the readers keep "0" and never fall back to the integer weight column.
                initialValues.put(KEY_WEIGHT_STRING, "0");
            }

            // If hideDimension is set to true, we should not save dimensions for this event in the database
            if (!event.is_hideDimensions()) {
                // Each dimension carries its own unit suffix, all from the same length preference.
                // A height of 30 with no preference set gives "30;cm".
                initialValues.put(KEY_HEIGHT_STRING, mobilePackage.get_height() + ";" + mPrefs.getString("settings_length_unit", "cm"));
                // Width and length use the same length-unit preference as height, so all three
                // dimensions of one package always share a unit.
                initialValues.put(KEY_WIDTH_STRING, mobilePackage.get_width() + ";" + mPrefs.getString("settings_length_unit", "cm"));
                initialValues.put(KEY_LENGTH_STRING, mobilePackage.get_length() + ";" + mPrefs.getString("settings_length_unit", "cm"));
            } else {
                // Hidden dimensions are stored as bare "0" strings. Like the hidden weight, they
                // stop the readers from falling back to the legacy integer columns.
                initialValues.put(KEY_HEIGHT_STRING, "0");
                initialValues.put(KEY_WIDTH_STRING, "0");
                initialValues.put(KEY_LENGTH_STRING, "0");
            }

            // If hideComment is set to true, we should not save comments for this event in the database
            if (!event.is_hideComment()) {
                // Comments are stored as given. When the event hides comments, an empty string is
                // stored instead.
                initialValues.put(KEY_COMMENTS, mobilePackage.get_comments());
            } else {
                initialValues.put(KEY_COMMENTS, "");
            }
            
            // The date is stored as milliseconds since the epoch. The readers rebuild the Date
            // with new Date(long), so the value round-trips exactly.
            initialValues.put(KEY_DATE, mobilePackage.get_date().getTime());
            initialValues.put(KEY_LATITUDE,mobilePackage.get_latitude());
            initialValues.put(KEY_LONGITUDE,mobilePackage.get_longitude());
            // Scan times are stored as the JSON text from get_scanTimeJSON. The readers hand that
            // text back unchanged to set_scanTimes.
            initialValues.put(KEY_SCANTIME, mobilePackage.get_scanTimeJSON());

            // Every newly saved row starts out not uploading.
            initialValues.put(KEY_UPLOADING,0);

            initialValues.put(KEY_LOCATION_ACCURACY, mobilePackage.get_locationAccuracy());
            initialValues.put(KEY_LOCATION_DATE, mobilePackage.get_locationDate());
            initialValues.put(KEY_LOCATION_DIRECTION, mobilePackage.get_locationDirection());
            initialValues.put(KEY_LOCATION_SPEED, mobilePackage.get_locationSpeed());

            // The image and package statuses are taken from the package as they stand. Later
            // changes go through setDBImageStatus and setDBPackageStatus, not through save.
            initialValues.put(KEY_IMAGESTATUS, mobilePackage.get_imageStatus());

            // A new token is generated only when the picture is kept and the image is neither null
            // nor empty. A shown event with image "abc" gets a random UUID, while a shown event
            // with an empty image, or any hidden-picture event, gets "".
            if (!event.is_hidePicture()) {
                if (mobilePackage.get_image() != null && !mobilePackage.get_image().equals("")) {
                    initialValues.put(KEY_IMAGE_TOKENS, Utils.generateUUID());
                } else {
                    initialValues.put(KEY_IMAGE_TOKENS, "");
                }
            } else {
                initialValues.put(KEY_IMAGE_TOKENS, "");
            }
            initialValues.put(KEY_PACKAGESTATUS, mobilePackage.get_packageStatus());

            // The package's own event code wins when it is positive, and otherwise the event's
            // code is used. For example, an event_code of 0 with an event whose code is 12 stores
            // 12, while an event_code of 5 stores 5 whatever the event says.
            initialValues.put(KEY_EVENT_CODE, mobilePackage.get_event_code() > 0 ? mobilePackage.get_event_code() : mobilePackage.get_event().get_code());
            // The epi number stored here is read back first by the readers, which pass it to the
            // event cache when it is non-empty.
            initialValues.put(KEY_EPI_NUMBER, mobilePackage.get_event().get_epiNumber());
            
            // The casts select the Long overload of ContentValues.put. The readers read these ids
            // back with getInt.
            initialValues.put(KEY_AGENT_ID, (long) mobilePackage.get_agentId());
            initialValues.put(KEY_CURRENT_OPERATOR_ID, (long) mobilePackage.get_currentOperatorId());
            initialValues.put(KEY_ACTION_CENTER_ID, (long) mobilePackage.get_actionCenterId());

            // The container id, tag and template tag are stored as text and read back with
            // getString unchanged.
            initialValues.put(KEY_CONTAINER_ID, mobilePackage.get_containerId());
            initialValues.put(KEY_CONTAINER_TAG, mobilePackage.get_containerTag());
            initialValues.put(KEY_CONTAINER_TEMPLATE_TAG, mobilePackage.get_containerTemplateTag());

            // Same routing as in onCreate. Both paths return the new row id, or -1 when SQLite
            // rejects the row.
            if (false == db instanceof SQLiteDatabase) {
                nRet=db.insert(TABLE_NAME, null, initialValues);
            } else {
                nRet= SQLiteInstrumentation.insert((SQLiteDatabase)db,TABLE_NAME, null, initialValues);
            }

            // The new row id is handed to the sub-events adapter before the commit. If this call
            // throws, setTransactionSuccessful is skipped and endTransaction rolls back the
            // package row as well.
            DatabaseManager.Instance().getPackageSubEventsAdapter().save(nRet);

            // Reached only when both the insert and the sub-event save finish without throwing.
            db.setTransactionSuccessful();
        } 
        catch(Exception e)
        { 
            // The error is only logged; the caller learns of the failure from the returned id
            // alone.
            Logger.LogError(TAG, "Error saving mobile package");
            Logger.LogError(TAG, "Exception:"+e.getMessage());
        }
        finally {
            // Only a transaction this call actually began is ended here. That covers failures
            // after beginTransaction and also the normal success path.
            if (inTransaction)
                db.endTransaction();
        }
        // Returns the row id, -1, or 0, as described at the method head.
        return nRet;
    }



    /**
     * Counts the rows whose package_status equals the given value. It runs the full-column query,
     * takes the cursor's row count, and returns 0 when the query fails or yields no cursor.
     */
    public long getCount(int status)
    {
        // The status is placed directly into the SQL. For example, status 2 gives "(_id>0) AND
        // (package_status=2)".
        String where="("+KEY_ID+">0)"+ " AND "+"("+KEY_PACKAGESTATUS+"="+Integer.toString(status)+")";
        long count=0;
        Cursor cursor=null;
        try
        {
            getReadableDB();
            db.beginTransaction();
            // The same column list appears in every reader. It must name every column the mapping
            // code looks up, because getColumnIndex returns -1 for a column that was not selected.
            String[] totalColumns={KEY_ID,KEY_NUMBERS,KEY_IMAGE,KEY_IMAGE_SIZE,KEY_EVENT,KEY_SIGNATURE,KEY_SIGNATURE_NAME,KEY_WEIGHT,KEY_HEIGHT,KEY_WIDTH,KEY_LENGTH,KEY_COMMENTS,KEY_DATE,KEY_LATITUDE,KEY_LONGITUDE,KEY_SCANTIME,KEY_UPLOADING,KEY_IMAGESTATUS,KEY_PACKAGESTATUS, KEY_TIME_STARTED_UPLOADING,KEY_IMAGE_TOKENS,KEY_LOCATION_ACCURACY,KEY_LOCATION_DATE,KEY_LOCATION_DIRECTION,KEY_LOCATION_SPEED, KEY_EVENT_CODE, KEY_EPI_NUMBER, KEY_WEIGHT_STRING, KEY_HEIGHT_STRING, KEY_WIDTH_STRING, KEY_LENGTH_STRING, KEY_AGENT_ID, KEY_CURRENT_OPERATOR_ID, KEY_ACTION_CENTER_ID, KEY_CONTAINER_ID, KEY_CONTAINER_TAG, KEY_CONTAINER_TEMPLATE_TAG };
            if (false == db instanceof SQLiteDatabase) {
                cursor=db.query(TABLE_NAME, totalColumns, where, null, null,null,null);
            } else {
                cursor= SQLiteInstrumentation.query((SQLiteDatabase)db, TABLE_NAME, totalColumns, where, null, null,null,null);
            }

            // A null cursor leaves the count at 0.
            if(cursor!=null)
                count=cursor.getCount();

            // Nothing is written, so committing here only closes the transaction that was begun
            // above.
            db.setTransactionSuccessful();
        } 
        catch(Exception e)
        {
            Logger.LogError(TAG, "Error getting count ");
            Logger.LogError(TAG, "Exception:"+e.getMessage());
        }
        finally 
        {
            // The cursor is closed before the transaction ends, on both the success path and the
            // failure path.
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }
        return count;
    }

    /**
     * Counts every row, whatever its status. The "_id>0" filter matches all AUTOINCREMENT ids,
     * which start at 1.
     */
    public long getCount()
    {
        String where="("+KEY_ID+">0)";
        long count=0;
        Cursor cursor=null;
        try
        {
            getReadableDB();
            db.beginTransaction();
            String[] totalColumns={KEY_ID,KEY_NUMBERS,KEY_IMAGE,KEY_IMAGE_SIZE,KEY_EVENT,KEY_SIGNATURE,KEY_SIGNATURE_NAME,KEY_WEIGHT,KEY_HEIGHT,KEY_WIDTH,KEY_LENGTH,KEY_COMMENTS,KEY_DATE,KEY_LATITUDE,KEY_LONGITUDE,KEY_SCANTIME,KEY_UPLOADING,KEY_IMAGESTATUS,KEY_PACKAGESTATUS, KEY_TIME_STARTED_UPLOADING,KEY_IMAGE_TOKENS,KEY_LOCATION_ACCURACY,KEY_LOCATION_DATE,KEY_LOCATION_DIRECTION,KEY_LOCATION_SPEED, KEY_EVENT_CODE, KEY_EPI_NUMBER, KEY_WEIGHT_STRING, KEY_HEIGHT_STRING, KEY_WIDTH_STRING, KEY_LENGTH_STRING, KEY_AGENT_ID, KEY_CURRENT_OPERATOR_ID, KEY_ACTION_CENTER_ID, KEY_CONTAINER_ID, KEY_CONTAINER_TAG, KEY_CONTAINER_TEMPLATE_TAG };
            if (false == db instanceof SQLiteDatabase) {
                cursor=db.query(TABLE_NAME, totalColumns, where, null, null,null,null);
            } else {
                cursor= SQLiteInstrumentation.query((SQLiteDatabase) db, TABLE_NAME, totalColumns, where, null, null,null,null);
            }

            if(cursor!=null)
                count=cursor.getCount();

            db.setTransactionSuccessful();
        } 
        catch(Exception e)
        {
            Logger.LogError(TAG, "Error getting count ");
            Logger.LogError(TAG, "Exception:"+e.getMessage());
        }
        finally 
        {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }
        return count;
    }


    /**
     * Returns every package with the given package_status, each with its event, measurements and
     * sub-events filled in. The list is empty when no row matches. If a row fails midway, the
     * packages built before the failure are still returned.
     */
    public ArrayList<MobilePackage> getAll(int status)
    {
        ArrayList<MobilePackage> result=new ArrayList<>();
        // For example, status 1 gives "(_id>0) AND (package_status=1)". Rows come back in whatever
        // order SQLite scans them, because no ordering is passed.
        String where="("+KEY_ID+">0)" + " AND "+"("+KEY_PACKAGESTATUS+"="+Integer.toString(status)+")";
        Cursor c =null;
        try
        {
            getReadableDB();
            db.beginTransaction();
            String[] totalColumns={KEY_ID,KEY_NUMBERS,KEY_IMAGE,KEY_IMAGE_SIZE,KEY_EVENT,KEY_SIGNATURE,KEY_SIGNATURE_NAME,KEY_WEIGHT,KEY_HEIGHT,KEY_WIDTH,KEY_LENGTH,KEY_COMMENTS,KEY_DATE,KEY_LATITUDE,KEY_LONGITUDE,KEY_SCANTIME,KEY_UPLOADING,KEY_IMAGESTATUS,KEY_PACKAGESTATUS, KEY_TIME_STARTED_UPLOADING,KEY_IMAGE_TOKENS,KEY_LOCATION_ACCURACY,KEY_LOCATION_DATE,KEY_LOCATION_DIRECTION,KEY_LOCATION_SPEED, KEY_EVENT_CODE, KEY_EPI_NUMBER, KEY_WEIGHT_STRING, KEY_HEIGHT_STRING, KEY_WIDTH_STRING, KEY_LENGTH_STRING, KEY_AGENT_ID, KEY_CURRENT_OPERATOR_ID, KEY_ACTION_CENTER_ID, KEY_CONTAINER_ID, KEY_CONTAINER_TAG, KEY_CONTAINER_TEMPLATE_TAG };
            if (false == db instanceof SQLiteDatabase) {
                c=db.query(TABLE_NAME, totalColumns, where, null, null,null,null);
            } else {
                c=SQLiteInstrumentation.query((SQLiteDatabase)db,TABLE_NAME, totalColumns, where, null, null,null,null);
            }

            // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never runs
            // and the list stays empty.
            if (c != null) {
                c.moveToFirst();
                while (c.isAfterLast() == false)  {
                    MobilePackage mobilePackage=new MobilePackage();
                    // The id is read back as an int even though save returns it as a long.
                    mobilePackage.set_id(c.getInt(c.getColumnIndex(KEY_ID)));
                    mobilePackage.set_jsonPackageNumbers(c.getString(c.getColumnIndex(KEY_NUMBERS)));
                    // Both forms are kept on the package: the stored JSON text, and the plain
                    // numbers string derived from it by getNumbersStringFromJSON.
                    mobilePackage.setNumbers(mobilePackage.getNumbersStringFromJSON(mobilePackage.get_jsonPackageNumbers()));
                    mobilePackage.set_image(c.getString(c.getColumnIndex(KEY_IMAGE)));
                    mobilePackage.set_imageSize(c.getInt(c.getColumnIndex(KEY_IMAGE_SIZE)));

                    // The epi number is read early because the event lookup needs it. It is also
                    // copied onto the package at the end of the row.
                    String epiNumber = c.getString(c.getColumnIndex(KEY_EPI_NUMBER));
                    MobileEvent mobileEvent = null;
                    try {
                        // An empty epi number is passed as null. If the cache lookup throws, the
                        // error is logged, the package gets a null event, and the row is still
                        // added.
                        mobileEvent = CacheManager.getEvent(c.getInt(c.getColumnIndex(KEY_EVENT)), (epiNumber == null) || epiNumber.equals("") ? null : epiNumber);
                    } catch(Exception ex) {
                    	Logger.LogError(TAG, ex);
                    }
                    // The event may be null here, either from a failed lookup or from the cache
                    // returning nothing.
                    mobilePackage.set_event(mobileEvent);

                    // Hidden signatures come back as a MobileSignature with an empty name and a
                    // zero-length image, because that is what save stored for them.
                    mobilePackage.set_signature(new MobileSignature(c.getString(c.getColumnIndex(KEY_SIGNATURE_NAME)), c.getBlob(c.getColumnIndex(KEY_SIGNATURE))));
                    
                    // The string column wins whenever it is non-empty, and that includes the bare
                    // "0" written for a hidden weight. Only rows whose weight_string is null or
                    // empty, such as rows written before the column existed, reach the fallback.
                    String weight = c.getString(c.getColumnIndex(KEY_WEIGHT_STRING)); 
                    if ((weight == null) || weight.equals("")) {
                    	// The legacy integer weight is turned into text and passed to convertUnit
                    	// with "g" as both the source unit and the target unit.
                    	weight = MeasurementsActivity.convertUnit(String.valueOf(c.getInt(c.getColumnIndex(KEY_WEIGHT))), "g", "g");
                    }
                    mobilePackage.set_weight(weight);

                    String height = c.getString(c.getColumnIndex(KEY_HEIGHT_STRING));
                    if ((height == null) || height.equals("")) {
                    	// Rows that save wrote always have non-empty dimension strings, so this
                    	// fallback is reached only when height_string is null or empty.
                    	height = MeasurementsActivity.convertUnit(String.valueOf(c.getInt(c.getColumnIndex(KEY_HEIGHT))), "cm", "mm");
                    }
                    mobilePackage.set_height(height);

                    String width = c.getString(c.getColumnIndex(KEY_WIDTH_STRING));
                    if ((width == null) || width.equals("")) {
                    	width = MeasurementsActivity.convertUnit(String.valueOf(c.getInt(c.getColumnIndex(KEY_WIDTH))), "cm", "mm");
                    }
                    mobilePackage.set_width(width);

                    String length = c.getString(c.getColumnIndex(KEY_LENGTH_STRING));
                    if ((length == null) || length.equals("")) {
                    	length = MeasurementsActivity.convertUnit(String.valueOf(c.getInt(c.getColumnIndex(KEY_LENGTH))), "cm", "mm");
                    }
                    mobilePackage.set_length(length);

                    mobilePackage.set_comments(c.getString(c.getColumnIndex(KEY_COMMENTS)));
                    // The millisecond value written by save becomes the same Date again.
                    mobilePackage.set_date(new Date(c.getLong(c.getColumnIndex(KEY_DATE))));
                    mobilePackage.set_latitude(c.getDouble(c.getColumnIndex(KEY_LATITUDE)));
                    mobilePackage.set_longitude(c.getDouble(c.getColumnIndex(KEY_LONGITUDE)));

                    mobilePackage.set_scanTimes(c.getString(c.getColumnIndex(KEY_SCANTIME)));

                    mobilePackage.set_imageStatus(c.getInt(c.getColumnIndex(KEY_IMAGESTATUS)));
                    mobilePackage.set_packageStatus(c.getInt(c.getColumnIndex(KEY_PACKAGESTATUS)));
                    // This value is written only by the two status setters. It is read back as a
                    // long.
                    mobilePackage.set_timeStartedUploading(c.getLong(c.getColumnIndex(KEY_TIME_STARTED_UPLOADING)));
                    mobilePackage.set_imageTokens(c.getString(c.getColumnIndex(KEY_IMAGE_TOKENS)));

                    mobilePackage.set_locationAccuracy(c.getDouble(c.getColumnIndex(KEY_LOCATION_ACCURACY)));	
                    mobilePackage.set_locationDate(c.getDouble(c.getColumnIndex(KEY_LOCATION_DATE)));	
                    // Direction and speed are stored in DOUBLE columns but read with getFloat, so
                    // their setters receive float values.
                    mobilePackage.set_locationDirection(c.getFloat(c.getColumnIndex(KEY_LOCATION_DIRECTION)));	
                    mobilePackage.set_locationSpeed(c.getFloat(c.getColumnIndex(KEY_LOCATION_SPEED)));	

                    mobilePackage.set_event_code(c.getInt(c.getColumnIndex(KEY_EVENT_CODE)));

                    mobilePackage.set_agentId(c.getInt(c.getColumnIndex(KEY_AGENT_ID)));
                    mobilePackage.set_currentOperatorId(c.getInt(c.getColumnIndex(KEY_CURRENT_OPERATOR_ID)));
                    mobilePackage.set_actionCenterId(c.getInt(c.getColumnIndex(KEY_ACTION_CENTER_ID)));

                    mobilePackage.set_containerId(c.getString(c.getColumnIndex(KEY_CONTAINER_ID)));
                    mobilePackage.set_containerTag(c.getString(c.getColumnIndex(KEY_CONTAINER_TAG)));
                    mobilePackage.set_containerTemplateTag(c.getString(c.getColumnIndex(KEY_CONTAINER_TEMPLATE_TAG)));

                    // The epi number read at the top of the row is set on the package itself as
                    // well as being used for the event lookup.
                    mobilePackage.set_epiNumber(epiNumber);

                    // The package joins the list before its sub-events are attached. The list
                    // holds the same object, so the sub-events are visible through the list.
                    result.add(mobilePackage);

                    // This runs one sub-event query per package while this read transaction is
                    // still open.
                    addSubEvents(mobilePackage);

                    c.moveToNext();
                }
            }
            // Nothing is written by this method, so the commit only closes the read transaction.
            db.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            // On failure the list built so far is returned, so callers may get fewer packages than
            // match the filter.
            Logger.LogError(TAG, "Error getting all mobile packages");
            Logger.LogError(TAG, "Exception:"+e.getMessage());
        }
        finally {
            if (c != null) {
                c.close();
            }
            db.endTransaction();
        }
        // The list is never null; it may be empty or hold only the rows read before a failure.
        return result;
    }

    /**
     * Loads the package whose _id equals the given id. The method never returns null: when no row
     * matches or the query fails, the caller gets a newly constructed MobilePackage whose fields
     * were never set from a row.
     */
    public MobilePackage get(long id)
    {
        // Created up front so that every path, including the failure path, returns an object.
        MobilePackage MobilePackage=new MobilePackage();;       	
        Cursor c =null;
        try
        {
            getReadableDB();
            db.beginTransaction();
            // For example, an id of 42 gives the filter "_id=42". Because _id is the unique
            // primary key, at most one row can match.
            String where=KEY_ID+"="+String.valueOf(id);
            String[] totalColumns={KEY_ID,KEY_NUMBERS,KEY_IMAGE,KEY_IMAGE_SIZE,KEY_EVENT,KEY_SIGNATURE,KEY_SIGNATURE_NAME,KEY_WEIGHT,KEY_HEIGHT,KEY_WIDTH,KEY_LENGTH,KEY_COMMENTS,KEY_DATE,KEY_LATITUDE,KEY_LONGITUDE,KEY_SCANTIME,KEY_UPLOADING,KEY_IMAGESTATUS,KEY_PACKAGESTATUS, KEY_TIME_STARTED_UPLOADING,KEY_IMAGE_TOKENS, KEY_LOCATION_ACCURACY,KEY_LOCATION_DATE,KEY_LOCATION_DIRECTION,KEY_LOCATION_SPEED, KEY_EVENT_CODE, KEY_EPI_NUMBER, KEY_WEIGHT_STRING, KEY_HEIGHT_STRING, KEY_WIDTH_STRING, KEY_LENGTH_STRING, KEY_AGENT_ID, KEY_CURRENT_OPERATOR_ID, KEY_ACTION_CENTER_ID, KEY_CONTAINER_ID, KEY_CONTAINER_TAG, KEY_CONTAINER_TEMPLATE_TAG };

            if (false == db instanceof SQLiteDatabase) {
                c=db.query(TABLE_NAME, totalColumns, where, null, null,null,null);
            } else {
                c=SQLiteInstrumentation.query((SQLiteDatabase)db,TABLE_NAME, totalColumns, where, null, null,null,null);
            }

            if(c !=null)
            {
                c.moveToFirst();
                // A single if, not a loop, because at most one row can match. The mapping below
                // matches the one in getAll.
                if (c.isAfterLast() == false)  {
                    MobilePackage.set_id(c.getInt(c.getColumnIndex(KEY_ID)));
                    MobilePackage.set_jsonPackageNumbers(c.getString(c.getColumnIndex(KEY_NUMBERS)));
                    MobilePackage.setNumbers(MobilePackage.getNumbersStringFromJSON(MobilePackage.get_jsonPackageNumbers()));
                    MobilePackage.set_image(c.getString(c.getColumnIndex(KEY_IMAGE)));
                    MobilePackage.set_imageSize(c.getInt(c.getColumnIndex(KEY_IMAGE_SIZE)));

                    String epiNumber = c.getString(c.getColumnIndex(KEY_EPI_NUMBER));
                    MobileEvent mobileEvent = null;
                    try {
                        mobileEvent = CacheManager.getEvent(c.getInt(c.getColumnIndex(KEY_EVENT)), (epiNumber == null) || epiNumber.equals("") ? null : epiNumber);
                    } catch(Exception ex) {
                    	Logger.LogError(TAG, ex);	
                    }
                    MobilePackage.set_event(mobileEvent);

                    MobilePackage.set_signature(new MobileSignature(c.getString(c.getColumnIndex(KEY_SIGNATURE_NAME)), c.getBlob(c.getColumnIndex(KEY_SIGNATURE))));
                    
                    String weight = c.getString(c.getColumnIndex(KEY_WEIGHT_STRING)); 
                    if ((weight == null) || weight.equals("")) {
                    	weight = MeasurementsActivity.convertUnit(String.valueOf(c.getInt(c.getColumnIndex(KEY_WEIGHT))), "g", "g");
                    }
                    MobilePackage.set_weight(weight);

                    String height = c.getString(c.getColumnIndex(KEY_HEIGHT_STRING));
                    if ((height == null) || height.equals("")) {
                    	height = MeasurementsActivity.convertUnit(String.valueOf(c.getInt(c.getColumnIndex(KEY_HEIGHT))), "cm", "mm");
                    }
                    MobilePackage.set_height(height);

                    String width = c.getString(c.getColumnIndex(KEY_WIDTH_STRING));
                    if ((width == null) || width.equals("")) {
                    	width = MeasurementsActivity.convertUnit(String.valueOf(c.getInt(c.getColumnIndex(KEY_WIDTH))), "cm", "mm");
                    }
                    MobilePackage.set_width(width);

                    String length = c.getString(c.getColumnIndex(KEY_LENGTH_STRING));
                    if ((length == null) || length.equals("")) {
                    	length = MeasurementsActivity.convertUnit(String.valueOf(c.getInt(c.getColumnIndex(KEY_LENGTH))), "cm", "mm");
                    }
                    MobilePackage.set_length(length);

                    MobilePackage.set_comments(c.getString(c.getColumnIndex(KEY_COMMENTS)));
                    MobilePackage.set_date(new Date(c.getLong(c.getColumnIndex(KEY_DATE))));
                    MobilePackage.set_latitude(c.getDouble(c.getColumnIndex(KEY_LATITUDE)));
                    MobilePackage.set_longitude(c.getDouble(c.getColumnIndex(KEY_LONGITUDE)));

                    MobilePackage.set_scanTimes(c.getString(c.getColumnIndex(KEY_SCANTIME)));

                    MobilePackage.set_imageStatus(c.getInt(c.getColumnIndex(KEY_IMAGESTATUS)));
                    MobilePackage.set_packageStatus(c.getInt(c.getColumnIndex(KEY_PACKAGESTATUS)));
                    MobilePackage.set_timeStartedUploading(c.getLong(c.getColumnIndex(KEY_TIME_STARTED_UPLOADING)));
                    MobilePackage.set_imageTokens(c.getString(c.getColumnIndex(KEY_IMAGE_TOKENS)));

                    MobilePackage.set_locationAccuracy(c.getDouble(c.getColumnIndex(KEY_LOCATION_ACCURACY)));	
                    MobilePackage.set_locationDate(c.getDouble(c.getColumnIndex(KEY_LOCATION_DATE)));	
                    MobilePackage.set_locationDirection(c.getFloat(c.getColumnIndex(KEY_LOCATION_DIRECTION)));	
                    MobilePackage.set_locationSpeed(c.getFloat(c.getColumnIndex(KEY_LOCATION_SPEED)));

                    MobilePackage.set_event_code(c.getInt(c.getColumnIndex(KEY_EVENT_CODE)));
                    
                    MobilePackage.set_agentId(c.getInt(c.getColumnIndex(KEY_AGENT_ID)));
                    MobilePackage.set_currentOperatorId(c.getInt(c.getColumnIndex(KEY_CURRENT_OPERATOR_ID)));
                    MobilePackage.set_actionCenterId(c.getInt(c.getColumnIndex(KEY_ACTION_CENTER_ID)));

                    MobilePackage.set_containerId(c.getString(c.getColumnIndex(KEY_CONTAINER_ID)));
                    MobilePackage.set_containerTag(c.getString(c.getColumnIndex(KEY_CONTAINER_TAG)));
                    MobilePackage.set_containerTemplateTag(c.getString(c.getColumnIndex(KEY_CONTAINER_TEMPLATE_TAG)));

                    MobilePackage.set_epiNumber(epiNumber);

                    // Sub-events are attached only when a row was found, so the empty package
                    // returned for a missing id has none.
                    addSubEvents(MobilePackage);

                    c.moveToNext();	
                }
            }
            db.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            Logger.LogError(TAG, "Error getting all mobile packages");
            Logger.LogError(TAG, "Exception:"+e.getMessage());
        }
        finally 
        {
            if (c != null) {
                c.close();
            }
            db.endTransaction();
        }
        // The returned package may still hold its default values if the id matched no row.
        return MobilePackage;
    }

	/**
	 * Returns every stored package, whatever its status. It uses the same mapping and the same
	 * partial-result behaviour on failure as getAll(int).
	 */
	public ArrayList<MobilePackage> getAll()
    {
        ArrayList<MobilePackage> result=new ArrayList<MobilePackage>();;       	
        Cursor c = null;
        try
        {
            getReadableDB();
            db.beginTransaction();
            // This filter selects all rows, because AUTOINCREMENT ids start at 1.
            String where="("+KEY_ID+">0)";

            String[] totalColumns={KEY_ID,KEY_NUMBERS,KEY_IMAGE,KEY_IMAGE_SIZE,KEY_EVENT,KEY_SIGNATURE,KEY_SIGNATURE_NAME,KEY_WEIGHT,KEY_HEIGHT,KEY_WIDTH,KEY_LENGTH,KEY_COMMENTS,KEY_DATE,KEY_LATITUDE,KEY_LONGITUDE,KEY_SCANTIME,KEY_UPLOADING,KEY_IMAGESTATUS,KEY_PACKAGESTATUS, KEY_TIME_STARTED_UPLOADING,KEY_IMAGE_TOKENS,KEY_LOCATION_ACCURACY,KEY_LOCATION_DATE,KEY_LOCATION_DIRECTION,KEY_LOCATION_SPEED, KEY_EVENT_CODE, KEY_EPI_NUMBER, KEY_WEIGHT_STRING, KEY_HEIGHT_STRING, KEY_WIDTH_STRING, KEY_LENGTH_STRING, KEY_AGENT_ID, KEY_CURRENT_OPERATOR_ID, KEY_ACTION_CENTER_ID, KEY_CONTAINER_ID, KEY_CONTAINER_TAG, KEY_CONTAINER_TEMPLATE_TAG };
            if (false == db instanceof SQLiteDatabase) {
                c=db.query(TABLE_NAME, totalColumns, where, null, null,null,null);
            } else {
                c=SQLiteInstrumentation.query((SQLiteDatabase)db,TABLE_NAME, totalColumns, where, null, null,null,null);
            }

            if (c != null) {
                c.moveToFirst();
                while (c.isAfterLast() == false)  {
                    MobilePackage MobilePackage=new MobilePackage();
                    MobilePackage.set_id(c.getInt(c.getColumnIndex(KEY_ID)));
                    MobilePackage.set_jsonPackageNumbers(c.getString(c.getColumnIndex(KEY_NUMBERS)));
                    MobilePackage.setNumbers(MobilePackage.getNumbersStringFromJSON(MobilePackage.get_jsonPackageNumbers()));
                    MobilePackage.set_image(c.getString(c.getColumnIndex(KEY_IMAGE)));
                    MobilePackage.set_imageSize(c.getInt(c.getColumnIndex(KEY_IMAGE_SIZE)));

                    String epiNumber = c.getString(c.getColumnIndex(KEY_EPI_NUMBER));
                    MobileEvent mobileEvent = null;
                    try {
                        mobileEvent = CacheManager.getEvent(c.getInt(c.getColumnIndex(KEY_EVENT)), (epiNumber == null) || epiNumber.equals("") ? null : epiNumber);
                    } catch(Exception ex) {
                    	Logger.LogError(TAG, ex);
                    }
                    MobilePackage.set_event(mobileEvent);

                    MobilePackage.set_signature(new MobileSignature(c.getString(c.getColumnIndex(KEY_SIGNATURE_NAME)), c.getBlob(c.getColumnIndex(KEY_SIGNATURE))));
                    
                    String weight = c.getString(c.getColumnIndex(KEY_WEIGHT_STRING)); 
                    if ((weight == null) || weight.equals("")) {
                    	weight = MeasurementsActivity.convertUnit(String.valueOf(c.getInt(c.getColumnIndex(KEY_WEIGHT))), "g", "g");
                    }
                    MobilePackage.set_weight(weight);

                    String height = c.getString(c.getColumnIndex(KEY_HEIGHT_STRING));
                    if ((height == null) || height.equals("")) {
                    	height = MeasurementsActivity.convertUnit(String.valueOf(c.getInt(c.getColumnIndex(KEY_HEIGHT))), "cm", "mm");
                    }
                    MobilePackage.set_height(height);

                    String width = c.getString(c.getColumnIndex(KEY_WIDTH_STRING));
                    if ((width == null) || width.equals("")) {
                    	width = MeasurementsActivity.convertUnit(String.valueOf(c.getInt(c.getColumnIndex(KEY_WIDTH))), "cm", "mm");
                    }
                    MobilePackage.set_width(width);

                    String length = c.getString(c.getColumnIndex(KEY_LENGTH_STRING));
                    if ((length == null) || length.equals("")) {
                    	length = MeasurementsActivity.convertUnit(String.valueOf(c.getInt(c.getColumnIndex(KEY_LENGTH))), "cm", "mm");
                    }
                    MobilePackage.set_length(length);

                    MobilePackage.set_comments(c.getString(c.getColumnIndex(KEY_COMMENTS)));
                    MobilePackage.set_date(new Date(c.getLong(c.getColumnIndex(KEY_DATE))));
                    MobilePackage.set_latitude(c.getDouble(c.getColumnIndex(KEY_LATITUDE)));
                    MobilePackage.set_longitude(c.getDouble(c.getColumnIndex(KEY_LONGITUDE)));

                    MobilePackage.set_scanTimes(c.getString(c.getColumnIndex(KEY_SCANTIME)));

                    MobilePackage.set_imageStatus(c.getInt(c.getColumnIndex(KEY_IMAGESTATUS)));
                    MobilePackage.set_packageStatus(c.getInt(c.getColumnIndex(KEY_PACKAGESTATUS)));
                    MobilePackage.set_timeStartedUploading(c.getLong(c.getColumnIndex(KEY_TIME_STARTED_UPLOADING)));
                    MobilePackage.set_imageTokens(c.getString(c.getColumnIndex(KEY_IMAGE_TOKENS)));

                    MobilePackage.set_locationAccuracy(c.getDouble(c.getColumnIndex(KEY_LOCATION_ACCURACY)));	
                    MobilePackage.set_locationDate(c.getDouble(c.getColumnIndex(KEY_LOCATION_DATE)));	
                    MobilePackage.set_locationDirection(c.getFloat(c.getColumnIndex(KEY_LOCATION_DIRECTION)));	
                    MobilePackage.set_locationSpeed(c.getFloat(c.getColumnIndex(KEY_LOCATION_SPEED)));	

                    MobilePackage.set_event_code(c.getInt(c.getColumnIndex(KEY_EVENT_CODE)));
                    
                    MobilePackage.set_agentId(c.getInt(c.getColumnIndex(KEY_AGENT_ID)));
                    MobilePackage.set_currentOperatorId(c.getInt(c.getColumnIndex(KEY_CURRENT_OPERATOR_ID)));
                    MobilePackage.set_actionCenterId(c.getInt(c.getColumnIndex(KEY_ACTION_CENTER_ID)));

                    MobilePackage.set_containerId(c.getString(c.getColumnIndex(KEY_CONTAINER_ID)));
                    MobilePackage.set_containerTag(c.getString(c.getColumnIndex(KEY_CONTAINER_TAG)));
                    MobilePackage.set_containerTemplateTag(c.getString(c.getColumnIndex(KEY_CONTAINER_TEMPLATE_TAG)));

                    MobilePackage.set_epiNumber(epiNumber);

                    result.add(MobilePackage);

                    addSubEvents(MobilePackage);

                    c.moveToNext();	
                }
            }
            db.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            Logger.LogError(TAG, "Error getting all mobile packages");
            Logger.LogError(TAG, "Exception:"+e.getMessage());
        }
        finally 
        {
            if (c != null) {
                c.close();
            }
            db.endTransaction();
        }
        return result;
    }

    /**
     * Returns at most the given number of packages with the given status, using the same row
     * mapping as the other readers.
     */
    public ArrayList<MobilePackage> getAll(int status,int rows)
    {
        ArrayList<MobilePackage> result=new ArrayList<MobilePackage>();;       	
        Cursor c=null;
        try
        {		
            getReadableDB();
            db.beginTransaction();
            String where="("+KEY_ID+">0)" + " AND "+"("+KEY_PACKAGESTATUS+"="+Integer.toString(status)+")";
            String[] totalColumns={KEY_ID,KEY_NUMBERS,KEY_IMAGE,KEY_IMAGE_SIZE,KEY_EVENT,KEY_SIGNATURE,KEY_SIGNATURE_NAME,KEY_WEIGHT,KEY_HEIGHT,KEY_WIDTH,KEY_LENGTH,KEY_COMMENTS,KEY_DATE,KEY_LATITUDE,KEY_LONGITUDE,KEY_SCANTIME,KEY_UPLOADING,KEY_IMAGESTATUS,KEY_PACKAGESTATUS, KEY_TIME_STARTED_UPLOADING,KEY_IMAGE_TOKENS, KEY_LOCATION_ACCURACY,KEY_LOCATION_DATE,KEY_LOCATION_DIRECTION,KEY_LOCATION_SPEED, KEY_EVENT_CODE, KEY_EPI_NUMBER, KEY_WEIGHT_STRING, KEY_HEIGHT_STRING, KEY_WIDTH_STRING, KEY_LENGTH_STRING, KEY_AGENT_ID, KEY_CURRENT_OPERATOR_ID, KEY_ACTION_CENTER_ID, KEY_CONTAINER_ID, KEY_CONTAINER_TAG, KEY_CONTAINER_TEMPLATE_TAG };
            // The row count becomes the query's LIMIT. For example, 20 gives "LIMIT 20", and under
            // SQLite rules a negative value such as -1 means no limit. Since no ordering is
            // passed, which matching rows fall within the limit follows SQLite's scan order.
            String limit=String.valueOf(rows);

            // This is the query overload that takes the extra limit argument, on both the
            // instrumented path and the direct path.
            if (false == db instanceof SQLiteDatabase) {
                c=db.query(TABLE_NAME, totalColumns, where, null, null,null,null,limit);
            } else {
                c=SQLiteInstrumentation.query((SQLiteDatabase)db,TABLE_NAME, totalColumns, where, null, null,null,null,limit);
            }

            if(c!=null)
            {
                c.moveToFirst();
                // The loop stops after at most the given number of rows, because the cursor holds
                // no more than that.
                while(c.isAfterLast()==false)
                {
                    MobilePackage MobilePackage=new MobilePackage();
                    MobilePackage.set_id(c.getInt(c.getColumnIndex(KEY_ID)));
                    MobilePackage.set_jsonPackageNumbers(c.getString(c.getColumnIndex(KEY_NUMBERS)));
                    MobilePackage.setNumbers(MobilePackage.getNumbersStringFromJSON(MobilePackage.get_jsonPackageNumbers()));
                    MobilePackage.set_image(c.getString(c.getColumnIndex(KEY_IMAGE)));                   
                    MobilePackage.set_imageSize(c.getInt(c.getColumnIndex(KEY_IMAGE_SIZE)));

                    String epiNumber = c.getString(c.getColumnIndex(KEY_EPI_NUMBER));
                    MobileEvent mobileEvent = null;
                    try {
                        mobileEvent = CacheManager.getEvent(c.getInt(c.getColumnIndex(KEY_EVENT)), (epiNumber == null) || epiNumber.equals("") ? null : epiNumber);
                    } catch(Exception ex) {
                    	Logger.LogError(TAG, ex);
                    }
                    MobilePackage.set_event(mobileEvent);

                    MobilePackage.set_signature(new MobileSignature(c.getString(c.getColumnIndex(KEY_SIGNATURE_NAME)), c.getBlob(c.getColumnIndex(KEY_SIGNATURE))));
                    
                    String weight = c.getString(c.getColumnIndex(KEY_WEIGHT_STRING)); 
                    if ((weight == null) || weight.equals("")) {
                    	weight = MeasurementsActivity.convertUnit(String.valueOf(c.getInt(c.getColumnIndex(KEY_WEIGHT))), "g", "g");
                    }
                    MobilePackage.set_weight(weight);

                    String height = c.getString(c.getColumnIndex(KEY_HEIGHT_STRING));
                    if ((height == null) || height.equals("")) {
                    	// As in the other readers, the legacy integer height, width and length
                    	// are read as cm. A stored 25 is passed to convertUnit as 25 cm.
                    	height = MeasurementsActivity.convertUnit(String.valueOf(c.getInt(c.getColumnIndex(KEY_HEIGHT))), "cm", "mm");
                    }
                    MobilePackage.set_height(height);

                    String width = c.getString(c.getColumnIndex(KEY_WIDTH_STRING));
                    if ((width == null) || width.equals("")) {
                    	width = MeasurementsActivity.convertUnit(String.valueOf(c.getInt(c.getColumnIndex(KEY_WIDTH))), "cm", "mm");
                    }
                    MobilePackage.set_width(width);

                    String length = c.getString(c.getColumnIndex(KEY_LENGTH_STRING));
                    if ((length == null) || length.equals("")) {
                    	length = MeasurementsActivity.convertUnit(String.valueOf(c.getInt(c.getColumnIndex(KEY_LENGTH))), "cm", "mm");
                    }
                    MobilePackage.set_length(length);

                    MobilePackage.set_comments(c.getString(c.getColumnIndex(KEY_COMMENTS)));

                    MobilePackage.set_date(new Date(c.getLong(c.getColumnIndex(KEY_DATE))));
                    MobilePackage.set_latitude(c.getDouble(c.getColumnIndex(KEY_LATITUDE)));
                    MobilePackage.set_longitude(c.getDouble(c.getColumnIndex(KEY_LONGITUDE)));
                    MobilePackage.set_scanTimes(c.getString(c.getColumnIndex(KEY_SCANTIME)));

                    MobilePackage.set_imageStatus(c.getInt(c.getColumnIndex(KEY_IMAGESTATUS)));
                    MobilePackage.set_packageStatus(c.getInt(c.getColumnIndex(KEY_PACKAGESTATUS)));
                    MobilePackage.set_timeStartedUploading(c.getLong(c.getColumnIndex(KEY_TIME_STARTED_UPLOADING)));

                    MobilePackage.set_imageTokens(c.getString(c.getColumnIndex(KEY_IMAGE_TOKENS)));

                    MobilePackage.set_locationAccuracy(c.getDouble(c.getColumnIndex(KEY_LOCATION_ACCURACY)));	
                    MobilePackage.set_locationDate(c.getDouble(c.getColumnIndex(KEY_LOCATION_DATE)));	
                    MobilePackage.set_locationDirection(c.getFloat(c.getColumnIndex(KEY_LOCATION_DIRECTION)));	
                    MobilePackage.set_locationSpeed(c.getFloat(c.getColumnIndex(KEY_LOCATION_SPEED)));	

                    MobilePackage.set_event_code(c.getInt(c.getColumnIndex(KEY_EVENT_CODE)));

                    MobilePackage.set_agentId(c.getInt(c.getColumnIndex(KEY_AGENT_ID)));
                    MobilePackage.set_currentOperatorId(c.getInt(c.getColumnIndex(KEY_CURRENT_OPERATOR_ID)));
                    MobilePackage.set_actionCenterId(c.getInt(c.getColumnIndex(KEY_ACTION_CENTER_ID)));

                    MobilePackage.set_containerId(c.getString(c.getColumnIndex(KEY_CONTAINER_ID)));
                    MobilePackage.set_containerTag(c.getString(c.getColumnIndex(KEY_CONTAINER_TAG)));
                    MobilePackage.set_containerTemplateTag(c.getString(c.getColumnIndex(KEY_CONTAINER_TEMPLATE_TAG)));

                    MobilePackage.set_epiNumber(epiNumber);

                    // As in the other readers, the package is added to the list before its
                    // sub-events are attached.
                    result.add(MobilePackage);

                    addSubEvents(MobilePackage);

                    c.moveToNext();
                }
            }
            db.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            Logger.LogError(TAG, "Error getting all mobile packages");
            Logger.LogError(TAG, "Exception:"+e.getMessage());
        }
        finally 
        {
            if (c != null) {
                c.close();
            }
            db.endTransaction();
        }
        return result;
    }

    /**
     * Removes the package's row by id and then its sub-event rows, all in one transaction. Nothing
     * is returned, and failures are only logged.
     */
    public void delete(MobilePackage mobilePackage)
    {
        try
        {
            getWritableDB();
            db.beginTransaction();
            // For example, a package with id 7 gives "delete from package where _id=7;". An id
            // that matches no row deletes nothing and raises no error.
            String delete_statement="delete from "+TABLE_NAME+" where "+KEY_ID+"="+String.valueOf(mobilePackage.get_id())+";";
            if (false == db instanceof SQLiteDatabase) {
                db.execSQL(delete_statement);
            } else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase)db, delete_statement);
            }
            // deleteSubEvents swallows its own errors, so the package row deletion is committed
            // even when the sub-event cleanup fails.
            deleteSubEvents(mobilePackage);
			db.setTransactionSuccessful();
        } 
        catch(Exception e)
        { 
            Logger.LogError(TAG, "Error deleting mobile package");
            Logger.LogError(TAG, "Exception:"+e.getMessage());
        }
        finally 
        {
            // A failure in the row delete skips the success mark, so nothing is removed.
            db.endTransaction();
        } 
    }	

    /**
     * Writes the package's current package_status to its row. The same statement also adjusts
     * time_started_uploading according to the new status.
     */
    public void setDBPackageStatus(MobilePackage mobilePackage)
    {
        try
        {
            getWritableDB();
            db.beginTransaction();
            String ext="";

            // Only status 0 and status 1 touch the start time; any other status leaves
            // time_started_uploading as it was.
            switch(mobilePackage.get_packageStatus())
            {
                case 0:
                    // Status 0 stamps the current time in milliseconds as the upload start.
                    ext=",time_started_uploading="+String.valueOf(System.currentTimeMillis());
                    break;
                // Status 1 clears the start time back to 0.
                case 1:
                    ext=",time_started_uploading=0";
                    break;
            }

            // For example, a package with id 7 and status 1 gives "UPDATE package SET
            // package_status=1,time_started_uploading=0 where _id=7;".
            String update_statement= "UPDATE " +TABLE_NAME+" SET " + KEY_PACKAGESTATUS+"="+Integer.toString(mobilePackage.get_packageStatus())+ext+ " where " +KEY_ID+"="+String.valueOf(mobilePackage.get_id())+";";
            if (false == db instanceof SQLiteDatabase) {
                db.execSQL(update_statement);
            } else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase)db, update_statement);
            }
            db.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            Logger.LogError(TAG, "Error setting upload flag for mobile package");
            Logger.LogError(TAG, "Exception:"+e.getMessage());
        } 
        finally 
        {
            db.endTransaction(); 
        } 
    }

    /**
     * Writes the package's image_status to its row, with the same start-time handling as
     * setDBPackageStatus. Both setters write the one time_started_uploading column, so whichever
     * runs last decides its value.
     */
    public void setDBImageStatus(MobilePackage mobilePackage)
    {
        try
        {
            getWritableDB();
            db.beginTransaction();
            String ext="";
            // As with the package status, only 0 and 1 change the start time: 0 stamps the current
            // millis and 1 resets it to 0.
            switch(mobilePackage.get_imageStatus())
            {
                case 0:
                    ext=",time_started_uploading="+String.valueOf(System.currentTimeMillis());
                    break;
                case 1:
                    ext=",time_started_uploading=0";
                    break;
            }

            // For example, id 7 with image status 0 gives "UPDATE package SET
            // image_status=0,time_started_uploading=<now in millis> where _id=7;".
            String update_statement= "UPDATE " +TABLE_NAME+" SET " + KEY_IMAGESTATUS+"="+String.valueOf(mobilePackage.get_imageStatus())+ext+ " where " +KEY_ID+"="+String.valueOf(mobilePackage.get_id())+";";
            if (false == db instanceof SQLiteDatabase) {
                db.execSQL(update_statement);
            } else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase)db, update_statement);
            }
            db.setTransactionSuccessful();
        } 
        catch(Exception e)
        {
            Logger.LogError(TAG, "Error setting status flag for mobile image");
            Logger.LogError(TAG, "Exception:"+e.getMessage());
        }
        finally 
        {
            db.endTransaction();
        }
    }


    /**
     * Removes every package row in one transaction. Errors are printed to the stack trace, not
     * sent to Logger.
     */
    public void deleteAll()
    {
        try
        {
            getWritableDB();
            db.beginTransaction();
            if (false == db instanceof SQLiteDatabase) {
                // A null where clause makes the delete match every row in the table.
                db.delete(TABLE_NAME, null, null);
            } else {
                SQLiteInstrumentation.delete((SQLiteDatabase)db, TABLE_NAME, null, null);
            }
			db.setTransactionSuccessful();
        } 
        catch(Exception e)
        { 
            e.printStackTrace();
        } 
        finally 
        {
            // Without the success mark a failed delete is rolled back, leaving all rows in place.
            db.endTransaction();
        } 
    }

}
