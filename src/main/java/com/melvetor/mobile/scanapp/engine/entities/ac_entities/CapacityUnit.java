/*
 * Plain data holder for a capacity unit's name, code, timestamps and soft-delete flag. The getters
 * and setters store values as given.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

/**
 * Entity class for saving data on the CapacityUnit entities
 **/
public class CapacityUnit
{
    /**
     * Starts at -1, while name and code start as empty strings and the dates at 0, so a new object
     * has no null fields.
     */
    private long _id = -1;
    private String _name = "";
    private String _code = "";
    private long _dateCreated;
    private long _dateModified;
    private boolean _deleted = false;

    public String get_code()
    {
        return _code;
    }

    public void set_code(String code)
    {
        this._code = code;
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

    public long get_id()
    {
        return _id;
    }

    public void set_id(long id)
    {
        this._id = id;
    }

    public String get_name()
    {
        return _name;
    }

    public void set_name(String name)
    {
        this._name = name;
    }
}
