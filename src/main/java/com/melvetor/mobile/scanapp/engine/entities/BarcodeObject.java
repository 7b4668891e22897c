/*
 * Mutable holder for a barcode value, its type string and an integer position. A position of -1 is
 * the value the constructors use when no position is given.
 */
package com.melvetor.mobile.scanapp.engine.entities;

public class BarcodeObject {
    /**
     * -1 unless supplied through the three-argument constructor or set_position.
     */
    private int _position;
    private String _barcode;
    private String _barcodeType;

    /**
     * Empty strings rather than nulls here, so a default object's getters never return null until
     * a setter stores one.
     */
    public BarcodeObject() {
        _position = -1;
        _barcode = "";
        _barcodeType = "";
    }

    public BarcodeObject(int position, String barcode, String barcodeType) {
        _position = position;
        _barcode = barcode;
        _barcodeType = barcodeType;
    }

    /**
     * Same as the three-argument form but leaves the position at -1.
     */
    public BarcodeObject(String barcode, String barcodeType) {
        _position = -1;
        _barcode = barcode;
        _barcodeType = barcodeType;
    }

    public int get_position() {
        return _position;
    }

    public void set_position(int _position) {
        this._position = _position;
    }

    public String get_barcode() {
        return _barcode;
    }

    public void set_barcode(String _barcode) {
        this._barcode = _barcode;
    }

    public String get_barcodeType() {
        return _barcodeType;
    }

    public void set_barcodeType(String _barcodeType) {
        this._barcodeType = _barcodeType;
    }

}
