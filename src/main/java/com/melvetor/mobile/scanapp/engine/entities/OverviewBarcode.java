package com.melvetor.mobile.scanapp.engine.entities;

/**
 * _index is -1 until set. A fresh instance counts as valid, with an empty message, until
 * set_valid(false) is called.
 */
public class OverviewBarcode {
	private int _index = -1;
	private String _barcode = "";
	private boolean _valid = true;
	private String _message = "";
	
	/**
	 * @return the barcode
	 */
	public String get_barcode() {
		return _barcode;
	}
	/**
	 * @param barcode the barcode to set
	 */
	public void set_barcode(String barcode) {
		this._barcode = barcode;
	}
	/**
	 * @return the index
	 */
	public int get_index() {
		return _index;
	}
	/**
	 * @param index the index to set
	 */
	public void set_index(int index) {
		this._index = index;
	}
	
	/**
	 * @return the valid
	 */
	public boolean is_valid() {
		return _valid;
	}
	/**
	 * @param valid the valid to set
	 */
	public void set_valid(boolean valid) {
		this._valid = valid;
	}
	/**
	 * @return the message
	 */
	public String get_message() {
		return _message;
	}
	/**
	 * @param message the message to set
	 */
	public void set_message(String message) {
		this._message = message;
	}
}
