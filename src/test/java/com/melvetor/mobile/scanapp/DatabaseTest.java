/*
 * Checks the app's local database. A file created through the app must be at version 53, and a
 * version 3 file built from the V3 tables must upgrade to the same tables and column types as a
 * new one. A stored event's name must follow action centers saved again, and the migration content
 * provider must report the agent, invite key, language, units and action center the app stored.
 * Each test starts from a reset back end and a reset app process state.
 */
package com.melvetor.mobile.scanapp;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.ListView;

import com.melvetor.mobile.scanapp.engine.database.DatabaseHelper;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.ActionCenter;
import com.melvetor.mobile.scanapp.engine.util.CacheManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterCallManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterParsers;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.LanguageUtils;
import com.melvetor.mobile.scanapp.ui.views.DateFormatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import backend.BackendServer;
import backend.TestBackend;
import melvetor.mobile.scanapp.app.R;

/** The local database at version 53, its upgrade, the cache of stored events, the migration provider. */
@RunWith(AppTestRunner.class)
public class DatabaseTest {
    // The tables the migrators start from, as a version 3 database held them.
    private static final String[] V3 = {
            "create table package (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, numbers TEXT, image TEXT, event INTEGER, signature BLOB, signature_name TEXT,"
                    + " weight INTEGER, height INTEGER, width INTEGER, length INTEGER, comments TEXT, package_date INTEGER, latitude DOUBLE, longitude DOUBLE, image_size INTEGER, scan_time TEXT)",
            "create table events (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, code INTEGER, name TEXT, signature INTEGER, weight INTEGER, dimensions INTEGER, comment INTEGER, picture INTEGER, epi TEXT)",
            "create table epinumbers (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, code TEXT, name TEXT)",
            "create table tracking (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, datetime INTEGER, altitude DOUBLE, latitude DOUBLE, longitude DOUBLE, accuracy DOUBLE, bearing DOUBLE)",
            "create table appinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, info_key TEXT, info_value TEXT)"};

    /**
     * Application context used for every database, cache and provider call.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.fresh();
        TestLogin.freshProcess();
    }

    /**
     * A query through an adaptor opens the database by the app's own path, so creation or upgrade
     * has run before the version is checked.
     */
    private SQLiteDatabase openThroughApp() {
        DatabaseManager.init(context).getAgentAdaptor().getAll();
        SQLiteDatabase db = DatabaseHelper.Instance(context).getReadableDatabase();
        assertEquals(53, db.getVersion());
        return db;
    }

    /**
     * Maps each table in sqlite_master to its sorted "column type" pairs. Sorted maps and sets
     * make the comparison ignore order, and tables SQLite keeps itself, such as sqlite_sequence
     * for AUTOINCREMENT tables, are compared too.
     */
    private static Map<String, Set<String>> schema(SQLiteDatabase db) {
        Map<String, Set<String>> tables = new TreeMap<>();
        try (Cursor t = db.rawQuery("select name from sqlite_master where type = 'table'", null)) {
            while (t.moveToNext()) {
                Set<String> columns = new TreeSet<>();
                try (Cursor c = db.rawQuery("select name, type from pragma_table_info(?)", new String[]{t.getString(0)})) {
                    while (c.moveToNext()) columns.add(c.getString(0) + " " + c.getString(1));
                }
                tables.put(t.getString(0), columns);
            }
        }
        return tables;
    }

    @Test
    public void oldDatabaseUpgradesToTheTablesOfANewOne() {
        Map<String, Set<String>> fresh = schema(openThroughApp());
        // Closed before deleting, so no open connection keeps the old file in use.
        DatabaseHelper.Instance(context).close();
        context.deleteDatabase("scanapp.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("scanapp.db"), null);
        // Builds the version 3 tables by hand and marks the file as version 3, so the next open
        // must run every upgrade up to 53.
        for (String create : V3) old.execSQL(create);
        old.setVersion(3);
        old.close();
        // Process state is reset again before the app opens the replaced file.
        TestLogin.freshProcess();
        assertEquals(fresh, schema(openThroughApp()));
    }

    @Test
    public void storedEventComesBackFromTheCache() throws Exception {
        TestLogin.login("INVITE-1");
        // After login the cache returns event 101 for EPI100 under its first name.
        assertEquals("Picked up", CacheManager.getEvent(101, "EPI100").get_name());
        backend.renameEvent(101, "Collected");
        // The back end renames the event; fetching the action centers again and adding each one
        // stores the new data, and the cache must then return the new name.
        for (ActionCenter ac : ActionCenterParsers.parseArrayActionCenterFromJSON(ActionCenterCallManager.Get_ActionCenters_Call(context, 1).get_data()))
            DatabaseManager.init(context).getActionCenterAdaptor().add(ac);
        assertEquals("Collected", CacheManager.getEvent(101, "EPI100").get_name());
    }

    @Test
    public void migrationProviderAnswersAnotherAppFromWhatTheAppStored() {
        TestLogin.login("INVITE-1");
        // The language is set directly; the unit system goes through the date format screen,
        // opened as if from login.
        LanguageUtils.setSelectedLanguage(context, "de_DE");
        DateFormatActivity units = Robolectric.buildActivity(DateFormatActivity.class,
                new Intent(context, DateFormatActivity.class).putExtra("caller", "LoginActivity")).setup().get();
        ListView rows = units.findViewById(R.id.lvPreferences);
        // Row 1 opens a choice dialog; its first item, imperial, also leads to inch as the length
        // unit.
        rows.performItemClick(null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0); // imperial
        ContentResolver resolver = context.getContentResolver();
        // The provider returns each stored value as the type string of a URI that names the value.
        assertEquals("AGT-1", resolver.getType(Uri.parse("content://melvetor.mobile.scanapp.app/AgentTag")));
        assertEquals("INVITE-1", resolver.getType(Uri.parse("content://melvetor.mobile.scanapp.app/InviteKey")));
        assertEquals("de_DE", resolver.getType(Uri.parse("content://melvetor.mobile.scanapp.app/PreferredLanguage")));
        assertEquals("imperial_system", resolver.getType(Uri.parse("content://melvetor.mobile.scanapp.app/PreferredUnitSystem")));
        assertEquals("inch", resolver.getType(Uri.parse("content://melvetor.mobile.scanapp.app/PreferredLengthUnit")));
        assertEquals("AC-NORTH", resolver.getType(Uri.parse("content://melvetor.mobile.scanapp.app/CurrentActionCenter")));
    }
}
