/*
 * Plain mutable record of one barcode scan log entry. It holds a row id, a numeric Unix time
 * alongside separate date and timestamp strings, the scanned barcode text, an action string, and
 * the id and name of the event the scan belongs to. Setters store values as given, with no
 * validation. Unset fields stay at Java defaults: 0 for numbers and null for strings.
 */
package com.melvetor.mobile.scanapp.engine.entities;

public class BarcodeLog {
    private long _id;
    /**
     * Kept apart from the string date fields; setting one never updates the others, so callers
     * must keep them consistent.
     */
    private long _unixTime;
    private String _date; // Order Date & Time
    private String _timeStamp; // Time Stamp
    private String _barcode; // Barcode Data
    private String _action;

    /**
     * Set separately from _eventName; nothing here ties the id to its name.
     */
    private int _eventId;
    private String _eventName;

    public long get_unixTime() {
        return _unixTime;
    }

    public void set_unixTime(long _unixTime) {
        this._unixTime = _unixTime;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String get_date() {
        return _date;
    }

    public void set_date(String _date) {
        this._date = _date;
    }

    public String get_timeStamp() {
        return _timeStamp;
    }

    public void set_timeStamp(String _timeStamp) {
        this._timeStamp = _timeStamp;
    }

    public String get_barcode() {
        return _barcode;
    }

    public void set_barcode(String _barcode) {
        this._barcode = _barcode;
    }

    public String get_action() {
        return _action;
    }

    public void set_action(String _action) {
        this._action = _action;
    }

    public int get_eventId() {
        return _eventId;
    }

    public void set_eventId(int _eventId) {
        this._eventId = _eventId;
    }

    public String get_eventName() {
        return _eventName;
    }

    public void set_eventName(String _eventName) {
        this._eventName = _eventName;
    }

}
