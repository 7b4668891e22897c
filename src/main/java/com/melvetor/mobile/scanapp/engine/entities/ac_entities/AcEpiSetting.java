/*
 * Holds one mutable settings record of two flags, several strings and a modification timestamp.
 * Values are read and written only through paired getters and setters that add no checks or
 * derived values. The constructor fills every string with an empty string and both flags with
 * false, so a fresh instance returns no null from its string getters unless a setter stores null.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

public class AcEpiSetting {

    private boolean _enabled;
    private String _eventId;
    private String _OnFailActions;
    private String _OnValidateActions;
    private boolean _QrEnabled;
    private String _EPInumber;
    /**
     * The constructor does not set this field, so it starts at Java's default of 0 until
     * set_dateModified is called.
     */
    private long _dateModified;

    public AcEpiSetting(){
        _enabled=false;
        _eventId="";
        _OnFailActions="";
        _OnValidateActions="";
        _QrEnabled=false;
        _EPInumber="";
    }

    public boolean is_enabled() {
        return _enabled;
    }

    public void set_enabled(boolean _enabled) {
        this._enabled = _enabled;
    }

    public String get_eventId() {
        return _eventId;
    }

    public void set_eventId(String _eventId) {
        this._eventId = _eventId;
    }

    public String get_OnFailActions() {
        return _OnFailActions;
    }

    public void set_OnFailActions(String _OnFailActions) {
        this._OnFailActions = _OnFailActions;
    }

    public String get_OnValidateActions() {
        return _OnValidateActions;
    }

    public void set_OnValidateActions(String _OnValidateActions) {
        this._OnValidateActions = _OnValidateActions;
    }

    public boolean is_QrEnabled() {
        return _QrEnabled;
    }

    public void set_QrEnabled(boolean _QrEnabled) {
        this._QrEnabled = _QrEnabled;
    }

    public String get_EPInumber() {
        return _EPInumber;
    }

    public void set_EPInumber(String _EPInumber) {
        this._EPInumber = _EPInumber;
    }

    public long get_dateModified() {
        return _dateModified;
    }

    public void set_dateModified(long _dateModified) {
        this._dateModified = _dateModified;
    }
}
