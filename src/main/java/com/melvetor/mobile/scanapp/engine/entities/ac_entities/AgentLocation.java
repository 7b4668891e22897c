/*
 * Stores one position sample: latitude, longitude, accuracy, direction and speed as doubles, plus
 * an id, two dates and a deleted flag. The constructor sets only _id to -1 and _deleted to false.
 * Every coordinate and measurement reads 0.0 until its setter runs, so an unset location reads as
 * latitude 0.0, longitude 0.0.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

public class AgentLocation {

	private long _id;
	/**
	 * No setter checks ranges. Any double, NaN included, is stored as given.
	 */
	private double _latitude;
	private double _longitude;
	private long _dateCreated;
	private double _accuracy;
	private double _direction;
	private long _dateModified;
	private boolean _deleted;
	private double _speed;
	

	
	public AgentLocation(){
        super();
		_id=-1;
		_deleted=false;
	}

	
	public double get_accuracy() {
		return _accuracy;
	}


	public void set_accuracy(double _accuracy) {
		this._accuracy = _accuracy;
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

	public double get_direction() {
		return _direction;
	}

	public void set_direction(double _direction) {
		this._direction = _direction;
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public double get_latitude() {
		return _latitude;
	}

	public void set_latitude(double _latitude) {
		this._latitude = _latitude;
	}

	public double get_longitude() {
		return _longitude;
	}

	public void set_longitude(double _longitude) {
		this._longitude = _longitude;
	}


	public double get_speed() {
		return _speed;
	}


	public void set_speed(double _speed) {
		this._speed = _speed;
	}

}
