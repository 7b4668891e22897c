/*
 * Holds an agent's photo and thumbnail as strings, together with an id, entity state, two dates
 * and a deleted flag. The constructor sets both image strings to empty strings and the id to -1,
 * and leaves the dates at 0. Setters store whatever they receive without checks.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

public class AgentPhoto {

	private long _id;
	private int _entityState;
	/**
	 * Kept as plain text. The class does not read, decode or size-check it.
	 */
	private String _photo;
	private String _thumbnail;
	private long _dateCreated;
	private long _dateModified;
	private boolean _deleted;

	public AgentPhoto(){
        super();
		_id=-1;
		_entityState=0;
		_photo="";
		_thumbnail="";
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

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public String get_photo() {
		return _photo;
	}

	public void set_photo(String _photo) {
		this._photo = _photo;
	}

	public String get_thumbnail() {
		return _thumbnail;
	}

	public void set_thumbnail(String _thumbnail) {
		this._thumbnail = _thumbnail;
	}
	
}
