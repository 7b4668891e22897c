/*
 * Stores AgentCertification records in the agent_certification SQLite table: onCreate builds the
 * table, onUpgrade hands version changes to AgentCertificationTableMigrator, and the instance
 * methods insert or replace, read and delete rows. Each instance method first calls getWritableDB
 * or getReadableDB, then uses the inherited db field inside its own transaction. It routes the SQL
 * call through SQLiteInstrumentation when db is an SQLiteDatabase. Rows and objects map column by
 * column through the KEY_ and FK_ constants, so a column added here must also be added to the
 * create statement, the migrator schema, add and each of the three read methods. Exceptions are
 * printed and swallowed, so callers see a default result rather than an error.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentCertification;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

public class AgentCertificationAdaptor extends BaseTableAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = "AgentCertificationAdaptor";
    /**
     * These names also appear as quoted identifiers in the create statement's SQL text, so
     * renaming one means changing that text in onCreate and in the migrator as well.
     */
    public static final String TABLE_NAME = "agent_certification";
    //COLUMNS
    public static final String KEY_ID = "_id";
    public static final String KEY_ENTITY_STATE = "entity_state";
    public static final String KEY_VALUE = "value";
    public static final String KEY_DELETED = "deleted";
    public static final String KEY_DATE_CREATED = "date_created";
    public static final String KEY_DATE_MODIFIED = "date_modified";
    public static final String FK_AGENT_ID = "agent_id";
    public static final String FK_CERTIFICATION_ID = "certification_id";

    public AgentCertificationAdaptor(Context thisContext) {
        super(thisContext);
    }


    /**
     * Takes the database's old and new version numbers and leaves all schema change logic for this
     * table to AgentCertificationTableMigrator, built on the same database handle.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {

        AgentCertificationTableMigrator acTableMigrator = new AgentCertificationTableMigrator(db);
        acTableMigrator.doMigration(oldVersion, newVersion);
    }

    /**
     * If execSQL throws, the exception is printed and setTransactionSuccessful is skipped, so
     * endTransaction rolls back and the table is not created, without the caller being told.
     */
    public static void onCreate(SQLiteDatabase db) {
        try{
            db.beginTransaction();
            
            // _id is declared INTEGER PRIMARY KEY, so it aliases SQLite's rowid; that is why the
            // row id returned by replace in add equals the stored _id.
            String dbSql = "create table agent_certification (\"_id\" INTEGER PRIMARY KEY  UNIQUE , \"entity_state\" INTEGER, \"value\" TEXT, \"deleted\" INTEGER, \"date_created\" TEXT, \"date_modified\" TEXT, \"agent_id\" INTEGER, \"certification_id\" INTEGER);";
            if(db instanceof SQLiteDatabase){
                SQLiteInstrumentation.execSQL( (SQLiteDatabase) db, dbSql);
            }else{
                db.execSQL(dbSql);
            }
            
            db.setTransactionSuccessful();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            db.endTransaction();
        }
    }


    /**
     * Inserts or replaces the given certification row.
     *
     * @param agentLess
     *            certification to store
     * @return row id, or 0 if an exception occurred
     */
    public long add(AgentCertification agentLess) {

        // Stays 0 when an exception is thrown before replace returns; replace itself reports a
        // failed insert as -1.
        long returnNDX = 0;
        try {

            this.getWritableDB();
            db.beginTransaction();

            ContentValues initialValues = new ContentValues();

            // The caller's _id is written explicitly, so replace deletes any existing row with
            // that id and inserts this one; adding an object with id 12 twice leaves a single row
            // with id 12 holding the second object's values.
            initialValues.put(KEY_ID, agentLess.get_id());
            initialValues.put(KEY_ENTITY_STATE, agentLess.get_entityState());
            initialValues.put(KEY_VALUE, agentLess.get_value());
            // The boolean is stored as 1 or 0, which the read methods turn back into a boolean by
            // comparing with 1.
            initialValues.put(KEY_DELETED, agentLess.is_deleted());
            initialValues.put(KEY_DATE_CREATED, agentLess.get_dateCreated());
            initialValues.put(KEY_DATE_MODIFIED, agentLess.get_dateModified());
            initialValues.put(FK_AGENT_ID, agentLess.get_fkAgentId());
            initialValues.put(FK_CERTIFICATION_ID, agentLess.get_fkCertificationId());
            
            if (db instanceof SQLiteDatabase) {
                returnNDX = SQLiteInstrumentation.replace((SQLiteDatabase) db, TABLE_NAME, null, initialValues);
            } else {
                returnNDX = db.replace(TABLE_NAME, null, initialValues);
            }

            // Reached only when nothing above threw; the endTransaction in finally then commits,
            // and otherwise it rolls back.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }



        return returnNDX;
    }


    /**
     * @return all certification rows of the table
     */
    public ArrayList<AgentCertification> getAll() {

        Cursor cur = null;
        ArrayList<AgentCertification> results = new ArrayList<>();
        try {

            this.getReadableDB();
            // Reads also run inside a transaction, which is ended in finally whether or not the
            // query succeeds.
            db.beginTransaction();
            
            String[] select = new String[]{KEY_ID, KEY_ENTITY_STATE, KEY_VALUE, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_AGENT_ID, FK_CERTIFICATION_ID};
            
            if(db instanceof SQLiteDatabase){
                // No where clause, ordering or limit is given, so every row, including rows
                // flagged deleted, comes back in SQLite's default order.
                cur = SQLiteInstrumentation.query((SQLiteDatabase) db, TABLE_NAME, select, null, null, null, null, null);
            }else{
                cur = db.query(TABLE_NAME, select, null, null, null, null, null);
            }
            
            if (cur != null){
                // On an empty cursor isAfterLast is already true, so the loop body never runs and
                // an empty list is returned. Column indexes are looked up by name again for each
                // row.
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    AgentCertification agentLess = new AgentCertification();
                    agentLess.set_id(cur.getLong(cur.getColumnIndex(KEY_ID)));
                    agentLess.set_entityState(cur.getInt(cur.getColumnIndex(KEY_ENTITY_STATE)));
                    agentLess.set_value(cur.getString(cur.getColumnIndex(KEY_VALUE)));
                    agentLess.set_deleted(cur.getInt(cur.getColumnIndex(KEY_DELETED)) == 1);
                    agentLess.set_dateCreated(cur.getLong(cur.getColumnIndex(KEY_DATE_CREATED)));
                    agentLess.set_dateModified(cur.getLong(cur.getColumnIndex(KEY_DATE_MODIFIED)));
                    agentLess.set_fkAgentId(cur.getLong(cur.getColumnIndex(FK_AGENT_ID)));
                    agentLess.set_fkCertificationId(cur.getLong(cur.getColumnIndex(FK_CERTIFICATION_ID)));
                    
                    results.add(agentLess);
                }
            }
            
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            // The cursor is closed after the transaction ends; if a later row throws, the rows
            // already added stay in results and are still returned.
            if (cur != null) {
                cur.close();
            }
        }

        return results;

    }


    /**
     * @return the row with the given id, or an empty certification if none matches
     */
    public AgentCertification get(long id) {

        Cursor cur = null;
        // Returned unchanged when no row matches or an exception occurs, so callers get an object
        // on which no setter has run rather than null.
        AgentCertification agentLess = new AgentCertification();

        try {

            this.getReadableDB();
            db.beginTransaction();

            // The id is concatenated into the SQL text, so id 7 gives the clause _id=7; because
            // _id is the primary key, at most one row can match.
            String whereClause = KEY_ID + "=" + String.valueOf(id);
            String[] select = new String[]{KEY_ID, KEY_ENTITY_STATE, KEY_VALUE, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_AGENT_ID, FK_CERTIFICATION_ID};
            
            if(db instanceof SQLiteDatabase){
                cur = SQLiteInstrumentation.query((SQLiteDatabase) db, TABLE_NAME, select, whereClause, null, null, null, null);
            }else{
                cur = db.query(TABLE_NAME, select, whereClause, null, null, null, null);
            }
            
            if (cur != null) {
                cur.moveToFirst();
                // For an empty result isAfterLast is true right after moveToFirst, so the copy is
                // skipped and the object keeps its default fields.
                if (!cur.isAfterLast()) {
                    agentLess.set_id(cur.getLong(cur.getColumnIndex(KEY_ID)));
                    agentLess.set_entityState(cur.getInt(cur.getColumnIndex(KEY_ENTITY_STATE)));
                    agentLess.set_value(cur.getString(cur.getColumnIndex(KEY_VALUE)));
                    agentLess.set_deleted(cur.getInt(cur.getColumnIndex(KEY_DELETED)) == 1);
                    agentLess.set_dateCreated(cur.getLong(cur.getColumnIndex(KEY_DATE_CREATED)));
                    agentLess.set_dateModified(cur.getLong(cur.getColumnIndex(KEY_DATE_MODIFIED)));
                    agentLess.set_fkAgentId(cur.getLong(cur.getColumnIndex(FK_AGENT_ID)));
                    agentLess.set_fkCertificationId(cur.getLong(cur.getColumnIndex(FK_CERTIFICATION_ID)));

                }
            }
            
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
            db.endTransaction();
        }

        return agentLess;

    }

    /**
     * 
     * @param agentId
     * @param certificationId
     * @return the matching row, or an empty certification if none matches
     */
    public AgentCertification getByAgentAndCertificationId(long agentId, long certificationId) {

        Cursor cur = null;
        AgentCertification agentLess = new AgentCertification();

        try {

            this.getReadableDB();
            db.beginTransaction();

            // For agentId 3 and certificationId 9 this builds agent_id=3 AND certification_id=9;
            // if several rows share that pair, only the first row the cursor returns is copied.
            String whereClause = FK_AGENT_ID + "=" + String.valueOf(agentId) + " AND " 
                    + FK_CERTIFICATION_ID + "=" + String.valueOf(certificationId);
            String[] select = new String[]{KEY_ID, KEY_ENTITY_STATE, KEY_VALUE, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_AGENT_ID, FK_CERTIFICATION_ID};
            
            if(db instanceof SQLiteDatabase){
                cur = SQLiteInstrumentation.query((SQLiteDatabase) db, TABLE_NAME, select, whereClause, null, null, null, null);
            }else{
                cur = db.query(TABLE_NAME, select, whereClause, null, null, null, null);
            }
            
            if (cur != null) {
                cur.moveToFirst();
                if (!cur.isAfterLast()) {
                    agentLess.set_id(cur.getLong(cur.getColumnIndex(KEY_ID)));
                    agentLess.set_entityState(cur.getInt(cur.getColumnIndex(KEY_ENTITY_STATE)));
                    agentLess.set_value(cur.getString(cur.getColumnIndex(KEY_VALUE)));
                    agentLess.set_deleted(cur.getInt(cur.getColumnIndex(KEY_DELETED)) == 1);
                    agentLess.set_dateCreated(cur.getLong(cur.getColumnIndex(KEY_DATE_CREATED)));
                    agentLess.set_dateModified(cur.getLong(cur.getColumnIndex(KEY_DATE_MODIFIED)));
                    agentLess.set_fkAgentId(cur.getLong(cur.getColumnIndex(FK_AGENT_ID)));
                    agentLess.set_fkCertificationId(cur.getLong(cur.getColumnIndex(FK_CERTIFICATION_ID)));

                }
            }
            
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
            db.endTransaction();
        }

        return agentLess;

    }






    /**
     * @param id
     */
    public void delete(long id) {


        try {

            this.getWritableDB();
            db.beginTransaction();

            // For id 5 the clause reads _id="5"; when no row matches, delete removes nothing and
            // no error is raised.
            String whereClause = KEY_ID + "=\"" + id + "\"";

            if(db instanceof SQLiteDatabase){
                SQLiteInstrumentation.delete((SQLiteDatabase) db, TABLE_NAME, whereClause, null);
            }else{
                db.delete(TABLE_NAME, whereClause, null);
            }
            
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Passing a null where clause to delete removes every row of the table, including rows flagged
     * deleted, and leaves the table itself in place.
     */
    public void deleteAll() {


        try {

            this.getWritableDB();
            db.beginTransaction();

            if(db instanceof SQLiteDatabase){
                SQLiteInstrumentation.delete((SQLiteDatabase) db, TABLE_NAME, null, null);
            }else{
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
