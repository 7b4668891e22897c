/*
 * Keeps the subevent_list_children link table, where each row pairs a sub-event list id with a
 * sub-event id, and maps those rows to SubeventListChildren objects. onCreate runs the same create
 * statement as the version 32 schema in SubEventListChildrenTableMigrator, and onUpgrade passes
 * version changes to that migrator. Each instance method prepares the inherited db, runs one
 * transaction that is ended in finally, and prints exceptions instead of throwing them.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.SubeventListChildren;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

public class SubEventListChildrenAdaptor extends BaseTableAdapter{

    public static final String TABLE_NAME="subevent_list_children";
    public static final String KEY_ID="_id";
    public static final String FK_SUBEVENT_LIST_ID="subevent_list_id";
    /**
     * This value must match, character for character, the quoted column name in onCreate and in
     * schemaV32, because it is used as the ContentValues key and as the cursor column name.
     */
    public static final String FK_SUBEVENT_ID="subevent_id;";

    private static final String TAG = "SubEventListChildrenAdaptor";

    public SubEventListChildrenAdaptor(Context context) {
        super(context);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,	int newVersion) {
        SubEventListChildrenTableMigrator migrator;
        migrator= new SubEventListChildrenTableMigrator(db);
        migrator.doMigration(oldVersion, newVersion);
    }

    /**
     * _id is AUTOINCREMENT, so SQLite assigns ids and never reuses one, even after rows are
     * deleted.
     */
    public static void onCreate(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            String query = "create table " + TABLE_NAME + " (\"_id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE ," +
                        " \"subevent_list_id\" INTEGER, \"subevent_id;\" INTEGER);";
            // database calls go through the New Relic instrumentation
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
 * No _id is put, so SQLite assigns a new one and replace has no key to collide on. Each call
 * therefore adds a row, even when the same pair is already stored. Returns the new row id, -1 if
 * SQLite rejects the insert, or 0 if an exception is thrown first.
 */
public long add(SubeventListChildren entity){
        long id = 0;
        try{
        getWritableDB();
        db.beginTransaction();

        ContentValues args = new ContentValues();

        args.put(FK_SUBEVENT_LIST_ID, entity.get_fkSubEventListId());
        args.put(FK_SUBEVENT_ID, entity.get_fkSubEventId());

        id = !(db instanceof SQLiteDatabase) ? db.replace(TABLE_NAME, null, args)
                : SQLiteInstrumentation.replace(db, TABLE_NAME, null, args);
        db.setTransactionSuccessful();

        } catch (Exception e){

        e.printStackTrace();

        } finally {

        db.endTransaction();

        }

        return id;

        }

/**
 * Returns all link rows in no guaranteed order. An exception mid-read returns the rows read so
 * far.
 */
public ArrayList<SubeventListChildren> getAll(){

        ArrayList<SubeventListChildren> list = new ArrayList<SubeventListChildren>();

        Cursor cursor = null;

        try {
        getReadableDB();
        db.beginTransaction();

        String[] columns = new String[]{KEY_ID, FK_SUBEVENT_LIST_ID, FK_SUBEVENT_ID};
        if (!(db instanceof SQLiteDatabase)) {
        cursor = db.query(TABLE_NAME, columns, null, null, null, null, null);
        } else {
        cursor = SQLiteInstrumentation.query(db, TABLE_NAME, columns, null, null, null, null, null);
        }

        if (cursor != null){
        cursor.moveToFirst();

        while(!cursor.isAfterLast())
        {
        SubeventListChildren entity = new SubeventListChildren(); 

        int idIndex = cursor.getColumnIndex(KEY_ID);
        entity.set_id(cursor.getLong(idIndex));
        entity.set_fkSubEventListId(cursor.getLong(cursor.getColumnIndex(FK_SUBEVENT_LIST_ID)));
         entity.set_fkSubEventId(cursor.getLong(cursor.getColumnIndex(FK_SUBEVENT_ID)));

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

public SubeventListChildren get(long id){
        // This method never returns null. When no row matches or the read fails, the caller
        // receives this freshly constructed object with its constructor's values, so a null test
        // cannot detect a missing row.
        SubeventListChildren entity = new SubeventListChildren();
        Cursor cursor = null;

        try{
        getReadableDB();
        db.beginTransaction();

        String where = KEY_ID + "=" + String.valueOf(id);

        String[] columns = new String[]{KEY_ID, FK_SUBEVENT_LIST_ID, FK_SUBEVENT_ID};
        if (!(db instanceof SQLiteDatabase)) {
        cursor = db.query(TABLE_NAME, columns, where, null, null, null, null);
        } else {
        cursor = SQLiteInstrumentation.query(db, TABLE_NAME, columns, where, null, null, null, null);
        }

        if (cursor != null){
        cursor.moveToFirst();

        if (!cursor.isAfterLast())
        {
        entity.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
        entity.set_fkSubEventListId(cursor.getLong(cursor.getColumnIndex(FK_SUBEVENT_LIST_ID)));
           entity.set_fkSubEventId(cursor.getLong(cursor.getColumnIndex(FK_SUBEVENT_ID)));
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
 * Deletes by _id. The quoted id still matches because the INTEGER affinity of _id converts numeric
 * text before comparing.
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
 * Clears every link row; the lists and sub events the rows point at are not removed.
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
