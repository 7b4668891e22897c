/*
 * A plain in-memory record of an agent's vehicle: its capacity, the date the capacity changed,
 * audit dates, a deleted flag, a link to a vehicle row by id, and the AgentVehicleInfo entries
 * attached to it. It holds no database logic; every field is read and written through its matching
 * getter and setter.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

import java.util.ArrayList;

public class AgentVehicle {

    private long _id;
    private int _entityState;
    private double _capacity;
    private long _dateCapacityChanged;
    private long _dateCreated;
    private long _dateModified;
    private boolean _deleted;

    /**
     * Starts at -1, like _id, until a real key is set.
     */
    private long _fkVehicleId; //Vehicle
    /**
     * Never null after construction, but set_agentVehicleInfos stores the caller's reference as it
     * is. The getter returns that same live list, so changes made through either reference are
     * seen by the other.
     */
    private ArrayList<AgentVehicleInfo> _agentVehicleInfos;

    /**
     * The date fields are left at Java's default of 0, and _dateCapacityChanged is not set here
     * either.
     */
    public AgentVehicle() {
        _id = -1;
        _entityState = 0;
        _capacity = 0;
        _deleted = false;
        _fkVehicleId = -1;
        _agentVehicleInfos = new ArrayList<AgentVehicleInfo>();
    }

    public int get_entityState() {
        return _entityState;
    }

    public void set_entityState(int _entityState) {
        this._entityState = _entityState;
    }

    public double get_capacity() {
        return _capacity;
    }

    public void set_capacity(double _capacity) {
        this._capacity = _capacity;
    }

    public long get_dateCapacityChanged() {
        return _dateCapacityChanged;
    }

    public void set_dateCapacityChanged(long _dateCapacityChanged) {
        this._dateCapacityChanged = _dateCapacityChanged;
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

    public long get_fkVehicleId() {
        return _fkVehicleId;
    }

    public void set_fkVehicleId(long _fkVehicleId) {
        this._fkVehicleId = _fkVehicleId;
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

    public ArrayList<AgentVehicleInfo> get_agentVehicleInfos() {
        return _agentVehicleInfos;
    }

    public void set_agentVehicleInfos(ArrayList<AgentVehicleInfo> _agentVehicleInfos) {
        this._agentVehicleInfos = _agentVehicleInfos;
    }
}
