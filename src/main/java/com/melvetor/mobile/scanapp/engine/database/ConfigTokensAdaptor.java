/*
 * Stores configuration strings per EPI number in the ConfigTokens SQLite table, with one row per
 * (epi_number, info_key) pair, and converts them to and from a ConfigToken. saveConfigTokens
 * passes each non-empty field to set, which updates the pair's row or inserts a new one.
 * getAllTokensByEPI rebuilds a ConfigToken by calling getByEPI once per field key. Each instance
 * method calls getWritableDB or getReadableDB before using the inherited db field, and runs its
 * SQL inside a transaction. Apart from saveConfigTokens, methods catch exceptions, log them and
 * return a default value, so callers get no error. onCreate builds the table on a new database,
 * and onUpgrade hands version changes to ConfigTokensTableMigrator.
 */
package com.melvetor.mobile.scanapp.engine.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetor.mobile.scanapp.engine.entities.ConfigToken;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.ActionCenter;
import com.melvetor.mobile.scanapp.engine.util.Logger;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class ConfigTokensAdaptor extends BaseTableAdapter
{

    /**
     * Must match the table name written into onCreate's SQL string; ConfigTokensTableMigrator
     * builds its schema from these constants instead.
     */
    public static final String TABLE_NAME = "ConfigTokens";

    public static final String KEY_ID = "_id";
    public static final String KEY_EPI_NUMBER = "epi_number";
    public static final String KEY_KEY = "info_key";
    public static final String KEY_VALUE = "info_value";

    private static final String TAG = "ConfigTokensAdaptor";

    public ConfigTokensAdaptor(Context context)
    {
        super(context);
    }

    /**
     * The statement runs in its own transaction. If execSQL throws, for example because the table
     * already exists, the error is only logged and endTransaction rolls back, so the method
     * returns normally with no table created. Both branches must carry the same SQL text, and it
     * must match schemaV27 in ConfigTokensTableMigrator.
     */
    public static void onCreate(SQLiteDatabase database)
    {
        try
        {
            database.beginTransaction();
            if (database instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL((SQLiteDatabase)database, (String)("create table ConfigTokens (\"_id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , \"epi_number\" TEXT, \"info_key\" TEXT, \"info_value\" TEXT);"));
            } else {
                database.execSQL("create table ConfigTokens (\"_id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , \"epi_number\" TEXT, \"info_key\" TEXT, \"info_value\" TEXT);");
            }
            // Reached only when execSQL succeeded; without this call, endTransaction would discard
            // the create.
            database.setTransactionSuccessful();

        } catch (Exception e)
        {
            Logger.LogError(TAG, "Exception:" + e.getMessage());
        } finally
        {
            database.endTransaction();
        }
    }

    /**
     * Passes both versions through unchanged; all schema-change logic lives in the migrator.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        new ConfigTokensTableMigrator(database).doMigration(oldVersion, newVersion);
    }

    /**
     * Writes one pair in a single transaction and returns a number whose meaning depends on the
     * path taken. On an update it is the count of rows changed; when no row matched, it is the _id
     * of the inserted row, or -1 if the insert failed. On an empty table, set("E1","Theme","dark")
     * inserts and returns 1, the new _id. A second call, set("E1","Theme","light"), updates that
     * row and also returns 1, the row count. On an exception the transaction rolls back and the
     * method returns whatever index held, which is 0 if the update never ran.
     */
    public long set(String epiNumber, String key, String value)
    {
        long index = 0;
        try
        {
            getWritableDB();

            db.beginTransaction();

            ContentValues updateValues = new ContentValues();
            updateValues.put(KEY_EPI_NUMBER, epiNumber);
            updateValues.put(KEY_KEY, key);
            updateValues.put(KEY_VALUE, value);

            // The placeholders are bound from updateParams in order, epiNumber then key, so
            // neither value is spliced into the SQL.
            String updateSpecs = KEY_EPI_NUMBER + "=? AND " + KEY_KEY + "=?";
            String[] updateParams = new String[] { epiNumber, key };

            // Any existing row for the pair is updated, whatever its value; the insert runs only
            // when the update changed no row.
            if (db instanceof SQLiteDatabase)
                index = SQLiteInstrumentation.update((SQLiteDatabase)db, TABLE_NAME, updateValues, updateSpecs, updateParams);
            else
                index = db.update(TABLE_NAME, updateValues, updateSpecs, updateParams);
            // The table has no unique constraint on (epi_number, info_key). This check is what
            // keeps one row per pair, and only for writes made through set. If duplicate rows
            // exist, the update rewrites all of them and index exceeds 1.
            if (index == 0)
            {
                if (db instanceof SQLiteDatabase)
                    index = SQLiteInstrumentation.insert((SQLiteDatabase)db, TABLE_NAME, null, updateValues);
                else
                    index = db.insert(TABLE_NAME, null, updateValues);
            }

            // The update and the insert commit or roll back together, because endTransaction below
            // commits only when this line was reached.
            db.setTransactionSuccessful();

            Logger.LogError(TAG, "set " + key + " = " + value);
        } catch (Exception e)
        {
            Logger.LogError(TAG, "Error setting value " + value + " for key " + key);
            Logger.LogError(TAG, "Exception:" + e.getMessage());
        } finally
        {
            db.endTransaction();
        }
        return index;
    }

    /**
     * am.get_code() supplies the EPI number for all 13 lookups, each in its own read transaction.
     * A key with no stored row comes back as the empty string that getByEPI defaults to. These key
     * strings equal the Constants.ConfigVersionItem values and the keys saveConfigTokens writes.
     * The catch only sees failures outside getByEPI, such as a null am at the first line. In that
     * case the returned ConfigToken keeps its constructor defaults.
     */
    public ConfigToken getAllTokensByEPI(ActionCenter am)
    {
        ConfigToken cfgToken = new ConfigToken();
        try
        {
            cfgToken.set_epiNumber(am.get_code());
            cfgToken.set_tracking(this.getByEPI(am.get_code(), "Tracking"));
            cfgToken.set_localValidation(this.getByEPI(am.get_code(), "LocalValidation"));
            cfgToken.set_epiSettings(this.getByEPI(am.get_code(), "EpiSettings"));
            cfgToken.set_events(this.getByEPI(am.get_code(), "Events"));
            cfgToken.set_vehicle(this.getByEPI(am.get_code(), "Vehicle"));
            cfgToken.set_vehicleInfo(this.getByEPI(am.get_code(), "VehicleInfo"));
            cfgToken.set_driverCertification(this.getByEPI(am.get_code(), "DriverCertification"));
            cfgToken.set_driverLicense(this.getByEPI(am.get_code(), "DriverLicense"));
            cfgToken.set_customProperty(this.getByEPI(am.get_code(), "CustomProperty"));
            cfgToken.set_theme(this.getByEPI(am.get_code(), "Theme"));
            cfgToken.set_barcodeRule(this.getByEPI(am.get_code(), "BarcodeRule"));
            cfgToken.set_barcodeAlert(this.getByEPI(am.get_code(), "BarcodeAlert"));
            cfgToken.set_actionCenter(this.getByEPI(am.get_code(), "ActionCenter"));
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return cfgToken;
    }

    /**
     * Each non-empty field goes through its own set call and transaction, so a failure partway
     * leaves earlier fields stored. An empty string means "keep what is stored": a ConfigToken
     * with only theme = "dark" and every other field "" rewrites just the Theme row. Because
     * equals is called on each getter's result and nothing here catches, a null from any getter
     * throws NullPointerException out of this method.
     */
    public void saveConfigTokens(ActionCenter am, ConfigToken config)
    {

        if (!config.get_tracking().equals(""))
            this.set(am.get_code(), "Tracking", config.get_tracking());

        if (!config.get_localValidation().equals(""))
            this.set(am.get_code(), "LocalValidation", config.get_localValidation());

        if (!config.get_epiSettings().equals(""))
            this.set(am.get_code(), "EpiSettings", config.get_epiSettings());

        if (!config.get_events().equals(""))
            this.set(am.get_code(), "Events", config.get_events());

        if (!config.get_vehicle().equals(""))
            this.set(am.get_code(), "Vehicle", config.get_vehicle());

        if (!config.get_vehicleInfo().equals(""))
            this.set(am.get_code(), "VehicleInfo", config.get_vehicleInfo());

        if (!config.get_driverCertification().equals(""))
            this.set(am.get_code(), "DriverCertification", config.get_driverCertification());

        if (!config.get_driverLicense().equals(""))
            this.set(am.get_code(), "DriverLicense", config.get_driverLicense());

        if (!config.get_customProperty().equals(""))
            this.set(am.get_code(), "CustomProperty", config.get_customProperty());

        if (!config.get_theme().equals(""))
            this.set(am.get_code(), "Theme", config.get_theme());

        if (!config.get_barcodeRule().equals(""))
            this.set(am.get_code(), "BarcodeRule", config.get_barcodeRule());

        if (!config.get_barcodeAlert().equals(""))
            this.set(am.get_code(), "BarcodeAlert", config.get_barcodeAlert());

        if (!config.get_actionCenter().equals(""))
            this.set(am.get_code(), "ActionCenter", config.get_actionCenter());
    }

    /**
     * Returns info_value of the first row matching both EPI number and key, or "" when no row
     * matches or the query fails. A row whose value column is NULL yields null, since
     * Cursor.getString returns null for SQL NULL.
     */
    public String getByEPI(String epiNumber, String key)
    {
        Cursor cursor = null;
        String value = "";
        try
        {
            getReadableDB();
            db.beginTransaction();
            String epiSpecs = KEY_EPI_NUMBER + "=? AND " + KEY_KEY + "=?";
            String[] epiParams = new String[] { epiNumber, key };
            String[] columns = new String[] { KEY_ID, KEY_EPI_NUMBER, KEY_KEY, KEY_VALUE };
            if (db instanceof SQLiteDatabase)
                cursor = SQLiteInstrumentation.query((SQLiteDatabase)db, TABLE_NAME, columns, epiSpecs, epiParams, null, null, null);
            else
                cursor = db.query(TABLE_NAME, columns, epiSpecs, epiParams, null, null, null);
            if (cursor != null)
            {
                // On an empty result, moveToFirst returns false and isAfterLast reports true, so
                // value keeps its "" default.
                cursor.moveToFirst();
                if (!cursor.isAfterLast())
                {
                    int valueIndex = cursor.getColumnIndex(KEY_VALUE);
                    value = cursor.getString(valueIndex);
                    Logger.LogError(TAG, "get " + key + " = " + value);
                }
            }
            db.setTransactionSuccessful();

        } catch (Exception e)
        {
            Logger.LogError(TAG, "Error getting value for key " + key);
            Logger.LogError(TAG, "Exception:" + e.getMessage());
        } finally
        {
            // The cursor is closed before the transaction ends, on the exception path as well.
            if (cursor != null) cursor.close();
            db.endTransaction();
        }
        return value;
    }

    /**
     * Works like getByEPI but ignores epi_number. If the key is stored under several EPI numbers,
     * for example Theme for E1 and E2, it returns the value of whichever row SQLite yields first;
     * the query has no ORDER BY to fix which one that is.
     */
    public String getByKey(String key)
    {
        Cursor cursor = null;
        String value = "";
        try
        {
            getReadableDB();
            db.beginTransaction();
            String epiSpecs = KEY_KEY + "=?";
            String[] epiParams = new String[] { key };
            String[] columns = new String[] { KEY_ID, KEY_EPI_NUMBER, KEY_KEY, KEY_VALUE };
            if (db instanceof SQLiteDatabase)
                cursor = SQLiteInstrumentation.query((SQLiteDatabase)db, TABLE_NAME, columns, epiSpecs, epiParams, null, null, null);
            else
                cursor = db.query(TABLE_NAME, columns, epiSpecs, epiParams, null, null, null);
            if (cursor != null)
            {
                cursor.moveToFirst();
                if (!cursor.isAfterLast())
                {
                    int valueIndex = cursor.getColumnIndex(KEY_VALUE);
                    value = cursor.getString(valueIndex);
                    Logger.LogError(TAG, "get " + key + " = " + value);
                }
            }
            db.setTransactionSuccessful();

        } catch (Exception e)
        {
            Logger.LogError(TAG, "Error getting value for key " + key);
            Logger.LogError(TAG, "Exception:" + e.getMessage());
        } finally
        {
            if (cursor != null) cursor.close();
            db.endTransaction();
        }
        return value;
    }

    /**
     * Removes rows with this key under every EPI number, not just one. On failure the delete is
     * rolled back and only logged. String.valueOf turns a null key into the text "null", so a null
     * argument matches rows whose key is literally that word.
     */
    public void deleteByKey(String key) {

        try {
            getWritableDB();
            db.beginTransaction();

            String specs = KEY_KEY + "=?";
            String[] params = { String.valueOf(key) };
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.delete((SQLiteDatabase)db, (String)TABLE_NAME, (String)specs, (String[])params);
            } else {
                db.delete(TABLE_NAME, specs, params);
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Logger.LogError(TAG, "Exception:" + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }
    
}
