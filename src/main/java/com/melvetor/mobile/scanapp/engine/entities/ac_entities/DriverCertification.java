/*
 * Plain data holder for a driver certification record: id, entity state, name, type, soft-delete
 * flag, owning action center key, two timestamps and an order index. Each field has a getter and
 * setter pair with no validation or side effects.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

public class DriverCertification {
	private long _id;
	private int _entityState;
	private String _name;
	private int _type;
	private boolean _deleted;
	private long _fkActionCenterId;
	private long _dateCreated;
	private long _dateModified;
	private int _orderIndex;
	
	public int get_type() {
		return _type;
	}
	public void set_type(int _type) {
		this._type = _type;
	}
	/**
	 * The id and action center key start at -1, the type at 1 and the name empty. The two dates
	 * and the order index are not assigned here, so they keep Java's default of 0.
	 */
	public DriverCertification() {
		this._id = -1;
		this._entityState = 0;
		this._name = "";
		this._type = 1;
		this._deleted = false;
		this._fkActionCenterId = -1;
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
