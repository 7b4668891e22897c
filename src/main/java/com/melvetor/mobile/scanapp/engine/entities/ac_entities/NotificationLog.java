/*
 * Stores an entity name and entity id pair with an action center key, a modified timestamp and a
 * retry counter, using plain accessors with no checks.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

public class NotificationLog {
    private long _id;
    private String _entityName;
    private long _entityId;
    private long _fkActionCenterId;
    private long _dateModified;
    private int _retryCount;

    /**
     * The name starts empty, the entity id and action center key at -1, and the retry count at 0.
     * The modified date is left at Java's default of 0.
     */
    public NotificationLog(){
        _id = -1;
        _entityName = "";
        _entityId = -1;
        _fkActionCenterId = -1;
        _retryCount = 0;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String get_entityName() {
        return _entityName;
    }

    public void set_entityName(String _entityName) {
        this._entityName = _entityName;
    }

    public long get_entityId() {
        return _entityId;
    }

    public void set_entityId(long _entityId) {
        this._entityId = _entityId;
    }

    public long get_dateModified() {
        return _dateModified;
    }

    public void set_dateModified(long _dateModified) {
        this._dateModified = _dateModified;
    }

    public long get_fkActionCenterId() {
        return _fkActionCenterId;
    }

    public void set_fkActionCenterId(long _fkActionCenterId) {
        this._fkActionCenterId = _fkActionCenterId;
    }

    public int get_retryCount() {
        return _retryCount;
    }

    public void set_retryCount(int _retryCount) {
        this._retryCount = _retryCount;
    }
}
