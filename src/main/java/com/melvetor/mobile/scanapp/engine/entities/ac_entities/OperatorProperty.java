/*
 * Mutable row object for the operator_property table: OperatorPropertyAdaptor copies each field
 * into one column on add and fills a fresh instance from one cursor row on each read, so the
 * fields here and the adaptor's column list must change together.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

public class OperatorProperty{

    /**
     * Stays -1 on the instance that the adaptor's get or getByOperatorAndPropertyId returns when
     * no row matched, which lets callers tell a miss from a hit.
     */
    private long _id = -1;
    private int _entityState = 0;
    private String _value = "";
    private boolean _deleted = false;
    private long _dateCreated;
    private long _dateModified;
    /**
     * Both foreign ids also start at -1 until they are set.
     */
    private long _fkOperatorId = -1;
    private long _fkCustomPropertyId = -1;

    public long get_dateCreated() {
        return _dateCreated;
    }

    public void set_dateCreated(long dateCreated) {
        this._dateCreated = dateCreated;
    }

    public long get_dateModified() {
        return _dateModified;
    }

    public void set_dateModified(long dateModified) {
        this._dateModified = dateModified;
    }

    public boolean is_deleted() {
        return _deleted;
    }

    public void set_deleted(boolean _deleted) {
        this._deleted = _deleted;
    }

    public int get_entityState() {
        return _entityState;
    }

    public void set_entityState(int _entityState) {
        this._entityState = _entityState;
    }

    public long get_fkCustomPropertyId() {
        return _fkCustomPropertyId;
    }

    public void set_fkCustomPropertyId(long _fkCustomPropertyId) {
        this._fkCustomPropertyId = _fkCustomPropertyId;
    }

    public long get_fkOperatorId() {
        return _fkOperatorId;
    }

    public void set_fkOperatorId(long _fkOperatorId) {
        this._fkOperatorId = _fkOperatorId;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String get_value() {
        return _value;
    }

    public void set_value(String _value) {
        this._value = _value;
    }
}
