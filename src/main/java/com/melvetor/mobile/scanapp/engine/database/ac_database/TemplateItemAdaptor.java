/*
 * Reads and writes rows of the template_item table, mapping each row to and from a TemplateItem.
 * The static onCreate builds the table directly, and onUpgrade hands version changes to
 * TemplateItemTableMigrator. Each instance method first calls the inherited getWritableDB or
 * getReadableDB and then uses the db field. It wraps its single statement in a transaction and
 * sends the SQL through SQLiteInstrumentation when db is an SQLiteDatabase. Exceptions are printed
 * and swallowed, so callers see 0, an empty list or an empty TemplateItem instead of an error.
 */
package com.melvetor.mobile.scanapp.engine.database.ac_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.database.BaseTableAdapter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.TemplateItem;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

public class TemplateItemAdaptor extends BaseTableAdapter {
    private static final String TAG = "TemplateItemAdaptor";

    public static final String TABLE_NAME = "template_item";

    public static final String KEY_ID = "_id";
    public static final String KEY_EVENT_ID = "event_id";

    public static final String KEY_ORDER_INDEX = "order_index";
    public static final String KEY_SELECTED = "selected";
    public static final String KEY_DELETED = "deleted";
    public static final String KEY_DATE_CREATED = "date_created";

    public static final String KEY_DATE_MODIFIED = "date_modified";
    public static final String FK_EVENTS_TEMPLATE_ID = "events_template_id";

    public TemplateItemAdaptor(Context context) {
        super(context);
    }

