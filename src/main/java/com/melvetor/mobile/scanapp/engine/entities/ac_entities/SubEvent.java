/*
 * Holds one sub-event as a plain mutable record: ids linking it to a parent and an event list,
 * timestamps, a deleted flag, input settings such as type, format, bounds and placeholder, and a
 * nested SubEventList for its own children. Each field is read and written through a get_/set_ (or
 * is_) pair that does no checking, so callers keep the values consistent. Identity is by _id:
 * equals matches another SubEvent or a MobileSubEvent that has the same id.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

import com.melvetor.mobile.scanapp.engine.entities.MobileSubEvent;

public class SubEvent {
	/**
	 * Each instance starts with its own empty list, so get_subEventList returns non-null unless
	 * set_subEventList is given null.
	 */
	private SubEventList _subEventList = new SubEventList();
	/**
	 * -1 marks no id yet; the event list and parent links below use the same default, and
	 * _parentType likewise starts at -1.
	 */
	private long _id = -1;
	private long _fkEventListId = -1, 
			_parentId = -1;
	private int _parentType = -1;
	/**
	 * The two dates have no initializer, so they read 0 until set.
	 */
	private long	_dateCreated,
	_dateModified;
	private boolean _deleted = false;
	private int _groupId,
	_imageType,
	_inputFormat;
	private int _type,
				_orderIndex;
	private boolean _mandatory,
	_mandatoryGroup,
	_scannable;
	private double _max,
	_min;
	/**
	 * Both strings start empty, so toString prints an empty value rather than null unless a setter
	 * stores null.
	 */
	private String _name = "",
	_placeholder = "";
	
	public SubEventList get_subEventList() {
		return _subEventList;
	}
	public void set_subEventList(SubEventList value) {
		this._subEventList = value;
	}
	public long get_parentId() {
		return _parentId;
	}
	public void set_parentId(long value) {
		_parentId = value;
	}
	
	public int get_parentType() {
		return _parentType;
	}
	public void set_parentType(int value) {
		_parentType = value;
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
	public long get_fkEventListId() {
		return _fkEventListId;
	}
	public void set_fkEventListId(long value) {
		_fkEventListId = value;
	}
	public int get_groupId() {
		return _groupId;
	}
	public void set_groupId(int value) {
		_groupId = value;
	}
	public long get_id() {
		return _id;
	}
	public void set_id(long value) {
		_id = value;
	}
	public int get_imageType() {
		return _imageType;
	}
	public void set_imageType(int value) {
		_imageType = value;
	}
	public int get_inputFormat() {
		return _inputFormat;
	}
	public void set_inputFormat(int value) {
		_inputFormat = value;
	}
	public boolean is_mandatory() {
		return _mandatory;
	}
	public void set_mandatory(boolean value) {
		_mandatory = value;
	}
	public boolean is_mandatoryGroup() {
		return _mandatoryGroup;
	}
	public void set_mandatoryGroup(boolean value) {
		_mandatoryGroup = value;
	}
	public double get_max() {
		return _max;
	}
	public void set_max(double value) {
		_max = value;
	}
	public double get_min() {
		return _min;
	}
	public void set_min(double value) {
		_min = value;
	}
	public String get_name() {
		return _name;
	}
	public void set_name(String value) {
		_name = value;
	}
	public int get_orderIndex() {
		return _orderIndex;
	}
	public void set_orderIndex(int value) {
		_orderIndex = value;
	}
	public String get_placeholder() {
		return _placeholder;
	}
	public void set_placeholder(String value) {
		_placeholder = value;
	}
	
	public boolean is_scannable() {
		return _scannable;
	}
	public void set_scannable(boolean value) {
		_scannable = value;
	}
	
	public int get_type() {
		return _type;
	}
	public void set_type(int value) {
		_type = value;
	}
	
	/**
	 * Builds a three-line summary; for example, with mandatory true and the group flag false, the
	 * last line reads "Mandatory, not group mandatory".
	 */
	@Override
	public String toString() {
		return "Id: " + _id + ", Name: " + _name +
				"\nType: " + _type + ", Group: " + _groupId +
				", Parent: " + _parentId +
				"\nPlaceholder: " + _placeholder + "\n" + 
				(_mandatory ? "Mandatory, " : "Not mandatory, ") + (_mandatoryGroup ? "group mandatory" : "not group mandatory");
	}
	
	/**
	 * Compares only _id and ignores every other field, so two objects that both still carry -1 are
	 * equal; null and any other type fall through to Object.equals, which compares references.
	 */
	@Override
	public boolean equals(Object val) {
		if(val != null) {
			if(val instanceof MobileSubEvent) {
				MobileSubEvent mse = (MobileSubEvent) val;
				if(mse.get_id() == this._id) return true;
				else return false;
			} else if(val instanceof SubEvent) {
				SubEvent se = (SubEvent) val;
				if(se.get_id() == this._id) return true;
				else return false;
			}
		}
		return super.equals(val);
	}
}
