/*
 * Carries the look of the app for one action center: a logo value, colors for the navigation bar
 * and the buttons, and an app title, plus an id, timestamps, an entity state and a deleted flag.
 * Values are stored exactly as given, and nothing here parses the color strings.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

public class Theme {
	private long	_dateCreated,
					_dateModified,
					_id = -1;
	/**
	 * Starts at 0; this class only stores it and prints it.
	 */
	private int		_entityState= 0;
	/**
	 * All display strings start empty rather than null, so reading a theme that was never filled
	 * in yields "" for each.
	 */
	private String 	_logo = "",
					_navBarBgColor = "",
					_navBarTextColor = "",
					_buttonsBgColor = "",
					_buttonsTextColor = "",
					_appTitle = "";
	private boolean _deleted = false;
	private long 	_fkActionCenterId = -1;
	
	public String get_appTitle() {
		return _appTitle;
	}
	public void set_appTitle(String value) {
		_appTitle = value;
	}
	public String get_buttonsBgColor() {
		return _buttonsBgColor;
	}
	public void set_buttonsBgColor(String value) {
		_buttonsBgColor = value;
	}
	public String get_buttonsTextColor() {
		return _buttonsTextColor;
	}
	public void set_buttonsTextColor(String value) {
		_buttonsTextColor = value;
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
	public int get_entityState() {
		return _entityState;
	}
	public void set_entityState(int value) {
		_entityState = value;
	}
	public long get_id() {
		return _id;
	}
	public void set_id(long value) {
		_id = value;
	}
	public String get_logo() {
		return _logo;
	}
	public void set_logo(String value) {
		_logo = value;
	}
	public String get_navBarBgColor() {
		return _navBarBgColor;
	}
	public void set_navBarBgColor(String value) {
		_navBarBgColor = value;
	}
	public String get_navBarTextColor() {
		return _navBarTextColor;
	}
	public void set_navBarTextColor(String value) {
		_navBarTextColor = value;
	}
	public long get_fkActionCenterId() {
		return _fkActionCenterId;
	}
	public void set_fkActionCenterId(long value) {
		_fkActionCenterId = value;
	}
	
	/**
	 * _id is a long formatted with %s and _entityState an int formatted with %d; id 3 and state 1
	 * give "Id: 3, entitystate: 1", with the button colors on a second line.
	 */
	@Override
	public String toString() {
		return String.format("Id: %s, entitystate: %d\nbtn bg: %s, btn text: %s", _id, _entityState, _buttonsBgColor, _buttonsTextColor);
	}
	
}
