/*
 * Links one sub-event to one sub-event list by their ids; only the row's own _id defaults to -1,
 * while both foreign keys start at 0 until set.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

public class SubeventListChildren {
	private long	_id = -1,
	 	_fkSubEventId,
		_fkSubEventListId;
	public long get_id() {
		return _id;
	}
	public void set_id(long value) {
		_id = value;
	}
	public long get_fkSubEventId() {
		return _fkSubEventId;
	}
	public void set_fkSubEventId(long value) {
		_fkSubEventId = value;
	}
	public long get_fkSubEventListId() {
		return _fkSubEventListId;
	}
	public void set_fkSubEventListId(long value) {
		_fkSubEventListId = value;
	}
	
}
