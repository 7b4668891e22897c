/*
 * Reads and writes RouteAddress rows in route_address_table through a Room database. The
 * constructor prepares one insert adapter, one delete adapter, one update adapter and one
 * delete-all statement, and they are reused for the life of the object. Each write runs inside its
 * own transaction on the shared database, and the transaction commits only if the statement did
 * not throw. Three read paths rebuild RouteAddress objects by column name: getAll returns LiveData
 * that is recomputed whenever the table is invalidated, getAllAsList reads the same rows once on
 * the caller's thread, and getById returns at most one row or null.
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

import com.melvetor.mobile.scanapp.kotlin.entities.RouteAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The adapter fields are declared with raw types, so using them would otherwise raise unchecked
 * warnings.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RouteAddressDao_Impl implements RouteAddressDao {
  // The database that every adapter, statement and query here is bound to; all transactions begin
  // and end on it.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by insert; it holds the INSERT OR REPLACE statement
  // and the binding of all sixteen columns.
  private final EntityInsertionAdapter __insertionAdapterOfRouteAddress;

  // Used by delete; binds only the id of the passed object.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRouteAddress;

  // Used by update; binds every column plus the id again for the WHERE clause.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfRouteAddress;

  // A statement with no parameters, acquired and released around each deleteAll call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public RouteAddressDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRouteAddress = new EntityInsertionAdapter<RouteAddress>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) writes an id of 0 as NULL instead of 0, so an object with id 0 is never
        // stored under the literal key 0. A nonzero id such as 7 goes through OR REPLACE, so an
        // existing row with id 7 is replaced rather than failing.
        return "INSERT OR REPLACE INTO `route_address_table`(`id`,`orderIndex`,`parentContainerTag`,`shipmentTag`,`name`,`barcode`,`status`,`duration`,`display_duration`,`distance`,`latitude`,`longitude`,`address`,`phone_number`,`messageToDriver`,`shipment_EsId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RouteAddress value) {
        // Parameter numbers 1 to 16 follow the column order in the query above, so a column added
        // or moved there must be matched here.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getOrderIndex());
        // Nullable strings take bindNull on null, because bindString does not accept a null value.
        if (value.getParentContainerTag() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getParentContainerTag());
        }
        if (value.getShipmentTag() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getShipmentTag());
        }
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        if (value.getBarcode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBarcode());
        }
        // Status and duration are primitives, so they are bound directly with no null check.
        stmt.bindLong(7, value.getStatus());
        stmt.bindLong(8, value.getDuration());
        if (value.getDisplay_duration() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDisplay_duration());
        }
        if (value.getDistance() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDistance());
        }
        // Coordinates are bound as doubles, so they are stored as REAL values.
        stmt.bindDouble(11, value.getLatitude());
        stmt.bindDouble(12, value.getLongitude());
        if (value.getAddress() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getAddress());
        }
        if (value.getPhone_number() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getPhone_number());
        }
        if (value.getMessageToDriver() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getMessageToDriver());
        }
        stmt.bindLong(16, value.getShipment_EsId());
      }
    };
    this.__deletionAdapterOfRouteAddress = new EntityDeletionOrUpdateAdapter<RouteAddress>(__db) {
      @Override
      public String createQuery() {
        // Only the id decides which row goes; the other fields of the object play no part.
        return "DELETE FROM `route_address_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RouteAddress value) {
        // The single parameter is the id of the object being deleted.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfRouteAddress = new EntityDeletionOrUpdateAdapter<RouteAddress>(__db) {
      @Override
      public String createQuery() {
        // Every column is rewritten, including id, for the row whose current id matches. OR ABORT
        // means a constraint conflict aborts this statement and raises an error instead of
        // replacing another row.
        return "UPDATE OR ABORT `route_address_table` SET `id` = ?,`orderIndex` = ?,`parentContainerTag` = ?,`shipmentTag` = ?,`name` = ?,`barcode` = ?,`status` = ?,`duration` = ?,`display_duration` = ?,`distance` = ?,`latitude` = ?,`longitude` = ?,`address` = ?,`phone_number` = ?,`messageToDriver` = ?,`shipment_EsId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RouteAddress value) {
        // Parameters 1 to 16 are bound in the same order as in the insert adapter, and parameter
        // 17 is the WHERE id.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getOrderIndex());
        if (value.getParentContainerTag() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getParentContainerTag());
        }
        if (value.getShipmentTag() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getShipmentTag());
        }
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        if (value.getBarcode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBarcode());
        }
        stmt.bindLong(7, value.getStatus());
        stmt.bindLong(8, value.getDuration());
        if (value.getDisplay_duration() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDisplay_duration());
        }
        if (value.getDistance() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDistance());
        }
        stmt.bindDouble(11, value.getLatitude());
        stmt.bindDouble(12, value.getLongitude());
        if (value.getAddress() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getAddress());
        }
        if (value.getPhone_number() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getPhone_number());
        }
        if (value.getMessageToDriver() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getMessageToDriver());
        }
        stmt.bindLong(16, value.getShipment_EsId());
        // Slots 1 and 17 both receive the same id, so an update never changes a row's key. An
        // object whose id matches no row updates nothing.
        stmt.bindLong(17, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, every row in the table is removed.
        final String _query = "DELETE FROM route_address_table";
        return _query;
      }
    };
  }

  @Override
  public void insert(final RouteAddress routeAddress) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls the insert back; otherwise endTransaction commits it.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRouteAddress.insert(routeAddress);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final RouteAddress routeAddress) {
    __db.beginTransaction();
    try {
      // handle binds the id and runs the delete. An id that matches no row deletes nothing and
      // does not throw.
      __deletionAdapterOfRouteAddress.handle(routeAddress);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final RouteAddress routeAddress) {
    __db.beginTransaction();
    try {
      // Runs the UPDATE for this object. The transaction pattern is the same as in insert, so a
      // failed update is rolled back.
      __updateAdapterOfRouteAddress.handle(routeAddress);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The shared statement is acquired before the transaction begins and given back in finally.
    // That way it is returned for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed, but the result is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release happens after endTransaction, so the statement is not handed back while the
      // transaction is still open.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<RouteAddress>> getAll() {
    // Rows come out in ascending orderIndex. The query sets no order for rows that share an
    // orderIndex.
    final String _sql = "SELECT * from route_address_table ORDER BY orderIndex ASC";
    // Zero bind arguments; the same pooled statement is kept for every recompute of this LiveData.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // ComputableLiveData runs compute on the database's query executor and publishes each result
    // through the LiveData returned by getLiveData.
    return new ComputableLiveData<List<RouteAddress>>(__db.getQueryExecutor()) {
      // Created lazily on the first compute and then kept, so the observer is registered with the
      // tracker only once.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<RouteAddress> compute() {
        if (_observer == null) {
          // The observer is tied to route_address_table. Its onInvalidated calls invalidate, which
          // schedules compute again, so the LiveData emits a fresh list after the table changes.
          _observer = new InvalidationTracker.Observer("route_address_table") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          // The tracker holds this observer only weakly, so it stays alive only as long as this
          // ComputableLiveData keeps it in _observer.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Each recompute runs the same statement again. The statement is not released after this
        // query but in finalize, because later recomputes still need it.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are found by name, so their position in SELECT * does not matter. A missing
          // column makes getColumnIndexOrThrow throw IllegalArgumentException.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfOrderIndex = _cursor.getColumnIndexOrThrow("orderIndex");
          final int _cursorIndexOfParentContainerTag = _cursor.getColumnIndexOrThrow("parentContainerTag");
          final int _cursorIndexOfShipmentTag = _cursor.getColumnIndexOrThrow("shipmentTag");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfBarcode = _cursor.getColumnIndexOrThrow("barcode");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
          final int _cursorIndexOfDisplayDuration = _cursor.getColumnIndexOrThrow("display_duration");
          final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
          final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
          final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
          final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
          final int _cursorIndexOfPhoneNumber = _cursor.getColumnIndexOrThrow("phone_number");
          final int _cursorIndexOfMessageToDriver = _cursor.getColumnIndexOrThrow("messageToDriver");
          final int _cursorIndexOfShipmentEsId = _cursor.getColumnIndexOrThrow("shipment_EsId");
          // Sized to the row count; an empty table yields an empty list, not null.
          final List<RouteAddress> _result = new ArrayList<RouteAddress>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RouteAddress _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final int _tmpOrderIndex;
            _tmpOrderIndex = _cursor.getInt(_cursorIndexOfOrderIndex);
            final String _tmpParentContainerTag;
            _tmpParentContainerTag = _cursor.getString(_cursorIndexOfParentContainerTag);
            final String _tmpShipmentTag;
            _tmpShipmentTag = _cursor.getString(_cursorIndexOfShipmentTag);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpBarcode;
            _tmpBarcode = _cursor.getString(_cursorIndexOfBarcode);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final int _tmpDuration;
            _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
            final String _tmpDisplay_duration;
            _tmpDisplay_duration = _cursor.getString(_cursorIndexOfDisplayDuration);
            final String _tmpDistance;
            _tmpDistance = _cursor.getString(_cursorIndexOfDistance);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            final String _tmpPhone_number;
            _tmpPhone_number = _cursor.getString(_cursorIndexOfPhoneNumber);
            final String _tmpMessageToDriver;
            _tmpMessageToDriver = _cursor.getString(_cursorIndexOfMessageToDriver);
            final long _tmpShipment_EsId;
            _tmpShipment_EsId = _cursor.getLong(_cursorIndexOfShipmentEsId);
            // The values are passed positionally, so this argument order must match the
            // RouteAddress constructor.
            _item = new RouteAddress(_tmpId,_tmpOrderIndex,_tmpParentContainerTag,_tmpShipmentTag,_tmpName,_tmpBarcode,_tmpStatus,_tmpDuration,_tmpDisplay_duration,_tmpDistance,_tmpLatitude,_tmpLongitude,_tmpAddress,_tmpPhone_number,_tmpMessageToDriver,_tmpShipment_EsId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after each compute, whether the mapping finishes or throws.
          _cursor.close();
        }
      }

      // Because the statement is reused across recomputes, it goes back to the pool only when this
      // object is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<RouteAddress> getAllAsList() {
    // The same query as getAll, but run once and synchronously on the calling thread; nothing
    // observes later changes.
    final String _sql = "SELECT * from route_address_table ORDER BY orderIndex ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // There is no transaction here; the query reads whatever state the table is in at this moment.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfOrderIndex = _cursor.getColumnIndexOrThrow("orderIndex");
      final int _cursorIndexOfParentContainerTag = _cursor.getColumnIndexOrThrow("parentContainerTag");
      final int _cursorIndexOfShipmentTag = _cursor.getColumnIndexOrThrow("shipmentTag");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfBarcode = _cursor.getColumnIndexOrThrow("barcode");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfDisplayDuration = _cursor.getColumnIndexOrThrow("display_duration");
      final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      final int _cursorIndexOfPhoneNumber = _cursor.getColumnIndexOrThrow("phone_number");
      final int _cursorIndexOfMessageToDriver = _cursor.getColumnIndexOrThrow("messageToDriver");
      final int _cursorIndexOfShipmentEsId = _cursor.getColumnIndexOrThrow("shipment_EsId");
      // As in getAll, an empty table gives an empty list.
      final List<RouteAddress> _result = new ArrayList<RouteAddress>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RouteAddress _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final int _tmpOrderIndex;
        _tmpOrderIndex = _cursor.getInt(_cursorIndexOfOrderIndex);
        final String _tmpParentContainerTag;
        _tmpParentContainerTag = _cursor.getString(_cursorIndexOfParentContainerTag);
        final String _tmpShipmentTag;
        _tmpShipmentTag = _cursor.getString(_cursorIndexOfShipmentTag);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpBarcode;
        _tmpBarcode = _cursor.getString(_cursorIndexOfBarcode);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final String _tmpDisplay_duration;
        _tmpDisplay_duration = _cursor.getString(_cursorIndexOfDisplayDuration);
        final String _tmpDistance;
        _tmpDistance = _cursor.getString(_cursorIndexOfDistance);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        final String _tmpPhone_number;
        _tmpPhone_number = _cursor.getString(_cursorIndexOfPhoneNumber);
        final String _tmpMessageToDriver;
        _tmpMessageToDriver = _cursor.getString(_cursorIndexOfMessageToDriver);
        final long _tmpShipment_EsId;
        _tmpShipment_EsId = _cursor.getLong(_cursorIndexOfShipmentEsId);
        _item = new RouteAddress(_tmpId,_tmpOrderIndex,_tmpParentContainerTag,_tmpShipmentTag,_tmpName,_tmpBarcode,_tmpStatus,_tmpDuration,_tmpDisplay_duration,_tmpDistance,_tmpLatitude,_tmpLongitude,_tmpAddress,_tmpPhone_number,_tmpMessageToDriver,_tmpShipment_EsId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released on every path, including an exception
      // while mapping. After this the statement must not be used again.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RouteAddress getById(final long addressId) {
    // Matches on id, which the delete and update statements also use as the row key.
    final String _sql = "SELECT * from route_address_table WHERE id = ?";
    // One bind argument, for the id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Argument index 1 is the single ? in the WHERE clause.
    _statement.bindLong(_argIndex, addressId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfOrderIndex = _cursor.getColumnIndexOrThrow("orderIndex");
      final int _cursorIndexOfParentContainerTag = _cursor.getColumnIndexOrThrow("parentContainerTag");
      final int _cursorIndexOfShipmentTag = _cursor.getColumnIndexOrThrow("shipmentTag");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfBarcode = _cursor.getColumnIndexOrThrow("barcode");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfDisplayDuration = _cursor.getColumnIndexOrThrow("display_duration");
      final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      final int _cursorIndexOfPhoneNumber = _cursor.getColumnIndexOrThrow("phone_number");
      final int _cursorIndexOfMessageToDriver = _cursor.getColumnIndexOrThrow("messageToDriver");
      final int _cursorIndexOfShipmentEsId = _cursor.getColumnIndexOrThrow("shipment_EsId");
      final RouteAddress _result;
      // Only the first row is read, and any further rows are ignored. If no row has that id,
      // moveToFirst returns false.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final int _tmpOrderIndex;
        _tmpOrderIndex = _cursor.getInt(_cursorIndexOfOrderIndex);
        final String _tmpParentContainerTag;
        _tmpParentContainerTag = _cursor.getString(_cursorIndexOfParentContainerTag);
        final String _tmpShipmentTag;
        _tmpShipmentTag = _cursor.getString(_cursorIndexOfShipmentTag);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpBarcode;
        _tmpBarcode = _cursor.getString(_cursorIndexOfBarcode);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final String _tmpDisplay_duration;
        _tmpDisplay_duration = _cursor.getString(_cursorIndexOfDisplayDuration);
        final String _tmpDistance;
        _tmpDistance = _cursor.getString(_cursorIndexOfDistance);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        final String _tmpPhone_number;
        _tmpPhone_number = _cursor.getString(_cursorIndexOfPhoneNumber);
        final String _tmpMessageToDriver;
        _tmpMessageToDriver = _cursor.getString(_cursorIndexOfMessageToDriver);
        final long _tmpShipment_EsId;
        _tmpShipment_EsId = _cursor.getLong(_cursorIndexOfShipmentEsId);
        _result = new RouteAddress(_tmpId,_tmpOrderIndex,_tmpParentContainerTag,_tmpShipmentTag,_tmpName,_tmpBarcode,_tmpStatus,_tmpDuration,_tmpDisplay_duration,_tmpDistance,_tmpLatitude,_tmpLongitude,_tmpAddress,_tmpPhone_number,_tmpMessageToDriver,_tmpShipment_EsId);
      } else {
        // An unknown id gives null rather than an exception, so callers must check the result
        // before using it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
