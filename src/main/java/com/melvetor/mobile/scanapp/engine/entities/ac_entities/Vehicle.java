/*
 * Plain holder for a vehicle's name, capacity with the id of its unit, order index, entity state,
 * deleted flag, two long timestamps and action center id; it only stores values.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

public class Vehicle 
{
	/**
	 * _id starts at -1, as do _fkCapacityUnitId and _fkActionCenterId, so a fresh Vehicle carries
	 * -1 in every id until its setters run.
	 */
	private long _id = -1;
	private int _entityState = 0;
	/**
	 * A fresh object's _name is "" rather than null, though set_name stores whatever it is given,
	 * null included.
	 */
	private String _name = "";
	/**
	 * _capacity, _orderIndex and both dates are left at Java's zero defaults until set.
	 */
	private double _capacity;
	private int _orderIndex;
	private long _fkCapacityUnitId = -1;
	private boolean _deleted = false;
	private long _dateCreated;
	private long _dateModified;
	private long _fkActionCenterId = -1;
	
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
	public void set_id(long _id) {
		this._id = _id;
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
	public long get_fkCapacityUnitId() {
		return _fkCapacityUnitId;
	}
	public void set_fkCapacityUnitId(long _fkCapacityUnitId) {
		this._fkCapacityUnitId = _fkCapacityUnitId;
	}
	
	
	
	 
}
