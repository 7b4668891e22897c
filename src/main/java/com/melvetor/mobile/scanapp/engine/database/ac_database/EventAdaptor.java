/*
 * Stores Event objects in one SQLite table, one column per Event field, and maps rows back into
 * Event objects. onCreate builds the table and then a composite index on order index and action
 * center id, while onUpgrade hands schema changes to EventTableMigrator. add upserts a row by _id
 * and records a last-update timestamp; the three readers share the same column list and the same
 * row-to-object mapping, with flags stored as integers. saveEventsAndChildren and
 * deleteEventsAndChildren walk a list of events and pass each one's children to the
 * EventListAdaptor taken from DatabaseManager. Each method that runs SQL itself wraps it in a
 * transaction and prints, rather than rethrows, any exception.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Event;
import com.melvetor.mobile.scanapp.kotlin.utilities.KotlinUtils;

import java.util.ArrayList;

/**
 * Before each use of the inherited db field, the methods call getReadableDB or getWritableDB from
 * BaseTableAdapter; add also passes the inherited context to the timestamp helper.
 */
public class EventAdaptor extends BaseTableAdapter {

    private static final String TAG = "EventAdaptor";

    /**
     * Used for the CREATE statement, the index name and every query, so renaming it also renames
     * the index built in createIndexes.
     */
    public static final String TABLE_NAME = "event_table";
    /**
     * Declared INTEGER PRIMARY KEY, so in SQLite this column is an alias for the rowid; the id
     * that add() writes here is the row id that replace() returns.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_TYPE = "type";
    public static final String KEY_NAME = "name";
    public static final String KEY_VISIBILITY = "visibility";
    public static final String KEY_HISTORY_TYPE = "history_type";
    /**
     * The flag columns from here on are INTEGER; every reader treats only the value 1 as true, so
     * 0, NULL or any other number reads back as false.
     */
    public static final String KEY_NEED_SIGNATURE = "need_signature";
    public static final String KEY_NEED_SIGNATURE_NAME = "need_signature_name";
    public static final String KEY_HIDE_SIGNATURE = "hide_signature";
    public static final String KEY_NEED_WEIGHT = "need_weight";
    public static final String KEY_HIDE_WEIGHT = "hide_weight";
    public static final String KEY_TAKE_PICTURE = "take_picture";
    public static final String KEY_HIDE_PICTURE = "hide_picture";
    public static final String KEY_NEED_DIMENSIONS = "need_dimensions";
    public static final String KEY_HIDE_DIMENSIONS = "hide_dimensions";
    public static final String KEY_NEED_COMMENT = "need_comment";
    public static final String KEY_HIDE_COMMENT = "hide_comment";
    public static final String KEY_NEED_CONTAINER_ID = "need_container_id";
    public static final String KEY_SIGNATURE_CLOSES_EVENT = "signature_closes_event";
    public static final String KEY_ORDER_INDEX = "order_index";
    public static final String KEY_BARCODE_SUFFIX = "barcode_suffix";
    public static final String KEY_DELETED = "deleted";
    /**
     * The two date columns are declared TEXT but the readers fetch them with getLong, which relies
     * on SQLite converting the stored text to a number when it is read.
     */
    public static final String KEY_DATE_CREATED = "date_created";
    public static final String KEY_DATE_MODIFIED = "date_modified";

    /**
     * The CREATE statement gives this column no REFERENCES clause, so the database does not
     * enforce the link; getAllByActionCenterId and deleteEventsAndChildren use it to select rows.
     */
    public static final String FK_ACTION_CENTER_ID = "action_center_id";

    /**
     * Only hands the context to BaseTableAdapter; add() later reads it back as this.context.
     */
    public EventAdaptor(Context context) {
        super(context);
    }

