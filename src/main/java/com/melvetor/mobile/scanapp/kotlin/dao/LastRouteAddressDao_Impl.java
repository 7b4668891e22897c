/*
 * Room-style DAO for saved route addresses: each write runs inside its own transaction, reads turn
 * cursor rows into LastRouteAddress through one shared helper, and getAll returns LiveData that is
 * recomputed whenever the table changes. Insert and update share bindColumns, so the first six
 * placeholders of both statements must stay in the same column order.
 */
package com.melvetor.mobile.scanapp.kotlin.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvetor.mobile.scanapp.kotlin.entities.LastRouteAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * DAO over last_route_address_table, in the form of RouteAddressDao_Impl. An id of 0 is inserted
 * as NULL, so the AUTOINCREMENT key gives each new address its own id.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LastRouteAddressDao_Impl implements LastRouteAddressDao {
  // The database that owns every statement and transaction used here.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfLastRouteAddress;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLastRouteAddress;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfLastRouteAddress;

  // One compiled DELETE reused across calls; each acquire must be paired with a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public LastRouteAddressDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLastRouteAddress = new EntityInsertionAdapter<LastRouteAddress>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that a non-zero id that already exists overwrites that row instead of
        // failing.
        return "INSERT OR REPLACE INTO `last_route_address_table`(`id`,`name`,`address`,`latitude`,`longitude`,`placeId`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LastRouteAddress value) {
        bindColumns(stmt, value);
      }
    };
    this.__deletionAdapterOfLastRouteAddress = new EntityDeletionOrUpdateAdapter<LastRouteAddress>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `last_route_address_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LastRouteAddress value) {
        // Only the id matters here; the other fields of the passed object are ignored.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfLastRouteAddress = new EntityDeletionOrUpdateAdapter<LastRouteAddress>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT means a constraint conflict aborts this statement and throws, so the enclosing
        // transaction in update is not committed.
        return "UPDATE OR ABORT `last_route_address_table` SET `id` = ?,`name` = ?,`address` = ?,`latitude` = ?,`longitude` = ?,`placeId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LastRouteAddress value) {
        bindColumns(stmt, value);
        // WHERE id uses the same id as placeholder 1, so the key itself never changes; an id with
        // no matching row updates nothing and raises nothing.
        stmt.bindLong(7, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM last_route_address_table";
      }
    };
  }

  private static void bindColumns(SupportSQLiteStatement stmt, LastRouteAddress value) {
    // Indexes 1 to 6 follow the column list of both the INSERT and the UPDATE.
    stmt.bindLong(1, value.getId());
    stmt.bindString(2, value.getName());
    stmt.bindString(3, value.getAddress());
    stmt.bindDouble(4, value.getLatitude());
    stmt.bindDouble(5, value.getLongitude());
    stmt.bindString(6, value.getPlaceId());
  }

  private static List<LastRouteAddress> readAll(Cursor _cursor) {
    // Column indexes are looked up once per cursor; a missing column throws rather than reading
    // the wrong data.
    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
    final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
    final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
    final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
    final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
    final int _cursorIndexOfPlaceId = _cursor.getColumnIndexOrThrow("placeId");
    final List<LastRouteAddress> _result = new ArrayList<LastRouteAddress>(_cursor.getCount());
    // The cursor starts before the first row, so moveToNext visits every row; an empty cursor
    // gives an empty list.
    while (_cursor.moveToNext()) {
      _result.add(new LastRouteAddress(_cursor.getLong(_cursorIndexOfId), _cursor.getString(_cursorIndexOfName),
          _cursor.getString(_cursorIndexOfAddress), _cursor.getDouble(_cursorIndexOfLatitude),
          _cursor.getDouble(_cursorIndexOfLongitude), _cursor.getString(_cursorIndexOfPlaceId)));
    }
    return _result;
  }

  @Override
  public void insert(final LastRouteAddress lastRouteAddress) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfLastRouteAddress.insert(lastRouteAddress);
      // The transaction is marked successful only after the insert returns; if the insert throws,
      // endTransaction rolls it back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final LastRouteAddress lastRouteAddress) {
    __db.beginTransaction();
    try {
      // handle returns the number of changed rows, which is discarded here.
      __updateAdapterOfLastRouteAddress.handle(lastRouteAddress);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final LastRouteAddress lastRouteAddress) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfLastRouteAddress.handle(lastRouteAddress);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every row; the statement is released after the transaction ends, even on failure.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LastRouteAddress getById(final long addressTableId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM last_route_address_table WHERE id=?", 1);
    _statement.bindLong(1, addressTableId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<LastRouteAddress> _rows = readAll(_cursor);
      // id is the key, so at most one row matches; the result is null when none does.
      return _rows.isEmpty() ? null : _rows.get(0);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<LastRouteAddress>> getAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM last_route_address_table", 0);
    // compute runs on the query executor, off the main thread.
    return new ComputableLiveData<List<LastRouteAddress>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<LastRouteAddress> compute() {
        // The observer is registered lazily on the first computation, once per LiveData.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("last_route_address_table") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Any change to the table marks the data stale and triggers a fresh compute.
              invalidate();
            }
          };
          // The observer is held weakly, so the tracker does not keep this LiveData alive.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          return readAll(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query is held for the life of the LiveData and returned to the pool only when it is
        // garbage collected.
        _statement.release();
      }
    }.getLiveData();
  }
}
