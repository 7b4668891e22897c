/*
 * Holds one row of the custom_property table as CustomPropertyAdaptor writes and reads it, with
 * each field matching one column of that table.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

public class CustomProperty {
	
	private long _id; 
	private int _entityState ;
	private String _name;
	private int _type;
	/**
	 * Sort key: the adaptor's list queries return properties in ascending order of this value.
	 */
	private int _orderIndex;
	private boolean _deleted ;
	private long _dateCreated;
	private long _dateModified;
	private long _fkActionCenterId;
	
	/**
	 * Defaults for an unsaved property: id and action center id -1, type -1, an empty name, not
	 * deleted, and order index and dates at 0. CustomPropertyAdaptor.get returns an object in this
	 * state when no row matches.
	 */
	public  CustomProperty()
	{
		_id = -1;
		_entityState = 0;
		_name = "";
		_type = -1;
		_deleted = false;
		_fkActionCenterId  = -1;
	}
	
	public long get_dateCreated() {
		return _dateCreated;
	}
	public void set_dateCreated(long dateCreated) {
		this._dateCreated = dateCreated;
	}
	public long get_dateModified() {
		return _dateModified;
	}
	public void set_dateModified(long dateModified) {
		this._dateModified = dateModified;
	}
	
	public boolean is_deleted() {
		return _deleted;
	}
	public void set_deleted(boolean deleted) {
		this._deleted = deleted;
	}
	public int get_entityState() {
		return _entityState;
	}
	public void set_entityState(int entityState) {
		this._entityState = entityState;
	}
	public long get_fkActionCenterId() {
		return _fkActionCenterId;
	}
	public void set_fkActionCenterId(long fkActionCenterId) {
		this._fkActionCenterId = fkActionCenterId;
	}
	public long get_id() {
		return _id;
	}
	public void set_id(long id) {
		this._id = id;
	}
	public String get_name() {
		return _name;
	}
	public void set_name(String name) {
		this._name = name;
	}
	public int get_orderIndex() {
		return _orderIndex;
	}
	public void set_orderIndex(int orderIndex) {
		this._orderIndex = orderIndex;
	}
	public int get_type() {
		return _type;
	}
	public void set_type(int type) {
		this._type = type;
	}

}
