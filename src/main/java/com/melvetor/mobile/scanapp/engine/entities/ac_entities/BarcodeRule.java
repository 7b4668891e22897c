/*
 * Plain data holder for one barcode rule and its bookkeeping fields. The getters and setters store
 * values exactly as given, with no validation.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

/**
 * The class that stores the info about the Barcode rules
 **/
public class BarcodeRule
{
    /**
     * Starts at -1, as does the action center link below, so an object not yet filled in carries
     * -1 in both ids, not 0.
     */
    private long _id = -1;
    /**
     * The text fields start as empty strings, not null, so a fresh object can be compared or
     * concatenated without null checks. The setters still accept null.
     */
    private String _prefix = "";
    private String _suffix = "";
    /**
     * Zero until set. _enabled, _orderIndex and both dates also start at Java's defaults of false
     * and 0.
     */
    private int _length = 0;
    private boolean _enabled;
    private String _contains = "";
    private long _dateCreated;
    private long _dateModified;
    private int _orderIndex;

    private boolean _deleted = false;
    private long _fkActionCenterId = -1;

    public String get_contains()
    {
        return _contains;
    }

    public void set_contains(String contains)
    {
        this._contains = contains;
    }

    public long get_dateCreated()
    {
        return _dateCreated;
    }

    public void set_dateCreated(long dateCreated)
    {
        this._dateCreated = dateCreated;
    }

    public long get_dateModified()
    {
        return _dateModified;
    }

    public void set_dateModified(long dateModified)
    {
        this._dateModified = dateModified;
    }

    public boolean is_deleted()
    {
        return _deleted;
    }

    public void set_deleted(boolean deleted)
    {
        this._deleted = deleted;
    }

    public long get_fkActionCenterId()
    {
        return _fkActionCenterId;
    }

    public void set_fkActionCenterId(long fkActionCenterId)
    {
        this._fkActionCenterId = fkActionCenterId;
    }

    public long get_id()
    {
        return _id;
    }

    public void set_id(long id)
    {
        this._id = id;
    }

    public int get_length()
    {
        return _length;
    }

    public void set_length(int length)
    {
        this._length = length;
    }

    public int get_orderIndex()
    {
        return _orderIndex;
    }

    public void set_orderIndex(int orderIndex)
    {
        this._orderIndex = orderIndex;
    }

    public String get_prefix()
    {
        return _prefix;
    }

    public void set_prefix(String prefix)
    {
        this._prefix = prefix;
    }

    public String get_suffix()
    {
        return _suffix;
    }

    public void set_suffix(String suffix)
    {
        this._suffix = suffix;
    }

    public boolean is_enabled()
    {
        return _enabled;
    }

    public void set_enabled(boolean enabled)
    {
        this._enabled = enabled;
    }


}
