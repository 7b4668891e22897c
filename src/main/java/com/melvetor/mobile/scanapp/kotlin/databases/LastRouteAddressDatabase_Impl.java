/*
 * Builds and opens the Room database that holds one table, last_route_address_table, and hands out
 * its DAO. createOpenHelper passes a RoomOpenHelper delegate to the configured factory. The
 * delegate creates, drops and validates the table, and its onOpen stores the open database and
 * starts the invalidation tracker. clearAllTables and lastRouteAddressDao then work against that
 * database. Each SQL statement goes through SQLiteInstrumentation.execSQL when the handle is a
 * framework SQLiteDatabase, and otherwise goes straight to SupportSQLiteDatabase.execSQL.
 */
package com.melvetor.mobile.scanapp.kotlin.databases;

import android.database.sqlite.SQLiteDatabase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.melvetor.mobile.scanapp.kotlin.dao.LastRouteAddressDao;
import com.melvetor.mobile.scanapp.kotlin.dao.LastRouteAddressDao_Impl;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class LastRouteAddressDatabase_Impl extends LastRouteAddressDatabase {
  /**
   * Created lazily and volatile, so the unlocked null check in lastRouteAddressDao sees a fully
   * built instance that another thread published.
   */
  private volatile LastRouteAddressDao _lastRouteAddressDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate declares schema version 1. The two strings after the delegate are the identity
    // hash, which is the same value written into room_master_table below, and the legacy hash;
    // RoomOpenHelper compares them on open to catch a schema that changed without a migration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        if ((Object) _db instanceof SQLiteDatabase) {
          // All six columns are NOT NULL and id autoincrements, so inserts can leave id to SQLite.
          // Any column change here must match the TableInfo built in validateMigration, or opening
          // after a migration fails.
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `last_route_address_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `address` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `placeId` TEXT NOT NULL)");
        } else {
          _db.execSQL("CREATE TABLE IF NOT EXISTS `last_route_address_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `address` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `placeId` TEXT NOT NULL)");
        }
        if ((Object) _db instanceof SQLiteDatabase) {
          // Room's bookkeeping table holds the identity string that is checked on later opens.
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        } else {
          _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        }
        if ((Object) _db instanceof SQLiteDatabase) {
          // INSERT OR REPLACE on a fixed id keeps this a single row even if table creation runs
          // again.
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"9ac349e90c8657b88df8f242295d3c5c\")");
        } else {
          _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"9ac349e90c8657b88df8f242295d3c5c\")");
        }
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        if ((Object) _db instanceof SQLiteDatabase) {
          // RoomOpenHelper calls this on destructive fallback migrations; IF EXISTS makes it a
          // no-op when the table was never created.
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `last_route_address_table`");
        } else {
          _db.execSQL("DROP TABLE IF EXISTS `last_route_address_table`");
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when the builder registered no callbacks, so it is checked before the
        // loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and invalidation tracking is installed before the user callbacks
        // run, so those callbacks already see a usable, tracked database.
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
        // Describes the expected shape of the table. The capacity of 6 fits the six columns, and
        // the last Column argument is the position in the primary key: 1 for id and 0 for every
        // other column.
        final HashMap<String, TableInfo.Column> _columnsLastRouteAddressTable = new HashMap<String, TableInfo.Column>(6);
        _columnsLastRouteAddressTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLastRouteAddressTable.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsLastRouteAddressTable.put("address", new TableInfo.Column("address", "TEXT", true, 0));
        _columnsLastRouteAddressTable.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsLastRouteAddressTable.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsLastRouteAddressTable.put("placeId", new TableInfo.Column("placeId", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLastRouteAddressTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLastRouteAddressTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLastRouteAddressTable = new TableInfo("last_route_address_table", _columnsLastRouteAddressTable, _foreignKeysLastRouteAddressTable, _indicesLastRouteAddressTable);
        // TableInfo.read returns the live schema. Any difference in column names, types,
        // nullability, primary key, foreign keys or indices makes equals false, and the open then
        // stops with both descriptions in the message.
        final TableInfo _existingLastRouteAddressTable = TableInfo.read(_db, "last_route_address_table");
        if (!_infoLastRouteAddressTable.equals(_existingLastRouteAddressTable)) {
          throw new IllegalStateException("Migration didn't properly handle last_route_address_table(com.melvetor.mobile.scanapp.kotlin.entities.LastRouteAddress).\n"
                  + " Expected:\n" + _infoLastRouteAddressTable + "\n"
                  + " Found:\n" + _existingLastRouteAddressTable);
        }
      }
    }, "9ac349e90c8657b88df8f242295d3c5c", "8e875c6994e62ac9e5d21de4be4825e6");
    // The factory picks the SQLite implementation for the configured context and file name, while
    // the RoomOpenHelper callback drives create, migrate and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only last_route_address_table is observed, so only queries over it are notified of changes.
    return new InvalidationTracker(this, "last_route_address_table");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the delete, checkpoint and VACUUM all run
    // synchronously.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      if ((Object) _db instanceof SQLiteDatabase) {
        SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `last_route_address_table`");
      } else {
        _db.execSQL("DELETE FROM `last_route_address_table`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint after the transaction moves the deletes into the main file. VACUUM
      // cannot run inside a transaction, so it is skipped while an outer transaction is still
      // open.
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
  public LastRouteAddressDao lastRouteAddressDao() {
    // Double-checked locking: once the DAO exists no lock is taken, and the second check under the
    // lock means two racing threads still build only one instance.
    if (_lastRouteAddressDao != null) {
      return _lastRouteAddressDao;
    } else {
      synchronized(this) {
        if(_lastRouteAddressDao == null) {
          _lastRouteAddressDao = new LastRouteAddressDao_Impl(this);
        }
        return _lastRouteAddressDao;
      }
    }
  }
}
