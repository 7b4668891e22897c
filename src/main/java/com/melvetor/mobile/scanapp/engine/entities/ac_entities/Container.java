/*
 * Plain holder for a container's display data: its tag, template tag, name, the name and tag it is
 * assigned to, its creation time and its number of children, with a getter and setter for each.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

public class Container {
	
	private String _tag;
	private String _templateTag;
	private String _name;
	private String _assignedToName;
	private String _assignedToTag;
	private long _dateCreated;
	private int _childrenCount;
	
	/**
	 * String fields start empty rather than null and _dateCreated is left at 0, so readers of a
	 * new container get empty text and a zero time.
	 */
	public Container() {
		_tag = "";
		_templateTag = "";
		_name = "";
		_assignedToName = "";
		_assignedToTag = "";
		_childrenCount = 0;
	}
	
	public String get_tag() {
		return _tag;
	}
	public void set_tag(String tag) {
		this._tag = tag;
	}
	public String get_templateTag() {
		return _templateTag;
	}
	public void set_templateTag(String templateTag) {
		this._templateTag = templateTag;
	}
	public String get_name() {
		return _name;
	}
	public void set_name(String name) {
		this._name = name;
	}
	public String get_assignedToName() {
		return _assignedToName;
	}
	public void set_assignedToName(String assignedToName) {
		this._assignedToName = assignedToName;
	}
	public String get_assignedToTag() {
		return _assignedToTag;
	}
	public void set_assignedToTag(String assignedToTag) {
		this._assignedToTag = assignedToTag;
	}
	public long get_dateCreated() {
		return _dateCreated;
	}
	public void set_dateCreated(long dateCreated) {
		this._dateCreated = dateCreated;
	}
	public int get_childrenCount() {
		return _childrenCount;
	}
	public void set_childrenCount(int childrenCount) {
		this._childrenCount = childrenCount;
	}
	
	

}
