/*
 * Plain holder for a container template: its tag, name, deleted flag, creation and modification
 * times, the name and tag of its creator, the tag of its modifier and the tag of its action
 * center, each exposed through a getter and setter.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

public class ContainerTemplate {
	
	private String _tag;
	private String _name;
	private boolean _deleted;
	private long _dateCreated;
	private long _dateModified;
	private String _createdByName;
	private String _createdByTag;
	/**
	 * Only a tag is kept for the modifier, unlike the creator, which has both a name and a tag.
	 */
	private String _modifiedByTag;
	private String _actionCenterTag;
	
	/**
	 * All strings start empty rather than null and the template starts not deleted. Both dates
	 * stay 0 until set.
	 */
	public ContainerTemplate(){
		_tag = "";
		_name = "";
		_deleted = false;
		_createdByName = "";
		_createdByTag = "";
		_modifiedByTag = "";
		_actionCenterTag = "";
	}
	
	public String get_tag() {
		return _tag;
	}
	public void set_tag(String tag) {
		this._tag = tag;
	}
	public String get_name() {
		return _name;
	}
	public void set_name(String name) {
		this._name = name;
	}
	public boolean is_deleted() {
		return _deleted;
	}
	public void set_deleted(boolean deleted) {
		this._deleted = deleted;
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
	public String get_createdByName() {
		return _createdByName;
	}
	public void set_createdByName(String createdByName) {
		this._createdByName = createdByName;
	}
	public String get_createdByTag() {
		return _createdByTag;
	}
	public void set_createdByTag(String createdByTag) {
		this._createdByTag = createdByTag;
	}
	public String get_modifiedByTag() {
		return _modifiedByTag;
	}
	public void set_modifiedByTag(String modifiedByTag) {
		this._modifiedByTag = modifiedByTag;
	}
	public String get_actionCenterTag() {
		return _actionCenterTag;
	}
	public void set_actionCenterTag(String actionCenterTag) {
		this._actionCenterTag = actionCenterTag;
	}
	

}
