/*
 * Plain holder for one device record: its id, deleted flag, creation and modification times,
 * _deviceGuid, the _OSType and _OSVersion strings, and the id of the agent it belongs to.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

public class Device {
	
	private long _id; 
	private boolean _deleted ;
	private long _dateCreated;
	private long _dateModified;
	private String _deviceGuid;
	private String _OSType;
	private String _OSVersion;
	private long _fkAgentId;

	/**
	 * Both ids start at -1 and the strings start empty rather than null. The dates stay 0 until
	 * set, so an unsaved device reads as id -1 with zero times.
	 */
	public Device() {
		_id  = -1;
		_deleted = false;
		_fkAgentId = -1;
		_deviceGuid = "";
		_OSType = "";
		_OSVersion = "";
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
	public String get_deviceGuid() {
		return _deviceGuid;
	}
	public void set_deviceGuid(String deviceGuid) {
		this._deviceGuid = deviceGuid;
	}
	public long get_fkAgentId() {
		return _fkAgentId;
	}
	public void set_fkAgentId(long fkAgentId) {
		this._fkAgentId = fkAgentId;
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
	public void set_deleted(boolean deleted) {
		this._deleted = deleted;
	}

	public String get_OSType() {
		return _OSType;
	}

	public void set_OSType(String oSType) {
		_OSType = oSType;
	}

	public String get_OSVersion() {
		return _OSVersion;
	}

	public void set_OSVersion(String oSVersion) {
		_OSVersion = oSVersion;
	}
	
	
	

}
