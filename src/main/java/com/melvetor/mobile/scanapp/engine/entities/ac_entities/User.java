/*
 * Plain holder for a user's ids, deleted flag and two long timestamps, with getters and setters
 * and no other logic.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

public class User 
{
	/**
	 * _id starts at -1, while _fkActionCenterId, _portraitId and both dates start at Java's
	 * default 0 until their setters run.
	 */
	private long _id = -1;
	private long _fkActionCenterId;
	private long _portraitId;
	private boolean _deleted = false;
	private long _dateCreated;
	private long _dateModified;
	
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
	public long get_portraitId() {
		return _portraitId;
	}
	public void set_portraitId(long _portraitId) {
		this._portraitId = _portraitId;
	}
	
	
}
