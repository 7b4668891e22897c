/*
 * Mutable holder for one photo record: an id, an integer state, photo and thumbnail strings, a
 * deleted flag and two long timestamps, each reached through a getter and setter that does no
 * checking.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

public class OperatorPhoto {

    /**
     * Defaults to -1 until set_id is called; the two strings start as empty text, not null.
     */
    private long _id = -1;
    private int _entityState = 0;
    private String _photo = "";
    private String _thumbnail = "";
    private boolean _deleted = false;
    /**
     * With no initializer, both timestamps read as 0 until their setters run.
     */
    private long _dateCreated;
    private long _dateModified;

    public long get_dateCreated() {
        return _dateCreated;
    }

    public void set_dateCreated(long dateCreated) {
        this._dateCreated = dateCreated;
    }

    public long get_dateModified() {
        return _dateModified;
    }

    public void set_dateModified(long dateModified) {
        this._dateModified = dateModified;
    }

    public boolean is_deleted() {
        return _deleted;
    }

    public void set_deleted(boolean _deleted) {
        this._deleted = _deleted;
    }

    public int get_entityState() {
        return _entityState;
    }

    public void set_entityState(int _entityState) {
        this._entityState = _entityState;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String get_photo() {
        return _photo;
    }

    public void set_photo(String _photo) {
        this._photo = _photo;
    }

    public String get_thumbnail() {
        return _thumbnail;
    }

    public void set_thumbnail(String _thumbnail) {
        this._thumbnail = _thumbnail;
    }
}