    /**
     * Static so the database helper can call it without an instance; both versions go unchanged to
     * EventTableMigrator, which decides which steps to run.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        EventTableMigrator migrator = new EventTableMigrator(db);
        migrator.doMigration(oldVersion, newVersion);
    }

    /**
     * Static counterpart of onUpgrade, run against the handle being created rather than the
     * inherited db field.
     */
    public static void onCreate(SQLiteDatabase db){
        try
        {

            StringBuilder sql = new StringBuilder();
            db.beginTransaction();
            // Produces one statement starting create table event_table ("_id" INTEGER PRIMARY KEY
            // UNIQUE , "type" INTEGER, ... with each column name in double quotes; the readers
            // look columns up by name, so this order need not match theirs.
            sql.append("create table ").append(TABLE_NAME)
                    .append(" (\"").append(KEY_ID).append("\" ").append("INTEGER PRIMARY KEY  UNIQUE ")
                    .append(", \"").append(KEY_TYPE).append("\" ").append("INTEGER")
                    .append(", \"").append(KEY_NAME).append("\" ").append("TEXT")
                    .append(", \"").append(KEY_VISIBILITY).append("\" ").append("INTEGER")
                    .append(", \"").append(KEY_HISTORY_TYPE).append("\" ").append("INTEGER")
                    .append(", \"").append(KEY_NEED_SIGNATURE).append("\" ").append("INTEGER")
                    .append(", \"").append(KEY_NEED_SIGNATURE_NAME).append("\" ").append("INTEGER")
                    .append(", \"").append(KEY_HIDE_SIGNATURE).append("\" ").append("INTEGER")
                    .append(", \"").append(KEY_NEED_WEIGHT).append("\" ").append("INTEGER")
                    .append(", \"").append(KEY_HIDE_WEIGHT).append("\" ").append("INTEGER")
                    .append(", \"").append(KEY_TAKE_PICTURE).append("\" ").append("INTEGER")
                    .append(", \"").append(KEY_HIDE_PICTURE).append("\" ").append("INTEGER")
                    .append(", \"").append(KEY_NEED_DIMENSIONS).append("\" ").append("INTEGER")
                    .append(", \"").append(KEY_HIDE_DIMENSIONS).append("\" ").append("INTEGER")
                    .append(", \"").append(KEY_NEED_COMMENT).append("\" ").append("INTEGER")
                    .append(", \"").append(KEY_HIDE_COMMENT).append("\" ").append("INTEGER")
                    .append(", \"").append(KEY_NEED_CONTAINER_ID).append("\" ").append("INTEGER")
                    .append(", \"").append(KEY_SIGNATURE_CLOSES_EVENT).append("\" ").append("INTEGER")
                    .append(", \"").append(KEY_ORDER_INDEX).append("\" ").append("INTEGER")
                    .append(", \"").append(KEY_BARCODE_SUFFIX).append("\" ").append("TEXT")
                    .append(", \"").append(KEY_DELETED).append("\" ").append("INTEGER")
                    .append(", \"").append(KEY_DATE_CREATED).append("\" ").append("TEXT")
                    .append(", \"").append(KEY_DATE_MODIFIED).append("\" ").append("TEXT")
                    .append(", \"").append(FK_ACTION_CENTER_ID).append("\" ").append("INTEGER").append(");");

            // If execSQL throws, setTransactionSuccessful is skipped and endTransaction in the
            // finally block rolls the statement back; the exception is only printed, so onCreate
            // still returns normally.
            db.execSQL(sql.toString());
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        // Runs after the table transaction has ended, in its own transaction, so a failed index
        // does not undo the table; if the table was not created, this step fails too and is only
        // printed.
        createIndexes(db);
    }

    /**
     * Builds a two-column index with order_index leading, which matches the ORDER BY used by the
     * readers.
     */
    private static void createIndexes(SQLiteDatabase db) {
        try
        {
            // With the current constants the statement reads create index
            // event_table_order_index_action_center_id_idx on event_table(order_index,
            // action_center_id);
            String SQL_CREATE_DEF_INDEXES = "create index " + TABLE_NAME + "_" +
                    KEY_ORDER_INDEX + "_" + FK_ACTION_CENTER_ID + "_idx on " + TABLE_NAME + "(" +
                    KEY_ORDER_INDEX + ", " + FK_ACTION_CENTER_ID + ");";
            db.beginTransaction();
            db.execSQL(SQL_CREATE_DEF_INDEXES);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Upserts one Event and returns the row id from replace(); the return value is 0 when an
     * exception is thrown before replace() runs.
     */
    public long add( Event event )
    {
        long iRet = 0;

        try
        {
            getWritableDB();
            // The code relies on getWritableDB() having just set the inherited db field that this
            // transaction and the replace below use.
            db.beginTransaction();

            ContentValues cv = new ContentValues();

            // The id is written explicitly rather than left to SQLite, so a second add() with the
            // same id targets the same row.
            cv.put( KEY_ID , event.get_id() );
            cv.put( KEY_TYPE , event.get_type() );
            cv.put( KEY_NAME , event.get_name() );
            cv.put( KEY_VISIBILITY , event.get_visibility() );
            cv.put( KEY_HISTORY_TYPE , event.get_historyType() );
            // Boolean getters go in through ContentValues' Boolean overload, and SQLite stores
            // them as 1 or 0, which matches the == 1 check in the readers.
            cv.put( KEY_NEED_SIGNATURE , event.is_needSignature() );
            cv.put( KEY_NEED_SIGNATURE_NAME, event.is_needSignatureName());
            cv.put( KEY_HIDE_SIGNATURE , event.is_hideSignature() );
            cv.put( KEY_NEED_WEIGHT , event.is_needWeight() );
            cv.put( KEY_HIDE_WEIGHT , event.is_hideWeight() );
            cv.put( KEY_TAKE_PICTURE , event.is_takePicture() );
            cv.put( KEY_HIDE_PICTURE , event.is_hidePicture() );
            cv.put( KEY_NEED_DIMENSIONS , event.is_needDimensions() );
            cv.put( KEY_HIDE_DIMENSIONS , event.is_hideDimensions() );
            cv.put( KEY_NEED_COMMENT , event.is_needComment() );
            cv.put( KEY_HIDE_COMMENT , event.is_hideComment() );
            cv.put( KEY_NEED_CONTAINER_ID , event.is_needContainerId() );
            cv.put( KEY_SIGNATURE_CLOSES_EVENT , event.is_signatureClosesEvent() );
            cv.put( KEY_ORDER_INDEX , event.get_orderIndex() );
            cv.put( KEY_BARCODE_SUFFIX , event.get_barcodeSuffix() );
            cv.put( KEY_DELETED , event.is_deleted() );
            cv.put( KEY_DATE_CREATED , event.get_dateCreated() );
            cv.put( KEY_DATE_MODIFIED , event.get_dateModified() );
            cv.put( FK_ACTION_CENTER_ID , event.get_fkActionCenterId() );


            // replace() runs INSERT OR REPLACE: a row with the same _id is deleted and the new one
            // inserted, so every column takes the values from this Event, not just the changed
            // ones.
            iRet = db.replace( TABLE_NAME, null, cv );
            db.setTransactionSuccessful();
            // Runs whenever no exception was thrown, even if replace() reported failure with -1,
            // and before endTransaction commits in the finally block.
            KotlinUtils.Companion.setEventsLastUpdateTimestamp(this.context, System.currentTimeMillis());
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        finally
        {
            // Commits if setTransactionSuccessful was reached, otherwise rolls back.
            db.endTransaction();
        }

        return iRet;
    }

    /**
     * Returns every row of the table, across all action centers, as new Event objects in ascending
     * order_index order.
     */
    public ArrayList<Event> getAll() {

        ArrayList<Event> alRet = new ArrayList<Event>();

        // Same projection as getAllByActionCenterId and get; a column added to the table must be
        // added to all three arrays and mappings.
        String[] columns = new String[] {
                KEY_ID,
                KEY_TYPE,
                KEY_NAME,
                KEY_VISIBILITY,
                KEY_HISTORY_TYPE,
                KEY_NEED_SIGNATURE,
                KEY_NEED_SIGNATURE_NAME,
                KEY_HIDE_SIGNATURE,
                KEY_NEED_WEIGHT,
                KEY_HIDE_WEIGHT,
                KEY_TAKE_PICTURE,
                KEY_HIDE_PICTURE,
                KEY_NEED_DIMENSIONS,
                KEY_HIDE_DIMENSIONS,
                KEY_NEED_COMMENT,
                KEY_HIDE_COMMENT,
                KEY_NEED_CONTAINER_ID,
                KEY_SIGNATURE_CLOSES_EVENT,
                KEY_ORDER_INDEX,
                KEY_BARCODE_SUFFIX,
                KEY_DELETED,
                KEY_DATE_CREATED,
                KEY_DATE_MODIFIED,
                FK_ACTION_CENTER_ID
        };

        Cursor cursor = null;
        try
        {
            getReadableDB();
            // The read runs inside a transaction that is marked successful and ended like a write,
            // even though it changes nothing.
            db.beginTransaction();

            // No selection, so all rows come back; rows with equal order_index come in no
            // guaranteed order.
            cursor = db.query( TABLE_NAME, columns, null, null, null, null, KEY_ORDER_INDEX + " ASC" );

            if ( cursor != null )
            {
                // On an empty result moveToFirst leaves the cursor after the last row, so the
                // while loop is skipped and an empty list is returned.
                cursor.moveToFirst();

                while ( cursor.isAfterLast() == false )
                {
                    Event event = new Event();
                    // getColumnIndex is looked up again for each column on each row; it returns -1
                    // for a name missing from the projection, so each KEY must also appear in the
                    // columns array.
                    event.set_id( cursor.getLong( cursor.getColumnIndex( KEY_ID ) ) );
                    event.set_type( cursor.getInt( cursor.getColumnIndex( KEY_TYPE ) ) );
                    event.set_name( cursor.getString( cursor.getColumnIndex( KEY_NAME ) ) );
                    event.set_visibility( cursor.getInt( cursor.getColumnIndex( KEY_VISIBILITY ) ) );
                    event.set_historyType( cursor.getInt( cursor.getColumnIndex( KEY_HISTORY_TYPE ) ) );
                    // Only a stored 1 becomes true; getInt returns 0 for a NULL flag, which maps
                    // to false.
                    event.set_needSignature( cursor.getInt( cursor.getColumnIndex( KEY_NEED_SIGNATURE ) ) == 1 ? true : false );
                    event.set_needSignatureName( (cursor.getInt(cursor.getColumnIndex(KEY_NEED_SIGNATURE_NAME)) == 1 ? true : false) );
                    event.set_hideSignature( cursor.getInt( cursor.getColumnIndex( KEY_HIDE_SIGNATURE ) ) == 1 ? true : false );
                    event.set_needWeight( cursor.getInt( cursor.getColumnIndex( KEY_NEED_WEIGHT ) ) == 1 ? true : false );
                    event.set_hideWeight( cursor.getInt( cursor.getColumnIndex( KEY_HIDE_WEIGHT ) ) == 1 ? true : false );
                    event.set_takePicture( cursor.getInt( cursor.getColumnIndex( KEY_TAKE_PICTURE ) ) == 1 ? true : false );
                    event.set_hidePicture( cursor.getInt( cursor.getColumnIndex( KEY_HIDE_PICTURE ) ) == 1 ? true : false );
                    event.set_needDimensions( cursor.getInt( cursor.getColumnIndex( KEY_NEED_DIMENSIONS ) ) == 1 ? true : false );
                    event.set_hideDimensions( cursor.getInt( cursor.getColumnIndex( KEY_HIDE_DIMENSIONS ) ) == 1 ? true : false );
                    event.set_needComment( cursor.getInt( cursor.getColumnIndex( KEY_NEED_COMMENT ) ) == 1 ? true : false );
                    event.set_hideComment( cursor.getInt( cursor.getColumnIndex( KEY_HIDE_COMMENT ) ) == 1 ? true : false );
                    event.set_needContainerId( cursor.getInt( cursor.getColumnIndex( KEY_NEED_CONTAINER_ID ) ) == 1 ? true : false );
                    event.set_signatureClosesEvent( cursor.getInt( cursor.getColumnIndex( KEY_SIGNATURE_CLOSES_EVENT ) ) == 1 ? true : false );
                    event.set_orderIndex( cursor.getInt( cursor.getColumnIndex( KEY_ORDER_INDEX ) ) );
                    event.set_barcodeSuffix( cursor.getString( cursor.getColumnIndex( KEY_BARCODE_SUFFIX ) ) );
                    event.set_deleted( cursor.getInt( cursor.getColumnIndex( KEY_DELETED ) ) == 1 ? true : false );
                    // Read as long from a TEXT column; for example, stored text such as 1700 reads
                    // back as 1700L.
                    event.set_dateCreated( cursor.getLong( cursor.getColumnIndex( KEY_DATE_CREATED ) ) );
                    event.set_dateModified( cursor.getLong( cursor.getColumnIndex( KEY_DATE_MODIFIED ) ) );
                    event.set_fkActionCenterId( cursor.getLong( cursor.getColumnIndex( FK_ACTION_CENTER_ID ) ) );

                    alRet.add( event );
                    cursor.moveToNext();
                }
            }
            // If an exception is thrown partway through the loop, this is skipped and the events
            // read so far are still returned.
            db.setTransactionSuccessful();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        finally
        {
            // The transaction ends before the cursor is closed here, the reverse of the order used
            // in get().
            db.endTransaction();
            if ( cursor != null)
                cursor.close();
        }

        return alRet;
    }

    /**
     * Same mapping as getAll, but only for rows whose action_center_id equals the argument, again
     * sorted by order_index.
     */
    public ArrayList<Event> getAllByActionCenterId( long actionCenterId) {

        ArrayList<Event> alRet = new ArrayList<Event>();

        String[] columns = new String[] {
                KEY_ID,
                KEY_TYPE,
                KEY_NAME,
                KEY_VISIBILITY,
                KEY_HISTORY_TYPE,
                KEY_NEED_SIGNATURE,
                KEY_NEED_SIGNATURE_NAME,
                KEY_HIDE_SIGNATURE,
                KEY_NEED_WEIGHT,
                KEY_HIDE_WEIGHT,
                KEY_TAKE_PICTURE,
                KEY_HIDE_PICTURE,
                KEY_NEED_DIMENSIONS,
                KEY_HIDE_DIMENSIONS,
                KEY_NEED_COMMENT,
                KEY_HIDE_COMMENT,
                KEY_NEED_CONTAINER_ID,
                KEY_SIGNATURE_CLOSES_EVENT,
                KEY_ORDER_INDEX,
                KEY_BARCODE_SUFFIX,
                KEY_DELETED,
                KEY_DATE_CREATED,
                KEY_DATE_MODIFIED,
                FK_ACTION_CENTER_ID
        };

        Cursor cursor = null;

        try
        {
            getReadableDB();
            db.beginTransaction();

            StringBuilder sb = new StringBuilder();

            // The long is appended straight into the selection, so an id of 42 gives
            // action_center_id=42; being a long, the value can only hold digits and a minus sign.
            sb.append(FK_ACTION_CENTER_ID).append("=").append(String.valueOf(actionCenterId));

            // No selection arguments are passed because the value is already in the string.
            cursor = db.query( TABLE_NAME, columns, sb.toString(), null, null, null, KEY_ORDER_INDEX + " ASC" );

            if ( cursor != null )
            {
                cursor.moveToFirst();

                while ( cursor.isAfterLast() == false )
                {
                    Event event = new Event();
                    event.set_id( cursor.getLong( cursor.getColumnIndex( KEY_ID ) ) );
                    event.set_type( cursor.getInt( cursor.getColumnIndex( KEY_TYPE ) ) );
                    event.set_name( cursor.getString( cursor.getColumnIndex( KEY_NAME ) ) );
                    event.set_visibility( cursor.getInt( cursor.getColumnIndex( KEY_VISIBILITY ) ) );
                    event.set_historyType( cursor.getInt( cursor.getColumnIndex( KEY_HISTORY_TYPE ) ) );
                    event.set_needSignature( cursor.getInt( cursor.getColumnIndex( KEY_NEED_SIGNATURE ) ) == 1 ? true : false );
                    event.set_needSignatureName( (cursor.getInt(cursor.getColumnIndex(KEY_NEED_SIGNATURE_NAME)) == 1 ? true : false) );
                    event.set_hideSignature( cursor.getInt( cursor.getColumnIndex( KEY_HIDE_SIGNATURE ) ) == 1 ? true : false );
                    event.set_needWeight( cursor.getInt( cursor.getColumnIndex( KEY_NEED_WEIGHT ) ) == 1 ? true : false );
                    event.set_hideWeight( cursor.getInt( cursor.getColumnIndex( KEY_HIDE_WEIGHT ) ) == 1 ? true : false );
                    event.set_takePicture( cursor.getInt( cursor.getColumnIndex( KEY_TAKE_PICTURE ) ) == 1 ? true : false );
                    event.set_hidePicture( cursor.getInt( cursor.getColumnIndex( KEY_HIDE_PICTURE ) ) == 1 ? true : false );
                    event.set_needDimensions( cursor.getInt( cursor.getColumnIndex( KEY_NEED_DIMENSIONS ) ) == 1 ? true : false );
                    event.set_hideDimensions( cursor.getInt( cursor.getColumnIndex( KEY_HIDE_DIMENSIONS ) ) == 1 ? true : false );
                    event.set_needComment( cursor.getInt( cursor.getColumnIndex( KEY_NEED_COMMENT ) ) == 1 ? true : false );
                    event.set_hideComment( cursor.getInt( cursor.getColumnIndex( KEY_HIDE_COMMENT ) ) == 1 ? true : false );
                    event.set_needContainerId( cursor.getInt( cursor.getColumnIndex( KEY_NEED_CONTAINER_ID ) ) == 1 ? true : false );
                    event.set_signatureClosesEvent( cursor.getInt( cursor.getColumnIndex( KEY_SIGNATURE_CLOSES_EVENT ) ) == 1 ? true : false );
                    event.set_orderIndex( cursor.getInt( cursor.getColumnIndex( KEY_ORDER_INDEX ) ) );
                    event.set_barcodeSuffix( cursor.getString( cursor.getColumnIndex( KEY_BARCODE_SUFFIX ) ) );
                    event.set_deleted( cursor.getInt( cursor.getColumnIndex( KEY_DELETED ) ) == 1 ? true : false );
                    event.set_dateCreated( cursor.getLong( cursor.getColumnIndex( KEY_DATE_CREATED ) ) );
                    event.set_dateModified( cursor.getLong( cursor.getColumnIndex( KEY_DATE_MODIFIED ) ) );
                    event.set_fkActionCenterId( cursor.getLong( cursor.getColumnIndex( FK_ACTION_CENTER_ID ) ) );

                    alRet.add( event );
                    cursor.moveToNext();
                }
            }
            db.setTransactionSuccessful();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();

            if ( cursor != null)
                cursor.close();
        }

        return alRet;
    }

    /**
     * Looks up one Event by _id; when no row matches, or an exception is thrown, it returns a
     * freshly constructed Event instead of null.
     */
    public Event get(long id) {

        // Created up front and returned as is when nothing is found, so callers must look at its
        // fields to tell a miss from a hit.
        Event event = new Event();

        String[] columns = new String[] {
                KEY_ID,
                KEY_TYPE,
                KEY_NAME,
                KEY_VISIBILITY,
                KEY_HISTORY_TYPE,
                KEY_NEED_SIGNATURE,
                KEY_NEED_SIGNATURE_NAME,
                KEY_HIDE_SIGNATURE,
                KEY_NEED_WEIGHT,
                KEY_HIDE_WEIGHT,
                KEY_TAKE_PICTURE,
                KEY_HIDE_PICTURE,
                KEY_NEED_DIMENSIONS,
                KEY_HIDE_DIMENSIONS,
                KEY_NEED_COMMENT,
                KEY_HIDE_COMMENT,
                KEY_NEED_CONTAINER_ID,
                KEY_SIGNATURE_CLOSES_EVENT,
                KEY_ORDER_INDEX,
                KEY_BARCODE_SUFFIX,
                KEY_DELETED,
                KEY_DATE_CREATED,
                KEY_DATE_MODIFIED,
                FK_ACTION_CENTER_ID
        };

        Cursor cursor = null;

        try
        {
            getReadableDB();
            db.beginTransaction();
            StringBuilder sb = new StringBuilder();

            // For id 7 the selection reads _id=7.
            sb.append(KEY_ID).append("=").append(String.valueOf(id));

            cursor = db.query( TABLE_NAME, columns, sb.toString(), null, null, null, null );

            if ( cursor != null )
            {
                cursor.moveToFirst();

                // Uses only the first row; _id is the primary key, so at most one row can match.
                if ( cursor.isAfterLast() == false )
                {
                    event.set_id( cursor.getLong( cursor.getColumnIndex( KEY_ID ) ) );
                    event.set_type( cursor.getInt( cursor.getColumnIndex( KEY_TYPE ) ) );
                    event.set_name( cursor.getString( cursor.getColumnIndex( KEY_NAME ) ) );
                    event.set_visibility( cursor.getInt( cursor.getColumnIndex( KEY_VISIBILITY ) ) );
                    event.set_historyType( cursor.getInt( cursor.getColumnIndex( KEY_HISTORY_TYPE ) ) );
                    event.set_needSignature( cursor.getInt( cursor.getColumnIndex( KEY_NEED_SIGNATURE ) ) == 1 ? true : false );
                    event.set_needSignatureName( (cursor.getInt(cursor.getColumnIndex(KEY_NEED_SIGNATURE_NAME)) == 1 ? true : false) );
                    event.set_hideSignature( cursor.getInt( cursor.getColumnIndex( KEY_HIDE_SIGNATURE ) ) == 1 ? true : false );
                    event.set_needWeight( cursor.getInt( cursor.getColumnIndex( KEY_NEED_WEIGHT ) ) == 1 ? true : false );
                    event.set_hideWeight( cursor.getInt( cursor.getColumnIndex( KEY_HIDE_WEIGHT ) ) == 1 ? true : false );
                    event.set_takePicture( cursor.getInt( cursor.getColumnIndex( KEY_TAKE_PICTURE ) ) == 1 ? true : false );
                    event.set_hidePicture( cursor.getInt( cursor.getColumnIndex( KEY_HIDE_PICTURE ) ) == 1 ? true : false );
                    event.set_needDimensions( cursor.getInt( cursor.getColumnIndex( KEY_NEED_DIMENSIONS ) ) == 1 ? true : false );
                    event.set_hideDimensions( cursor.getInt( cursor.getColumnIndex( KEY_HIDE_DIMENSIONS ) ) == 1 ? true : false );
                    event.set_needComment( cursor.getInt( cursor.getColumnIndex( KEY_NEED_COMMENT ) ) == 1 ? true : false );
                    event.set_hideComment( cursor.getInt( cursor.getColumnIndex( KEY_HIDE_COMMENT ) ) == 1 ? true : false );
                    event.set_needContainerId( cursor.getInt( cursor.getColumnIndex( KEY_NEED_CONTAINER_ID ) ) == 1 ? true : false );
                    event.set_signatureClosesEvent( cursor.getInt( cursor.getColumnIndex( KEY_SIGNATURE_CLOSES_EVENT ) ) == 1 ? true : false );
                    event.set_orderIndex( cursor.getInt( cursor.getColumnIndex( KEY_ORDER_INDEX ) ) );
                    event.set_barcodeSuffix( cursor.getString( cursor.getColumnIndex( KEY_BARCODE_SUFFIX ) ) );
                    event.set_deleted( cursor.getInt( cursor.getColumnIndex( KEY_DELETED ) ) == 1 ? true : false );
                    event.set_dateCreated( cursor.getLong( cursor.getColumnIndex( KEY_DATE_CREATED ) ) );
                    event.set_dateModified( cursor.getLong( cursor.getColumnIndex( KEY_DATE_MODIFIED ) ) );
                    event.set_fkActionCenterId( cursor.getLong( cursor.getColumnIndex( FK_ACTION_CENTER_ID ) ) );

                }
            }
            db.setTransactionSuccessful();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        finally
        {
            // Closes the cursor before ending the transaction, unlike getAll and
            // getAllByActionCenterId.
            if ( cursor != null)
                cursor.close();

            db.endTransaction();
        }

        return event;
    }


    /**
     * Writes each Event with add() and then hands that event's lists to EventListAdaptor, one
     * event at a time.
     */
    public void saveEventsAndChildren( ArrayList<Event> events ) {

        EventListAdaptor elAdaptor = null;

        try {

            for ( Event event : events ) {

                // Each add() commits in its own transaction, so nothing ties the events of one
                // call together; an exception later in the loop leaves earlier events saved.
                add( event );

                // Fetched again from the DatabaseManager singleton on each pass through the loop.
                elAdaptor = DatabaseManager.Instance().getEventListAdaptor();
                // The event's own list is passed on as is; what happens with it is decided inside
                // EventListAdaptor.
                elAdaptor.saveEventListsAndChildren(event.get_eventList());
            }

        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every event of one action center together with the event lists tied to each event's
     * id.
     */
    public void deleteEventsAndChildren( long actionCenterId ) {

        ArrayList<Event> events = null;
        EventListAdaptor elAdaptor = null;

        try {

            // Reads the events first so their ids are known before any row is deleted; an empty
            // result means the loop does nothing.
            events = getAllByActionCenterId( actionCenterId );

            for ( Event event : events ) {

                elAdaptor = DatabaseManager.Instance().getEventListAdaptor();
                // The event's child lists are removed before its own row, each in a call of its
                // own rather than one shared transaction.
                elAdaptor.deleteEventListAndChildren(event.get_id());

                // Removes the event row through delete() below, which opens its own transaction.
                delete(event.get_id());
            }

        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the row with the given _id; an id with no matching row deletes nothing and reports
     * nothing.
     */
    public void delete( long id )
    {
        try
        {
            getWritableDB();
            db.beginTransaction();

            // For id 5 the clause reads _id="5"; SQLite treats the double-quoted token as a string
            // literal and, through the column's integer affinity, compares it as 5.
            String where = KEY_ID + "=\"" + id + "\"";
            db.delete( TABLE_NAME, where, null );
            db.setTransactionSuccessful();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * Empties the whole table in one transaction; only event rows are removed here, and the
     * events-updated timestamp set by add() is not changed.
     */
    public void deleteAll()
    {
        try
        {
            getWritableDB();
            db.beginTransaction();

            db.delete( TABLE_NAME, null, null);
            db.setTransactionSuccessful();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
        }
    }
}
