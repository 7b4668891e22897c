/*
 * Stores and reads operator photo records in a local SQLite table, with each OperatorPhoto field
 * mapped to one column. Static onCreate builds the table and static onUpgrade hands migration to
 * OperatorPhotoTableMigrator. Instance methods open the database held by BaseTableAdapter and wrap
 * each insert, query or delete in its own transaction. Each call goes through
 * SQLiteInstrumentation when the handle is an SQLiteDatabase. Errors are printed and swallowed, so
 * callers get a default value instead of an exception.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.OperatorPhoto;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

public class OperatorPhotoAdaptor extends BaseTableAdapter
{
    /*
        Contract
     */
    public static final String TABLE_NAME = "operator_photo";
    /**
     * These column names are shared by the create statement, the migrator's schema and every
     * ContentValues and cursor lookup below, so renaming one here renames it everywhere.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_ENTITY_STATE = "entity_state";
    public static final String KEY_PHOTO = "photo";
    public static final String KEY_THUMBNAIL = "thumbnail";
    public static final String KEY_DELETED = "deleted";
    public static final String KEY_DATE_CREATED = "date_created";
    public static final String KEY_DATE_MODIFIED = "date_modified";

    private static final String TAG = "OperatorPhotoAdaptor";

    /*
        Constructors
     */
    public OperatorPhotoAdaptor(Context context)
    {
        super(context);
    }

    /*
        Methods
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Migration is delegated entirely, and this class does not alter the table itself on
        // upgrade.
        OperatorPhotoTableMigrator migrator = new OperatorPhotoTableMigrator(db);
        migrator.doMigration(oldVersion, newVersion);
    }

    public static void onCreate(SQLiteDatabase db) {
        try {
            db.beginTransaction();

            // This statement matches OperatorPhotoTableMigrator's version 32 schema because both
            // describe the same table, so a column change must be made in both places.
            String createSql = "create table " + TABLE_NAME + " (" +
                    "\"" + KEY_ID + "\" INTEGER PRIMARY KEY  UNIQUE , " +
                    "\"" + KEY_ENTITY_STATE + "\" INTEGER, " +
                    "\"" + KEY_PHOTO + "\" TEXT, " +
                    "\"" + KEY_THUMBNAIL + "\" TEXT, " +
                    "\"" + KEY_DELETED + "\" INTEGER, " +
                    "\"" + KEY_DATE_CREATED + "\" TEXT, " +
                    "\"" + KEY_DATE_MODIFIED + "\" TEXT" +
                    ");";


            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL((SQLiteDatabase) db, createSql);
            } else {
                db.execSQL(createSql);
            }

            // Without this mark, endTransaction in the finally block rolls the create back, which
            // is what happens when execSQL throws.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public long add(OperatorPhoto operator)
    {
        // Stays 0 if an exception is thrown before the replace runs, while replace itself returns
        // the new row id, or -1 when it fails.
        long result = 0;
        try {
            getWritableDB();
            db.beginTransaction();

            ContentValues value = new ContentValues();
            // The caller supplies _id, so the record keeps the same key it has outside this table.
            value.put(KEY_ID, operator.get_id());
            value.put(KEY_ENTITY_STATE, operator.get_entityState());
            value.put(KEY_PHOTO, operator.get_photo());
            value.put(KEY_THUMBNAIL, operator.get_thumbnail());
            // get and getAll treat the record as deleted only when the stored value reads back as
            // 1.
            value.put(KEY_DELETED, operator.is_deleted());
            value.put(KEY_DATE_CREATED, operator.get_dateCreated());
            value.put(KEY_DATE_MODIFIED, operator.get_dateModified());

            if (db instanceof SQLiteDatabase) {
                // This uses replace rather than insert, so a record whose _id already exists
                // overwrites the old row instead of failing on the unique key, and add also serves
                // as an update.
                result = SQLiteInstrumentation.replace((SQLiteDatabase) db, TABLE_NAME, null, value);
            } else {
                result = db.replace(TABLE_NAME, null, value);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return result;
    }

    public ArrayList<OperatorPhoto> getAll()
    {
        OperatorPhoto operator;
        ArrayList<OperatorPhoto> operators = new ArrayList<OperatorPhoto>();
        Cursor cursor = null;
        try {
            // Fills the inherited db field that the rest of the method uses, and the read is
            // wrapped in a transaction just like the writes.
            getReadableDB();
            db.beginTransaction();

            String columns[] = new String[] {
                    KEY_ID,
                    KEY_ENTITY_STATE,
                    KEY_PHOTO,
                    KEY_THUMBNAIL,
                    KEY_DELETED,
                    KEY_DATE_CREATED,
                    KEY_DATE_MODIFIED
            };

            if (db instanceof SQLiteDatabase) {
                cursor = SQLiteInstrumentation.query((SQLiteDatabase) db, TABLE_NAME, columns, null,
                    null, null, null, null);
            } else {
                cursor = db.query(TABLE_NAME, columns, null, null, null, null, null);
            }

            if (cursor != null) {
                cursor.moveToFirst();

                // Walks every row from the first; on an empty table moveToFirst leaves the cursor
                // past the end, so the loop never runs and an empty list is returned.
                while (cursor.isAfterLast() == false) {
                    operator = new OperatorPhoto();
                    operator.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
                    operator.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));
                    operator.set_photo(cursor.getString(cursor.getColumnIndex(KEY_PHOTO)));
                    operator.set_thumbnail(cursor.getString(cursor.getColumnIndex(KEY_THUMBNAIL)));
                    operator.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1 ? true : false);
                    operator.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
                    operator.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));

                    operators.add(operator);
                    cursor.moveToNext();
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both steps run on every path, including after an exception, so the list is returned
            // holding whatever rows were read before the failure.
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }

        return operators;
    }

    public OperatorPhoto get(long id) {
        // A blank OperatorPhoto is returned, never null, when no row matches or the query fails,
        // so a null check cannot detect a miss.
        OperatorPhoto operator = new OperatorPhoto();
        Cursor cursor = null;
        try {
            getReadableDB();
            db.beginTransaction();

            // For id 42 this builds _id=42, with the long concatenated directly rather than bound
            // as a selection argument.
            String whereClause = KEY_ID + "=" + String.valueOf(id);
            String columns[] = new String[] {
                    KEY_ID,
                    KEY_ENTITY_STATE,
                    KEY_PHOTO,
                    KEY_THUMBNAIL,
                    KEY_DELETED,
                    KEY_DATE_CREATED,
                    KEY_DATE_MODIFIED
            };

            if (db instanceof SQLiteDatabase) {
                cursor = SQLiteInstrumentation.query((SQLiteDatabase) db, TABLE_NAME, columns, whereClause,
                    null, null, null, null);
            } else {
                cursor = db.query(TABLE_NAME, columns, whereClause, null, null, null, null);
            }
            if (cursor != null) {
                cursor.moveToFirst();

                // Only the first row is read, and since _id is the primary key at most one row can
                // match.
                if (cursor.isAfterLast() == false) {
                    operator.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
                    operator.set_entityState(cursor.getInt(cursor.getColumnIndex(KEY_ENTITY_STATE)));
                    operator.set_photo(cursor.getString(cursor.getColumnIndex(KEY_PHOTO)));
                    operator.set_thumbnail(cursor.getString(cursor.getColumnIndex(KEY_THUMBNAIL)));
                    operator.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1 ? true : false);
                    operator.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
                    operator.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            db.endTransaction();
        }

        return operator;
    }

    /**
     * Removes the row with the given id; if none matches nothing changes, and errors are only
     * printed.
     */
    public void delete(long id)
    {
        try {
            getWritableDB();
            db.beginTransaction();

            // For id 7 this builds _id="7", quoted unlike the clause in get.
            String whereClause = KEY_ID + "=\"" + id + "\"";

            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.delete((SQLiteDatabase) db, TABLE_NAME, whereClause, null);
            } else {
                db.delete(TABLE_NAME, whereClause, null);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteAll() {
        try {
            getWritableDB();
            db.beginTransaction();

            if (db instanceof SQLiteDatabase) {
                // A null where clause removes every row but keeps the table itself.
                SQLiteInstrumentation.delete((SQLiteDatabase) db, TABLE_NAME, null, null);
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
}
