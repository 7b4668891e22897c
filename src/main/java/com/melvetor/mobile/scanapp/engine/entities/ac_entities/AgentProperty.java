/*
 * Ties one agent to one custom property definition by two foreign-key ids, and keeps the agent's
 * value for that property as a string. The constructor sets the id and both keys to -1, the value
 * to an empty string, the entity state to 0 and deleted to false. The dates remain 0. The
 * accessors are plain reads and writes with no checks.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

public class AgentProperty {

	private long _id;
	private int _entityState;
	private long _fkAgentId;
	/**
	 * Refers to a custom property record by its id. Holds -1 until set_fkCustomPropertyId is
	 * called.
	 */
	private long _fkCustomPropertyId;
	private String _value;
	private long _dateCreated;
	private long _dateModified;
	private boolean _deleted;

	public AgentProperty(){
        super();
		_id=-1;
		_entityState=0;
		_fkAgentId=-1;
		_fkCustomPropertyId=-1;
		_value="";
		_deleted=false;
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

	public long get_fkAgentId() {
		return _fkAgentId;
	}

	public void set_fkAgentId(long _fkAgentId) {
		this._fkAgentId = _fkAgentId;
	}

	public long get_fkCustomPropertyId() {
		return _fkCustomPropertyId;
	}

	public void set_fkCustomPropertyId(long _fkCustomPropertyId) {
		this._fkCustomPropertyId = _fkCustomPropertyId;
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
