package com.melvetor.mobile.scanapp.engine.entities;

/**
 * Defaults to unsuccessful, with _id -1 and response_code 0 until set. _msg and _data stay null
 * until set, so callers must expect null.
 */
public class RESTResponse {
	private boolean _successful = false;
	private int _id = -1;
	private String _msg;
	private String _data;
	private int response_code = 0;

	/**
	 * @return the _successful
	 */
	public boolean is_successful() {
		return _successful;
	}

	/**
	 * @param _successful
	 *            the _successful to set
	 */
	public void set_successful(boolean _successful) {
		this._successful = _successful;
	}

	/**
	 * @return the _id
	 */
	public int get_id() {
		return _id;
	}

	/**
	 * @param _id
	 *            the _id to set
	 */
	public void set_id(int _id) {
		this._id = _id;
	}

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

	/**
	 * @return the _data
	 */
	public String get_data() {
		return _data;
	}

	/**
	 * @param _data
	 *            the _data to set
	 */
	public void set_data(String _data) {
		this._data = _data;
	}
	public int getResponse_code() {
		return response_code;
	}
	public void setResponse_code(int response_code) {
		this.response_code = response_code;
	}
	
}
