/*
 * Groups an ordered list of SubEvent objects under a title, with an id, a parent id, timestamps, a
 * deleted flag and a mandatory-selection flag.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

import java.util.ArrayList;

public class SubEventList {
	private long _dateCreated,
	_dateModified;
	/**
	 * Like _id, -1 marks that no parent has been assigned.
	 */
	private  long _parentId = -1;
	private boolean _deleted = false;
	private long	_id = -1;
	private boolean _mandatorySelection;
	private String _title = "";
	/**
	 * Starts empty rather than null; get_subEvents hands out this same list, so adding to the
	 * result changes this object, and set_subEvents stores the caller's list itself rather than a
	 * copy.
	 */
	private ArrayList<SubEvent> _subEvents = new ArrayList<SubEvent>();
	
	public long get_parentId() {
		return _parentId;
	}
	
	public void set_parentId(long val) {
		_parentId = val;
	}
	
	public ArrayList<SubEvent> get_subEvents() {
		return _subEvents;
	}

	public void set_subEvents(ArrayList<SubEvent> val) {
		_subEvents = val;
	}

	public long get_dateCreated() {
		return _dateCreated;
	}
	public void set_dateCreated(long value) {
		_dateCreated = value;
	}
	public long get_dateModified() {
		return _dateModified;
	}
	public void set_dateModified(long value) {
		_dateModified = value;
	}
	public boolean is_deleted() {
		return _deleted;
	}
	public void set_deleted(boolean value) {
		_deleted = value;
	}
	public long get_id() {
		return _id;
	}
	public void set_id(long value) {
		_id = value;
	}
	public boolean is_mandatorySelection() {
		return _mandatorySelection;
	}
	public void set_mandatorySelection(boolean value) {
		_mandatorySelection = value;
	}
	public String get_title() {
		return _title;
	}
	public void set_title(String value) {
		_title = value;
	}
	
}
