/*
 * Plain data holder for a driver license record with the same fields as the certification holder:
 * id, entity state, name, type, soft-delete flag, action center key, two timestamps and an order
 * index. Each accessor only reads or assigns its field, so nothing enforces a relation between
 * fields.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

public class DriverLicense {
    private long _id;
    private int _entityState;
    private String _name;
    private int _type;
    private boolean _deleted;
    private long _fkActionCenterId;
    private long _dateCreated;
    private long _dateModified;
    private int _orderIndex;


    /**
     * Unlike the certification holder, the type starts at -1 here rather than 1. The id and action
     * center key also start at -1 and the name is empty, while the dates and order index stay 0
     * because they are not assigned.
     */
    public DriverLicense() {
        this._id = -1;
        this._entityState = 0;
        this._name = "";
        this._type = -1;
        this._deleted = false;
        this._fkActionCenterId = -1;
    }

    public int get_entityState() {
        return _entityState;
    }

    public void set_entityState(int _entityState) {
        this._entityState = _entityState;
    }

    public int get_type() {
        return _type;
    }

    public void set_type(int _type) {
        this._type = _type;
    }

    public long get_dateCreated() {
        return _dateCreated;
    }

    public void set_dateCreated(long _dateCreated) {
        this._dateCreated = _dateCreated;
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

    public long get_id() {
        return _id;
    }

    public void set_id(long id) {
        this._id = id;
    }

    public boolean is_deleted() {
        return _deleted;
    }

    public void set_deleted(boolean _deleted) {
        this._deleted = _deleted;
    }

    public String get_name() {
        return _name;
    }

    public void set_name(String _name) {
        this._name = _name;
    }

    public int get_orderIndex() {
        return _orderIndex;
    }

    public void set_orderIndex(int _orderIndex) {
        this._orderIndex = _orderIndex;
    }
}
