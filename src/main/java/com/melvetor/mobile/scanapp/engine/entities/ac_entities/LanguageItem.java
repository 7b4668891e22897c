/*
 * Pairs a numeric id with a code string. The no-argument constructor yields id -1 and an empty
 * code, while the other constructor stores both values as given.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

public class LanguageItem {
	private long _id;
    private String _code;

    public LanguageItem() {
        this._id = -1;
        this._code = "";
    }

    public LanguageItem(long _id, String _code) {
        this._id = _id;
        this._code = _code;
    }

	public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String get_code() {
        return _code;
    }

    public void set_code(String _code) {
        this._code = _code;
    }
}
