/*
 * Named, soft-deletable template tied to an action center key. It holds an ordered list of
 * TemplateItem entries plus created and modified timestamps, and its members are plain accessors.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

import java.util.ArrayList;

public class EventsTemplate {
	private long _id;
	private String _name;
	private boolean _deleted;
	private long _fkActionCenterId;
	private long _dateCreated;
	private long _dateModified;
	private ArrayList<TemplateItem> _templateItems;
	
	/**
	 * The item list starts empty rather than null, so callers can iterate or add at once. The id
	 * and action center key start at -1 and the dates stay 0.
	 */
	public EventsTemplate(){
		this._id = -1;
		this._name = "";
		this._deleted = false;
		this._fkActionCenterId = -1;
		this._templateItems = new ArrayList<TemplateItem>();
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
	public String get_name() {
		return _name;
	}
	public void set_name(String _name) {
		this._name = _name;
	}
	/**
	 * Returns the live list, not a copy, so changes made by callers are seen by this template.
	 */
	public ArrayList<TemplateItem> get_templateItems() {
		return _templateItems;
	}
	public void set_templateItems(ArrayList<TemplateItem> _templateItems) {
		this._templateItems = _templateItems;
	}
}
