/*
 * Holds an action center key with a last-update time, a saved date and a retry counter; the
 * members only read or assign their fields.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

public class NotificationAlert {
    private long _id;
    private long _fkActionCenterId;
    private long _lastUpdate;
    private long _dateSaved;
    private int _retryCount;

    /**
     * The id and action center key start at -1, and the last update and retry count start at 0.
     * _dateSaved is not assigned and also stays 0.
     */
    public NotificationAlert(){
        _id = -1;
        _fkActionCenterId = -1;
        _lastUpdate = 0;
        _retryCount = 0;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public long get_fkActionCenterId() {
        return _fkActionCenterId;
    }

    public void set_fkActionCenterId(long _fkActionCenterId) {
        this._fkActionCenterId = _fkActionCenterId;
    }

    public long get_lastUpdate() {
        return _lastUpdate;
    }

    public void set_lastUpdate(long _lastUpdate) {
        this._lastUpdate = _lastUpdate;
    }

    public long get_dateSaved() {
        return _dateSaved;
    }

    public void set_dateSaved(long _dateSaved) {
        this._dateSaved = _dateSaved;
    }

    public int get_retryCount() {
        return _retryCount;
    }

    public void set_retryCount(int _retryCount) {
        this._retryCount = _retryCount;
    }
}
