/*
 * A plain in-memory record that links one agent vehicle to one vehicle info entry by their ids,
 * with audit dates, an entity state and a deleted flag. Each field has a plain getter and setter,
 * and none of them checks its value.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

public class AgentVehicleInfo {

    private long _id;
    private int _entityState;
    private long _dateCreated;
    private long _dateModified;
    private boolean _deleted;

    //Fk
    private long _fkAgentVehicleId;
    private long _fkVehicleInfoId;

    /**
     * Both link ids and _id start at -1 and the dates at 0 until they are set; nothing checks that
     * the links point at existing rows.
     */
    public AgentVehicleInfo() {
        _id = -1;
        _entityState = 0;
        _deleted = false;

        _fkAgentVehicleId = -1;
        _fkVehicleInfoId = -1;
    }

    public int get_entityState() {
        return _entityState;
    }

    public void set_entityState(int _entityState) {
        this._entityState = _entityState;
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

    public long get_fkAgentVehicleId() {
        return _fkAgentVehicleId;
    }

    public void set_fkAgentVehicleId(long _fkAgentVehicleId) {
        this._fkAgentVehicleId = _fkAgentVehicleId;
    }

    public long get_fkVehicleInfoId() {
        return _fkVehicleInfoId;
    }

    /**
     * The parameter name differs only in letter case from the field name, so the this qualifier is
     * what makes the assignment reach the field.
     */
    public void set_fkVehicleInfoId(long _fkvehicleInfoId) {
        this._fkVehicleInfoId = _fkvehicleInfoId;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public boolean is_deleted() {
        return _deleted;
    }

    public void set_deleted(boolean _deleted) {
        this._deleted = _deleted;
    }
}
