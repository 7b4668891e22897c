/*
 * A plain in-memory record of how a barcode alert behaves: whether to vibrate, play a sound or
 * show a message, the message text, an action code, audit dates, a deleted flag and the id of the
 * action center it belongs to. It holds no logic beyond its getters and setters, which store
 * values without checking them.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

public class BarcodeAlert {

    private long _id;
    private boolean _vibrate;
    private boolean _playSound;
    private boolean _displayMessage;
    private String _message;
    private int _action;
    private long _dateCreated;
    private long _dateModified;
    private boolean _deleted;

    /**
     * Starts at -1, like _id, until the alert is tied to an action center.
     */
    private long _fkActionCenterId;

    /**
     * All three feedback flags start false, so a new alert does nothing until they are enabled.
     * The message starts as an empty string rather than null, and the dates stay at 0.
     */
    public BarcodeAlert() {

        this._id = -1;
        this._vibrate = false;
        this._playSound = false;
        this._displayMessage = false;
        this._message = "";
        // The action code starts at 1; set_action accepts any int and checks no range.
        this._action = 1;
        this._deleted = false;
        this._fkActionCenterId = -1;
    }

    public int get_action() {
        return _action;
    }

    public void set_action(int _action) {
        this._action = _action;
    }

    public long get_dateCreated() {
        return _dateCreated;
    }

    public void set_dateCreated(long _dateCreated) {
        this._dateCreated = _dateCreated;
    }

    public long get_dateModified() {
        return _dateModified;
    }

    public void set_dateModified(long _dateModified) {
        this._dateModified = _dateModified;
    }

    public boolean is_deleted() {
        return _deleted;
    }

    public void set_deleted(boolean _deleted) {
        this._deleted = _deleted;
    }

    public boolean is_displayMessage() {
        return _displayMessage;
    }

    public void set_displayMessage(boolean _displayMessage) {
        this._displayMessage = _displayMessage;
    }

    public long get_fkActionCenterId() {
        return _fkActionCenterId;
    }

    public void set_fkActionCenterId(long _fkActionCenterId) {
        this._fkActionCenterId = _fkActionCenterId;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String get_message() {
        return _message;
    }

    /**
     * Any string is stored, including null, and it replaces the empty default.
     */
    public void set_message(String _message) {
        this._message = _message;
    }

    public boolean is_playSound() {
        return _playSound;
    }

    public void set_playSound(boolean _playSound) {
        this._playSound = _playSound;
    }

    public boolean is_vibrate() {
        return _vibrate;
    }

    public void set_vibrate(boolean _vibrate) {
        this._vibrate = _vibrate;
    }
}
