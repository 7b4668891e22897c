/*
 * Mutable holder for one tracker row, filled field by field through its setters; the class exposes
 * no getters or other logic, and any field not set keeps Java's default of 0.
 */
package com.melvetor.mobile.scanapp.engine.entities;

/**
 * One stored position of the tracker table; datetime is in epoch milliseconds.
 */
public class MobileTrackingLocation {
    /**
     * Row id of the tracker table; 0 until setId is called.
     */
    private long _id;
    private long _datetime;
    private double _accuracy;
    private double _bearing;
    private double _altitude;
    private double _latitude;
    private double _longitude;
    private double _speed;

    public void setId(long id) { _id = id; }
    public void setDatetime(long datetime) { _datetime = datetime; }
    public void setAccuracy(double accuracy) { _accuracy = accuracy; }
    public void setBearing(double bearing) { _bearing = bearing; }
    public void setAltitude(double altitude) { _altitude = altitude; }
    public void setLatitude(double latitude) { _latitude = latitude; }
    public void setLongitude(double longitude) { _longitude = longitude; }
    public void setSpeed(double speed) { _speed = speed; }
}