    /**
     * Delegates to the table migrator, which receives the version range for this upgrade.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new TemplateItemTableMigrator(db).doMigration(oldVersion, newVersion);
    }

    /**
     * The create statement here matches schemaV32 in TemplateItemTableMigrator, so a column change
     * must be made in both places. If execSQL throws, setTransactionSuccessful is skipped and
     * endTransaction rolls back. The table is then not created, and the caller gets no error.
     */
    public static void onCreate(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            if(db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL((SQLiteDatabase)db, "create table template_item (\"_id\" INTEGER PRIMARY KEY  UNIQUE , \"event_id\" INTEGER, \"order_index\" INTEGER, \"selected\" INTEGER, \"deleted\" INTEGER, \"date_created\" TEXT, \"date_modified\" TEXT, \"events_template_id\" INTEGER);");
            } else {
                db.execSQL("create table template_item (\"_id\" INTEGER PRIMARY KEY  UNIQUE , \"event_id\" INTEGER, \"order_index\" INTEGER, \"selected\" INTEGER, \"deleted\" INTEGER, \"date_created\" TEXT, \"date_modified\" TEXT, \"events_template_id\" INTEGER);");
            }

            db.setTransactionSuccessful();
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Uses replace, which is SQLite's INSERT OR REPLACE, so a doc whose _id already exists
     * overwrites that row instead of failing. The result is the row id from replace, or 0 if an
     * exception is thrown before it is assigned.
     */
    public long add(TemplateItem doc) {
        long result = 0;
        try {
            getWritableDB();
            db.beginTransaction();

            ContentValues cv = new ContentValues();

            // The caller's own id is stored, so two adds with the same id leave one row holding
            // the later values.
            cv.put(KEY_ID, doc.get_id());
            cv.put(KEY_EVENT_ID, doc.get_eventId());

            cv.put(KEY_ORDER_INDEX, doc.get_orderIndex());
            // ContentValues stores a boolean as the integer 1 or 0, which is the form the readers
            // compare against 1.
            cv.put(KEY_SELECTED, doc.is_selected());
            cv.put(KEY_DELETED, doc.is_deleted());
            // The date columns are declared TEXT, but the readers fetch them back with getLong.
            cv.put(KEY_DATE_CREATED, doc.get_dateCreated());

            cv.put(KEY_DATE_MODIFIED, doc.get_dateModified());
            cv.put(FK_EVENTS_TEMPLATE_ID, doc.get_fkEventsTemplateId());

            if(db instanceof SQLiteDatabase) {
                result = SQLiteInstrumentation.replace((SQLiteDatabase)db, TABLE_NAME, null, cv);
            } else {
                result = db.replace(TABLE_NAME, null, cv);
            }

            db.setTransactionSuccessful();
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return result;
    }



    /**
     * Returns every row, including rows with deleted set to 1. There is no ORDER BY, so the order
     * is whatever SQLite produces. On an error the list holds only the rows read before the
     * failure.
     */
    public ArrayList<TemplateItem> getAll() {
        Cursor c = null;
        ArrayList<TemplateItem> cats = new ArrayList<TemplateItem>();

        try {
            getReadableDB();
            // Reads are also wrapped in a transaction and marked successful, in the same way as
            // the write methods.
            db.beginTransaction();
            String[] columns = new String[]{ KEY_ID, KEY_EVENT_ID, KEY_ORDER_INDEX, KEY_SELECTED, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_EVENTS_TEMPLATE_ID };
            if(db instanceof SQLiteDatabase) {
                c = SQLiteInstrumentation.query((SQLiteDatabase)db, TABLE_NAME, columns, null, null, null, null, null);
            } else {
                c = db.query(TABLE_NAME, columns, null, null, null, null, null);
            }

            if(c != null) {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    TemplateItem doc = new TemplateItem();

                    doc.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
                    doc.set_eventId(c.getLong(c.getColumnIndex(KEY_EVENT_ID)));

                    doc.set_orderIndex(c.getInt(c.getColumnIndex(KEY_ORDER_INDEX)));
                    // A flag is true only when the stored value is exactly 1. A NULL reads as 0,
                    // so it becomes false.
                    doc.set_selected((c.getInt(c.getColumnIndex(KEY_SELECTED)) == 1 ? true : false));
                    doc.set_deleted((c.getInt(c.getColumnIndex(KEY_DELETED)) == 1 ? true : false));
                    doc.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));

                    doc.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));
                    doc.set_fkEventsTemplateId(c.getLong(c.getColumnIndex(FK_EVENTS_TEMPLATE_ID)));

                    cats.add(doc);
                }
            }
            db.setTransactionSuccessful();
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            // The cursor is closed after the transaction ends, even when the query threw.
            if(c != null) {
                c.close();
            }
        }
        return cats;
    }

    /**
     * Same mapping as getAll, restricted to rows whose events_template_id equals the argument. For
     * example, 42 produces the filter events_template_id=42. Deleted rows are not excluded.
     */
    public ArrayList<TemplateItem> getAll_ByEventTemplateId(long eventTemplateId) {
        Cursor c = null;
        ArrayList<TemplateItem> cats = new ArrayList<TemplateItem>();

        try {
            getReadableDB();
            db.beginTransaction();

            // The id is a long, so concatenating it yields a plain number in the SQL.
            String where = FK_EVENTS_TEMPLATE_ID + "=" + String.valueOf(eventTemplateId);

            String[] columns = new String[]{ KEY_ID, KEY_EVENT_ID, KEY_ORDER_INDEX, KEY_SELECTED, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_EVENTS_TEMPLATE_ID };
            if(db instanceof SQLiteDatabase) {
                c = SQLiteInstrumentation.query((SQLiteDatabase)db, TABLE_NAME, columns, where, null, null, null, null);
            } else {
                c = db.query(TABLE_NAME, columns, where, null, null, null, null);
            }

            if(c != null) {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    TemplateItem doc = new TemplateItem();

                    doc.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
                    doc.set_eventId(c.getLong(c.getColumnIndex(KEY_EVENT_ID)));

                    doc.set_orderIndex(c.getInt(c.getColumnIndex(KEY_ORDER_INDEX)));
                    doc.set_selected((c.getInt(c.getColumnIndex(KEY_SELECTED)) == 1 ? true : false));
                    doc.set_deleted((c.getInt(c.getColumnIndex(KEY_DELETED)) == 1 ? true : false));
                    doc.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));

                    doc.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));
                    doc.set_fkEventsTemplateId(c.getLong(c.getColumnIndex(FK_EVENTS_TEMPLATE_ID)));

                    cats.add(doc);
                }
            }
            db.setTransactionSuccessful();
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            if(c != null) {
                c.close();
            }
        }
        return cats;
    }


    /**
     * Never returns null. When no row matches or an error occurs, the result is a new TemplateItem
     * with its default field values. For example, get(7) with no row 7 returns such an empty
     * object, and callers must tell it apart from a real row by its fields.
     */
    public TemplateItem get(long id) {
        Cursor c = null;
        TemplateItem doc = new TemplateItem();

        try {
            getReadableDB();
            db.beginTransaction();

            String where = KEY_ID + "=" + String.valueOf(id);

            String[] columns = new String[]{ KEY_ID, KEY_EVENT_ID, KEY_ORDER_INDEX, KEY_SELECTED, KEY_DELETED, KEY_DATE_CREATED, KEY_DATE_MODIFIED, FK_EVENTS_TEMPLATE_ID };
            if(db instanceof SQLiteDatabase) {
                c = SQLiteInstrumentation.query((SQLiteDatabase)db, TABLE_NAME, columns, where, null, null, null, null);
            } else {
                c = db.query(TABLE_NAME, columns, where, null, null, null, null);
            }

            if(c != null) {
                // only the first matching row is read
                c.moveToFirst();
                if (!c.isAfterLast()) {

                    doc.set_id(c.getLong(c.getColumnIndex(KEY_ID)));
                    doc.set_eventId(c.getLong(c.getColumnIndex(KEY_EVENT_ID)));

                    doc.set_orderIndex(c.getInt(c.getColumnIndex(KEY_ORDER_INDEX)));
                    doc.set_selected((c.getInt(c.getColumnIndex(KEY_SELECTED)) == 1 ? true : false));
                    doc.set_deleted((c.getInt(c.getColumnIndex(KEY_DELETED)) == 1 ? true : false));
                    doc.set_dateCreated(c.getLong(c.getColumnIndex(KEY_DATE_CREATED)));

                    doc.set_dateModified(c.getLong(c.getColumnIndex(KEY_DATE_MODIFIED)));
                    doc.set_fkEventsTemplateId(c.getLong(c.getColumnIndex(FK_EVENTS_TEMPLATE_ID)));
                }
            }
            db.setTransactionSuccessful();
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            // Here the cursor is closed before endTransaction, the reverse of the order used in
            // getAll.
            if(c != null) {
                c.close();
            }
            db.endTransaction();
        }
        return doc;
    }

    /**
     * Removes the row whose _id matches. An id with no row deletes nothing and raises nothing.
     */
    public void delete(long id) {
        try {
            getWritableDB();
            db.beginTransaction();
            if(db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.delete((SQLiteDatabase)db, TABLE_NAME, KEY_ID + "=\"" + id + "\"", null);
            } else {
                db.delete(TABLE_NAME, KEY_ID + "=\"" + id + "\"", null);
            }
            db.setTransactionSuccessful();
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A null where clause removes every row. The table itself and its schema remain.
     */
    public void deleteAll() {
        try {
            getWritableDB();
            db.beginTransaction();

            if(db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.delete((SQLiteDatabase)db, TABLE_NAME, null, null);
            } else {
                db.delete(TABLE_NAME, null, null);
            }

            db.setTransactionSuccessful();

        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
