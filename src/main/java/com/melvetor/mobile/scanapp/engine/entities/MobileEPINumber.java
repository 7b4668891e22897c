package com.melvetor.mobile.scanapp.engine.entities;

/**
 * One EPI number (an action center's code) with its name, as the epinumbers table stores it.
 */
public class MobileEPINumber {
    private int _id;
    private String _epiNumber;
    private String _name;

    public MobileEPINumber(int id, String epiNumber, String name) {
        _id = id;
        _epiNumber = epiNumber;
        _name = name;
    }

    public MobileEPINumber(String epiNumber, String name) {
        this(0, epiNumber, name);
    }

    public String getEpiNumber() {
        return _epiNumber;
    }
}
