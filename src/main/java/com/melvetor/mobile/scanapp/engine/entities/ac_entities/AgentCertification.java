/*
 * Links one agent to one certification through two foreign-key ids, and carries a string value, an
 * entity state and a deleted flag. The constructor sets the id and both keys to -1 and the value
 * to an empty string. The two dates stay at 0.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

public class AgentCertification {

	private long _id;
	private int _entityState;
	private long _dateCreated;
	private long _dateModified;
	/**
	 * Holds -1 until set_fkAgentId is called. No method of this class checks the value.
	 */
	private long _fkAgentId;
	private long _fkCertificationId;
	private String _value;
	/**
	 * The flag is only stored. No method of this class acts on it.
	 */
	private boolean _deleted;

	public AgentCertification(){
        super();
		_id=-1;
		_entityState=0;
		_value="";
		_deleted=false;
		_fkAgentId=-1;
		_fkCertificationId=-1;
	}

	public int get_entityState() {
		return _entityState;
	}


	public String get_value() {
		return _value;
	}


	public void set_value(String _value) {
		this._value = _value;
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

	public long get_fkAgentId() {
		return _fkAgentId;
	}

	public void set_fkAgentId(long _fkAgentId) {
		this._fkAgentId = _fkAgentId;
	}

	public long get_fkCertificationId() {
		return _fkCertificationId;
	}

	public void set_fkCertificationId(long _fkCertificationId) {
		this._fkCertificationId = _fkCertificationId;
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
