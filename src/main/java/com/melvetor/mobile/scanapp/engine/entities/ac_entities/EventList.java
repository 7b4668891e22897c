/*
 * Titled group of SubEvent entries with a mandatory-selection flag, a parent id, a soft-delete
 * flag and timestamps. Event creates one of these in its own constructor.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

import java.util.ArrayList;

public class EventList {
	private long _id;
	private boolean _mandatorySelection;
	private String _title;
	/**
	 * Starts as an empty ArrayList. get_subEvents returns that same list, so callers add or remove
	 * entries in place, and set_subEvents replaces it wholesale, null included.
	 */
	private ArrayList<SubEvent> _subEvents;
	private boolean _deleted;
	private long _dateCreated;
	private long _dateModified;
	private long _parentId;
	
	
	public long get_parentId() {
		return _parentId;
	}


	public void set_parentId(long _parentId) {
		this._parentId = _parentId;
	}


	public ArrayList<SubEvent> get_subEvents() {
		return _subEvents;
	}


	public void set_subEvents(ArrayList<SubEvent> _subEvents) {
		this._subEvents = _subEvents;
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


	/**
	 * The id and parent id start at -1, the title empty and selection not mandatory; the two dates
	 * are not assigned and stay 0.
	 */
	public EventList(){
		this._id = -1;
		this._mandatorySelection = false;
		this._title = "";
		this._deleted = false;
		this._subEvents = new ArrayList<SubEvent>();
		this._parentId = -1;
	}
	
	public boolean is_deleted() {
		return _deleted;
	}
	public void set_deleted(boolean _deleted) {
		this._deleted = _deleted;
	}
	public long get_id() {
		return _id;
	}
	public void set_id(long _id) {
		this._id = _id;
	}
	public boolean is_mandatorySelection() {
		return _mandatorySelection;
	}
	public void set_mandatorySelection(boolean _mandatorySelection) {
		this._mandatorySelection = _mandatorySelection;
	}
	public String get_title() {
		return _title;
	}
	public void set_title(String _title) {
		this._title = _title;
	}
}
