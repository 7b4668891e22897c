/*
 * Holds version-check state as plain fields: last reminder time, must-update and blocked flags, a
 * message, the checked version and the blocked date. Each setter changes only its own field, so
 * the class enforces no link between them.
 */
package com.melvetor.mobile.scanapp.engine.entities;

public class VersionUpdateSettings {
	private long _lastReminderTime;

	public long get_lastReminderTime() {
		return _lastReminderTime;
	}

	public void set_lastReminderTime(long _lastReminderTime) {
		this._lastReminderTime = _lastReminderTime;
	}

	private boolean _mustUpdate = false;
	private boolean _blocked = false;

	public boolean is_mustUpdate() {
		return _mustUpdate;
	}

	public void set_mustUpdate(boolean _mustUpdate) {
		this._mustUpdate = _mustUpdate;
	}

	public boolean is_blocked() {
		return _blocked;
	}

	/**
	 * Does not touch _dateBlocked, which stays 0 until set_dateBlocked is called.
	 */
	public void set_blocked(boolean _block) {
		this._blocked = _block;
	}

	/**
	 * Starts null, as does _checkedVersion, until its setter runs.
	 */
	private String _msg;
	/**
	 * @return the _msg
	 */
	public String get_msg() {
		return _msg;
	}

	/**
	 * @param _msg
	 *            the _msg to set
	 */
	public void set_msg(String _msg) {
		this._msg = _msg;
	}

	private String _checkedVersion;
	public String get_checkedVersion() {
		return _checkedVersion;
	}

	public void set_checkedVersion(String _version) {
		this._checkedVersion = _version;
	}
	
	private long _dateBlocked = 0;
	public long get_dateBlocked() {
		return _dateBlocked;
	}

	public void set_dateBlocked(long _dateBlocked) {
		this._dateBlocked = _dateBlocked;
	}
}
