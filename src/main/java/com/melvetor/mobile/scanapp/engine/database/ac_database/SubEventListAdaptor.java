/*
 * Stores sub-event lists in the subevent_list table of an Android SQLite database and reads them
 * back as SubEventList objects. onCreate builds the table and then an index on parent_id, and
 * onUpgrade hands version changes to SubEventListTableMigrator. Each instance method prepares the
 * inherited db with getWritableDB or getReadableDB and runs one transaction that is ended in
 * finally. Exceptions are printed rather than rethrown, so callers see a failure only as 0, null,
 * or an empty or partial list. The two ...AndChildren methods pair a list row with its sub events
 * through the SubEventAdaptor from DatabaseManager.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.SubEventList;
import com.melvetor.mobile.scanapp.engine.util.Logger;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

public class SubEventListAdaptor extends BaseTableAdapter{

        /**
         * These column names serve as ContentValues keys and cursor lookups, while onCreate's SQL
         * spells the same names as literals, so a rename must change both.
         */
        public static final String TABLE_NAME="subevent_list";
        public static final String KEY_ID="_id";
        public static final String KEY_TITLE="title";
        public static final String KEY_MANDATORY_SELECTION = "mandatory_selection";
        public static final String KEY_PARENT_ID="parent_id";
        public static final String KEY_DELETED="deleted";
        public static final String KEY_DATE_CREATED="date_created";
        public static final String KEY_DATE_MODIFIED="date_modified";


        private static final String TAG = "SubEventListAdaptor";

        public SubEventListAdaptor(Context context) {
            super(context);
        }

    /**
     * Receives the stored and target schema versions; all of the upgrade work is done by
     * SubEventListTableMigrator.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,	int newVersion) {
        SubEventListTableMigrator migrator;
        migrator= new SubEventListTableMigrator(db);
        migrator.doMigration(oldVersion, newVersion);
    }

    /**
     * _id is a plain INTEGER primary key, so add stores whatever id the entity carries. Errors are
     * printed and swallowed, and createIndexes still runs after a failed create.
     */
    public static void onCreate(SQLiteDatabase db) {

        try {
            db.beginTransaction();
            String query = "create table " + TABLE_NAME + " (\"_id\" INTEGER PRIMARY KEY  UNIQUE , \"title\" TEXT, " +
                    "\"mandatory_selection\" INTEGER, \"parent_id\" INTEGER, \"deleted\" INTEGER, "+
                    "\"date_created\" TEXT, \"date_modified\" TEXT);";
            // database calls go through the New Relic instrumentation
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(query);
            } else {
                // db is a SQLiteDatabase parameter that has already been used on the line that
                // begins the transaction, so the instanceof test holds and this branch is the one
                // that runs.
                SQLiteInstrumentation.execSQL(db, query);
            }
            // Without this call, endTransaction in finally rolls the create statement back.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            db.endTransaction();
        }
        // Runs only after the table's transaction has ended and uses its own transaction. If the
        // table was not created, the index statement fails too, and that error is also swallowed.
        createIndexes(db);
    }

        /**
         * Indexes parent_id, the column that getByParentId filters on and that
         * deleteSubEventListAndChildren relies on.
         */
        private static void createIndexes(SQLiteDatabase db) {
            try {
                db.beginTransaction();
                String query = "create index " + TABLE_NAME + "_parent_id_idx on " + TABLE_NAME + "(" +KEY_PARENT_ID + ");";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(query);
                } else {
                    SQLiteInstrumentation.execSQL(db, query);
                }
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally{
                db.endTransaction();
            }
        }

        /**
         * Writes every column, including _id taken from the entity, using replace. An existing row
         * with the same _id is therefore removed and rewritten rather than rejected. Returns the
         * row id that replace reports, which is -1 if SQLite rejects the row, or 0 if an exception
         * is thrown before replace returns.
         */
        public long add(SubEventList entity){
            long id = 0;
        try{
            getWritableDB();
            db.beginTransaction();

            ContentValues args = new ContentValues();

            args.put(KEY_ID, entity.get_id());
            args.put(KEY_TITLE, entity.get_title());
            // Boolean values are bound as 1 or 0, which is what the readers test with == 1.
            args.put(KEY_MANDATORY_SELECTION, entity.is_mandatorySelection());
            args.put(KEY_PARENT_ID, entity.get_parentId());
            args.put(KEY_DELETED, entity.is_deleted());
            args.put(KEY_DATE_CREATED, entity.get_dateCreated());
            args.put(KEY_DATE_MODIFIED, entity.get_dateModified());

            id = !(db instanceof SQLiteDatabase) ? db.replace(TABLE_NAME, null, args)
                    : SQLiteInstrumentation.replace(db, TABLE_NAME, null, args);
            db.setTransactionSuccessful();
       }catch(Exception e){
           e.printStackTrace();
      } finally {
            db.endTransaction();
        }

        return id;
    }


    /**
     * Returns every row in no guaranteed order, including rows flagged deleted, because that
     * column is not filtered. An empty table gives an empty list, and an exception mid-read
     * returns the rows built so far.
     */
    public ArrayList<SubEventList> getAll(){

        ArrayList<SubEventList> list = new ArrayList<SubEventList>();

        Cursor cursor = null;

        try {
            getReadableDB();
            db.beginTransaction();

            String[] columns = new String[]{KEY_ID, KEY_TITLE, KEY_MANDATORY_SELECTION,KEY_DELETED,
                    KEY_DATE_CREATED, KEY_DATE_MODIFIED, KEY_PARENT_ID};
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(TABLE_NAME, columns, null, null, null, null, null);
            } else {
                cursor = SQLiteInstrumentation.query(db, TABLE_NAME, columns, null, null, null, null, null);
            }

            if (cursor != null){
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // body never runs.
                cursor.moveToFirst();

                while(!cursor.isAfterLast())
                {
                    SubEventList entity = new SubEventList();

                    int idIndex = cursor.getColumnIndex(KEY_ID);
                    entity.set_id(cursor.getLong(idIndex));
                    entity.set_title(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
                    entity.set_mandatorySelection(cursor.getInt(cursor.getColumnIndex(KEY_MANDATORY_SELECTION)) == 1);
                    entity.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1);
                    // The date columns are declared TEXT but read with getLong, so only values
                    // that parse as integers read back intact.
                    entity.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
                    entity.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
                    entity.set_parentId(cursor.getLong(cursor.getColumnIndex(KEY_PARENT_ID)));
                    list.add(entity);

                    cursor.moveToNext();
                }
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Looks up one row by primary key. Returns null when no row matches or when the read throws.
     */
    public SubEventList get(long id){
        SubEventList entity = null;
        Cursor cursor = null;

        try{
            getReadableDB();
            db.beginTransaction();

            String where = KEY_ID + "=" + String.valueOf(id);

            String[] columns = new String[]{KEY_ID, KEY_TITLE, KEY_MANDATORY_SELECTION,KEY_DELETED,
                    KEY_DATE_CREATED, KEY_DATE_MODIFIED, KEY_PARENT_ID};
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(TABLE_NAME, columns, where, null, null, null, null);
            } else {
                cursor = SQLiteInstrumentation.query(db, TABLE_NAME, columns, where, null, null, null, null);
            }

            if (cursor != null){
                cursor.moveToFirst();

                // _id is unique, so at most one row can match.
                if (!cursor.isAfterLast())
                {
                    entity = new SubEventList();

                    entity.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
                    entity.set_title(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
                    entity.set_mandatorySelection(cursor.getInt(cursor.getColumnIndex(KEY_MANDATORY_SELECTION)) == 1);
                    entity.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1);
                    entity.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
                    entity.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
                    entity.set_parentId(cursor.getLong(cursor.getColumnIndex(KEY_PARENT_ID)));

                }
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
            {
                cursor.close();
            }
            db.endTransaction();
        }

        return entity;
    }

    /**
     * Returns the first row whose parent_id equals id, or null if none matches or the read fails.
     * The query has no ordering, so with several lists under one parent, which one comes back is
     * not fixed. Unlike the other readers, this one also sends failures to Logger.LogError.
     */
    public SubEventList getByParentId(long id){
        SubEventList entity = null;
        Cursor cursor = null;

        try{
            getReadableDB();
            db.beginTransaction();

            String where = KEY_PARENT_ID + "=" + String.valueOf(id);

            String[] columns = new String[]{KEY_ID, KEY_TITLE, KEY_MANDATORY_SELECTION,KEY_DELETED,
                    KEY_DATE_CREATED, KEY_DATE_MODIFIED, KEY_PARENT_ID};
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(TABLE_NAME, columns, where, null, null, null, null);
            } else {
                cursor = SQLiteInstrumentation.query(db, TABLE_NAME, columns, where, null, null, null, null);
            }

            if (cursor != null){
                cursor.moveToFirst();

                if (!cursor.isAfterLast())
                {
                    entity = new SubEventList();

                    entity.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
                    entity.set_title(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
                    entity.set_mandatorySelection(cursor.getInt(cursor.getColumnIndex(KEY_MANDATORY_SELECTION)) == 1);
                    entity.set_deleted(cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1);
                    entity.set_dateCreated(cursor.getLong(cursor.getColumnIndex(KEY_DATE_CREATED)));
                    entity.set_dateModified(cursor.getLong(cursor.getColumnIndex(KEY_DATE_MODIFIED)));
                    entity.set_parentId(cursor.getLong(cursor.getColumnIndex(KEY_PARENT_ID)));
                    
                   
                }
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Logger.LogError(TAG,e);
            e.printStackTrace();
        } finally {
            if (cursor != null)
            {
                cursor.close();
            }
            db.endTransaction();
        }

        return entity;
    }
    
    /**
     * Saves the list row and then its sub events, each write in its own transaction. add swallows
     * its own errors, so the sub events are still saved when the list row was not.
     */
    public void saveSubEventListAndChildren(SubEventList entity){
        try{
        	add(entity);
    		SubEventAdaptor adaptor = DatabaseManager.Instance().getSubEventAdaptor();
    		adaptor.saveSubEventsAndChildren(entity.get_subEvents());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Finds the list by its parent's id, then deletes its sub events through SubEventAdaptor, and
     * only after that deletes the list row. If no list has that parent, getByParentId returns null
     * and list.get_id() throws a NullPointerException, which is caught here, so nothing is
     * deleted. The steps are separate transactions, so a failed delete afterwards leaves the list
     * row behind with its sub events gone.
     */
    public void deleteSubEventListAndChildren(long parentLocalId){
        try{
        	SubEventList list = getByParentId(parentLocalId);
        	SubEventAdaptor adaptor = DatabaseManager.Instance().getSubEventAdaptor();
        	adaptor.deleteSubEventsAndChildren(list.get_id(), 1);
        	delete(list.get_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

        /**
         * The id is quoted as a text literal, but the INTEGER affinity of _id converts numeric
         * text before the comparison, so it still matches. If no row matches, nothing changes.
         */
        public void delete(long id) {
            try{
                getWritableDB();
                db.beginTransaction();

                String where = KEY_ID + "=\"" + id + "\"";
                if (!(db instanceof SQLiteDatabase)) {
                    db.delete(TABLE_NAME, where, null);
                } else {
                    SQLiteInstrumentation.delete(db, TABLE_NAME, where, null);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }

        /**
         * A null where clause removes every row here; sub events saved through SubEventAdaptor are
         * left untouched.
         */
        public void deleteAll() {
            try{
                getWritableDB();
                db.beginTransaction();

                if (!(db instanceof SQLiteDatabase)) {
                    db.delete(TABLE_NAME, null, null);
                } else {
                    SQLiteInstrumentation.delete(db, TABLE_NAME, null, null);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
}
