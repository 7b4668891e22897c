/*
 * Link record between an operator key and a license key, holding a free-text value, entity state,
 * a soft-delete flag and timestamps, in the same shape as the certification link.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

public class OperatorLicense {
	private long _id;
	private int _entityState;
	private String _value;
	private boolean _deleted;
	private long _fkOperatorId;
	private long _fkLicenseId;
	private long _dateCreated;
	private long _dateModified;
	
	/**
	 * The id and both keys start at -1 and the value is empty rather than null, so a new link
	 * points at no operator or license until set. The dates stay 0.
	 */
	public OperatorLicense(){
		this._id = -1;
		this._entityState = 0;
		this._value = "";
		this._deleted = false;
		this._fkOperatorId = -1;
		this._fkLicenseId = -1;
	}
	
	public int get_entityState() {
		return _entityState;
	}
	public void set_entityState(int _entityState) {
		this._entityState = _entityState;
	}
	public String get_value() {
		return _value;
	}
	public void set_value(String _value) {
		this._value = _value;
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
	public long get_fkLicenseId() {
		return _fkLicenseId;
	}
	public void set_fkLicenseId(long _fkLicenseId) {
		this._fkLicenseId = _fkLicenseId;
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

	public boolean is_deleted() {
		return _deleted;
	}
	public void set_deleted(boolean _deleted) {
		this._deleted = _deleted;
	}
}
