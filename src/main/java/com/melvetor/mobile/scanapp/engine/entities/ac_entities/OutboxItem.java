/*
 * Mutable holder that pairs a package id with a barcode, an event name, a date and an integer
 * status, with no logic beyond getters and setters.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

import java.util.Date;

public class OutboxItem {

    private long _packageId = -1;
    private String _barcode = "";
    private String _eventName = "";
    /**
     * Defaults to the moment the object is built; get_date hands back this same Date object, so
     * changing it changes the item.
     */
    private Date _date = new Date(System.currentTimeMillis());
    /**
     * Status starts at 1 and the package id at -1 until set.
     */
    private int _packageStatus = 1;

    public OutboxItem() {
    }

    public long get_packageId() {
        return _packageId;
    }

    public void set_packageId(long _packageId) {
        this._packageId = _packageId;
    }

    public String get_barcode() {
        return _barcode;
    }

    public void set_barcode(String _barcode) {
        this._barcode = _barcode;
    }

    public String get_eventName() {
        return _eventName;
    }

    public void set_eventName(String _eventName) {
        this._eventName = _eventName;
    }

    public Date get_date() {
        return _date;
    }

    public void set_date(Date _date) {
        this._date = _date;
    }

    public int get_packageStatus() {
        return _packageStatus;
    }

    public void set_packageStatus(int _packageStatus) {
        this._packageStatus = _packageStatus;
    }
}
