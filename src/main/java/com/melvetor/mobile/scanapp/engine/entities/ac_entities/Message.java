/*
 * Data holder for a message body tied to an action center key and an agent key. It also holds
 * entity state, status, a soft-delete flag and four timestamps: status change, read, created and
 * modified. The accessors only read or assign fields.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

public class Message {
	private long _id;
	private int _entityState;
	private String _body;
	private int _status;
	private boolean _deleted;
	private long _dateStatusChanged;
	/**
	 * Set to 0 by the constructor, the same value the status-change, created and modified dates
	 * hold by default because they are not assigned there.
	 */
	private long _dateRead;
	private long _dateCreated;
	private long _dateModified;
	private long _fkActionCenterId;
	private long _fkAgentId;
	
	/**
	 * Status starts at 1 and entity state at 0. The id and both foreign keys start at -1, and the
	 * body is empty rather than null.
	 */
	public Message() {
		this._id = -1;
		this._entityState = 0;
		this._body = "";
		this._status = 1;
		this._deleted = false;
		this._dateRead = 0;
		this._fkActionCenterId = -1;
		this._fkAgentId = -1;
	}
	public long get_id() {
		return _id;
	}
	public void set_id(long _id) {
		this._id = _id;
	}
	public int get_entityState() {
		return _entityState;
	}
	public void set_entityState(int _entityState) {
		this._entityState = _entityState;
	}
	public String get_body() {
		return _body;
	}
	public void set_body(String _body) {
		this._body = _body;
	}
	public int get_status() {
		return _status;
	}
	public void set_status(int _status) {
		this._status = _status;
	}
	public boolean is_deleted() {
		return _deleted;
	}
	public void set_deleted(boolean _deleted) {
		this._deleted = _deleted;
	}
	public long get_dateStatusChanged() {
		return _dateStatusChanged;
	}
	public void set_dateStatusChanged(long _dateStatusChanged) {
		this._dateStatusChanged = _dateStatusChanged;
	}
	public long get_dateRead() {
		return _dateRead;
	}
	public void set_dateRead(long _dateRead) {
		this._dateRead = _dateRead;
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
	public long get_fkAgentId() {
		return _fkAgentId;
	}
	public void set_fkAgentId(long _fkAgentId) {
		this._fkAgentId = _fkAgentId;
	}	
}
