/*
 * Holds one notification as a mutable bean with a title, message, timestamp and read flag, exposed
 * through plain getters and setters with no checks.
 */
package com.melvetor.mobile.scanapp.engine.entities;

public class ScanAppNotification {

	private String _title = "";
	private String _message = "";
	private long _unixTimestamp = 0;
	/**
	 * Starts false, and nothing in this class changes it except set_hasBeenRead.
	 */
	private boolean _hasBeenRead = false;

	public boolean is_hasBeenRead() {
		return _hasBeenRead;
	}

	public void set_hasBeenRead(boolean _hasBeenRead) {
		this._hasBeenRead = _hasBeenRead;
	}

	public String get_message() {
		return _message;
	}

	public void set_message(String _message) {
		this._message = _message;
	}

	public String get_title() {
		return _title;
	}

	public void set_title(String _title) {
		this._title = _title;
	}

	public long get_unixTimestamp() {
		return _unixTimestamp;
	}

	public void set_unixTimestamp(long _unixTimestamp) {
		this._unixTimestamp = _unixTimestamp;
	}

}
