/*
 * Builds and opens the Room database for route_address_table, a sixteen-column table of route
 * stops, and hands out the DAO over it. createOpenHelper gives the SQLite factory a RoomOpenHelper
 * whose delegate creates, drops and validates the table. The delegate's onOpen records the
 * database and starts change tracking for the table. clearAllTables and routeAddressDao depend on
 * that opened state. Every statement is sent through SQLiteInstrumentation.execSQL when the handle
 * is a framework SQLiteDatabase, and otherwise through SupportSQLiteDatabase.execSQL directly.
 */
package com.melvetor.mobile.scanapp.kotlin.databases;

import android.database.sqlite.SQLiteDatabase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.melvetor.mobile.scanapp.kotlin.dao.RouteAddressDao;
import com.melvetor.mobile.scanapp.kotlin.dao.RouteAddressDao_Impl;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class RouteAddressDatabase_Impl extends RouteAddressDatabase {
  /**
   * Volatile so a DAO created under the lock in routeAddressDao is fully visible to threads that
   * read it without locking.
   */
  private volatile RouteAddressDao _routeAddressDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 is the schema version. The identity hash passed here must equal the string
    // inserted into room_master_table, because RoomOpenHelper reads that row on open and rejects a
    // mismatch unless a migration handles it.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        if ((Object) _db instanceof SQLiteDatabase) {
          // Every column is NOT NULL, so an insert missing any of the fifteen non-key values
          // fails. The column list must stay in step with the sixteen entries checked in
          // validateMigration.
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `route_address_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `orderIndex` INTEGER NOT NULL, `parentContainerTag` TEXT NOT NULL, `shipmentTag` TEXT NOT NULL, `name` TEXT NOT NULL, `barcode` TEXT NOT NULL, `status` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `display_duration` TEXT NOT NULL, `distance` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `address` TEXT NOT NULL, `phone_number` TEXT NOT NULL, `messageToDriver` TEXT NOT NULL, `shipment_EsId` INTEGER NOT NULL)");
        } else {
          _db.execSQL("CREATE TABLE IF NOT EXISTS `route_address_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `orderIndex` INTEGER NOT NULL, `parentContainerTag` TEXT NOT NULL, `shipmentTag` TEXT NOT NULL, `name` TEXT NOT NULL, `barcode` TEXT NOT NULL, `status` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `display_duration` TEXT NOT NULL, `distance` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `address` TEXT NOT NULL, `phone_number` TEXT NOT NULL, `messageToDriver` TEXT NOT NULL, `shipment_EsId` INTEGER NOT NULL)");
        }
        if ((Object) _db instanceof SQLiteDatabase) {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        } else {
          _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        }
        if ((Object) _db instanceof SQLiteDatabase) {
          // The fixed-id row is replaced rather than duplicated, so room_master_table always holds
          // one identity entry.
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"fc511632027d86db8519f5f0cb54aff7\")");
        } else {
          _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"fc511632027d86db8519f5f0cb54aff7\")");
        }
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        if ((Object) _db instanceof SQLiteDatabase) {
          // Used when Room falls back to rebuilding the schema; IF EXISTS avoids an error if the
          // table is absent.
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `route_address_table`");
        } else {
          _db.execSQL("DROP TABLE IF EXISTS `route_address_table`");
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Skips notification when no callbacks were registered, since mCallbacks is then null.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Order matters here: the database is stored first, then tracking triggers are set up,
        // then user callbacks run against an already tracked database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // A capacity of 16 matches the sixteen columns put below. In each Column, the final number
        // is the primary-key position: id gets 1, and the fifteen other columns get 0 because they
        // are not part of the key.
        final HashMap<String, TableInfo.Column> _columnsRouteAddressTable = new HashMap<String, TableInfo.Column>(16);
        _columnsRouteAddressTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsRouteAddressTable.put("orderIndex", new TableInfo.Column("orderIndex", "INTEGER", true, 0));
        _columnsRouteAddressTable.put("parentContainerTag", new TableInfo.Column("parentContainerTag", "TEXT", true, 0));
        _columnsRouteAddressTable.put("shipmentTag", new TableInfo.Column("shipmentTag", "TEXT", true, 0));
        _columnsRouteAddressTable.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsRouteAddressTable.put("barcode", new TableInfo.Column("barcode", "TEXT", true, 0));
        _columnsRouteAddressTable.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsRouteAddressTable.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsRouteAddressTable.put("display_duration", new TableInfo.Column("display_duration", "TEXT", true, 0));
        _columnsRouteAddressTable.put("distance", new TableInfo.Column("distance", "TEXT", true, 0));
        _columnsRouteAddressTable.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsRouteAddressTable.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsRouteAddressTable.put("address", new TableInfo.Column("address", "TEXT", true, 0));
        _columnsRouteAddressTable.put("phone_number", new TableInfo.Column("phone_number", "TEXT", true, 0));
        _columnsRouteAddressTable.put("messageToDriver", new TableInfo.Column("messageToDriver", "TEXT", true, 0));
        _columnsRouteAddressTable.put("shipment_EsId", new TableInfo.Column("shipment_EsId", "INTEGER", true, 0));
        // No foreign keys or indices are expected, so a live table that has either fails
        // validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysRouteAddressTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRouteAddressTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRouteAddressTable = new TableInfo("route_address_table", _columnsRouteAddressTable, _foreignKeysRouteAddressTable, _indicesRouteAddressTable);
        // The live schema is compared as a whole. For example, if distance had become INTEGER, or
        // phone_number nullable, equals would be false and the open would throw.
        final TableInfo _existingRouteAddressTable = TableInfo.read(_db, "route_address_table");
        if (!_infoRouteAddressTable.equals(_existingRouteAddressTable)) {
          throw new IllegalStateException("Migration didn't properly handle route_address_table(com.melvetor.mobile.scanapp.kotlin.entities.RouteAddress).\n"
                  + " Expected:\n" + _infoRouteAddressTable + "\n"
                  + " Found:\n" + _existingRouteAddressTable);
        }
      }
    }, "fc511632027d86db8519f5f0cb54aff7", "8757ede3561d2cdd580815d5849e739e");
    // The configured context, file name and this callback go to the factory, so the app chooses
    // the SQLite backend while Room controls the database lifecycle.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers are notified only for writes to route_address_table.
    return new InvalidationTracker(this, "route_address_table");
  }

  @Override
  public void clearAllTables() {
    // Fails fast on the main thread, because deleting every row and vacuuming block until done.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      if ((Object) _db instanceof SQLiteDatabase) {
        SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `route_address_table`");
      } else {
        _db.execSQL("DELETE FROM `route_address_table`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends, so the WAL no longer holds the deleted
      // rows. VACUUM runs only when no enclosing transaction remains, because SQLite refuses
      // VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        if ((Object) _db instanceof SQLiteDatabase) {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "VACUUM");
        } else {
          _db.execSQL("VACUUM");
        }
      }
    }
  }

  @Override
  public RouteAddressDao routeAddressDao() {
    // Fast path without locking. The synchronized block rechecks null so concurrent first calls
    // still share a single RouteAddressDao_Impl bound to this database.
    if (_routeAddressDao != null) {
      return _routeAddressDao;
    } else {
      synchronized(this) {
        if(_routeAddressDao == null) {
          _routeAddressDao = new RouteAddressDao_Impl(this);
        }
        return _routeAddressDao;
      }
    }
  }
}
