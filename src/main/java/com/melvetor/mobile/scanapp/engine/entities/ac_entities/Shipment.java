/*
 * Mutable holder for one shipment: an id, two tags, a barcode, first and last name, address parts,
 * a children count, a phone and a message to the driver. It can be filled through either of two
 * constructors or field by field through setters, and none of them validate or trim their input.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

public class Shipment{

    /**
     * Defaults to -1; with the no-argument constructor the strings stay empty text and
     * _childrenCount stays 0.
     */
    private long _ESId = -1;
    private String _tag = "";
    private String _containerTag = "";

    private String _barcode = "";
    private String _firstName = "";
    private String _lastName = "";
    private String _street = "";
    private String _number = "";
    private String _postCode = "";
    private String _city = "";
    private String _countryISO2 = "";
    /**
     * An int with no range check; the constructors and the setter accept any value as given,
     * negative ones included.
     */
    private int _childrenCount = 0;

    /**
     * These two fields are set only by the longer constructor or by their setters; the shorter
     * constructor leaves them as empty text.
     */
    private String _phone = "";
    private String _messageToDriver = "";

    /**
     * Leaves every field at its initializer default, for callers that fill the object through
     * setters.
     */
    public Shipment() {
    }

    /**
     * Assigns each argument directly, so a null argument replaces the empty-text default with
     * null.
     */
    public Shipment(long ESId, String tag, String containerTag, String barcode, String firstName, String lastName, String street, String number,
                    String postCode, String city, String countryISO2, int childrenCount) {
        this._ESId = ESId;
        this._tag = tag;
        this._containerTag = containerTag;

        this._barcode = barcode;
        this._firstName = firstName;
        this._lastName = lastName;
        this._street = street;
        this._number = number;
        this._postCode = postCode;
        this._city = city;
        this._countryISO2 = countryISO2;
        this._childrenCount = childrenCount;
    }

    /**
     * Makes the same assignments as the twelve-argument constructor, plus phone and message to the
     * driver; with both extra arguments empty it builds the same object as the shorter one.
     */
    public Shipment(long ESId, String tag, String containerTag, String barcode, String firstName, String lastName, String street, String number,
                    String postCode, String city, String countryISO2, int childrenCount, String phone, String messageToDriver) {
        this._ESId = ESId;
        this._tag = tag;
        this._containerTag = containerTag;

        this._barcode = barcode;
        this._firstName = firstName;
        this._lastName = lastName;
        this._street = street;
        this._number = number;
        this._postCode = postCode;
        this._city = city;
        this._countryISO2 = countryISO2;
        this._childrenCount = childrenCount;

        this._phone = phone;
        this._messageToDriver = messageToDriver;
    }

    public long get_ESId(){
        return this._ESId;
    }
    public void set_ESId(long value){
        this._ESId = value;
    }
    public String get_tag(){
        return this._tag;
    }
    public void set_tag(String value){
        this._tag = value;
    }
    public String get_containerTag(){
        return this._containerTag;
    }
    public void set_containerTag(String value){
        this._containerTag = value;
    }

    /**
     * The barcode, like the other strings, is stored and returned exactly as passed, with no
     * checks.
     */
    public  String get_barcode(){
        return _barcode;
    }
    public  void set_barcode(String value){
        this._barcode = value;
    }

    public String get_firstName() {
        return _firstName;
    }

    public void set_firstName(String _firstName) {
        this._firstName = _firstName;
    }

    public String get_lastName() {
        return _lastName;
    }

    public void set_lastName(String _lastName) {
        this._lastName = _lastName;
    }

    public String get_street() {
        return _street;
    }

    public void set_street(String _street) {
        this._street = _street;
    }

    /**
     * Held as text, so letters or leading zeros are kept as written.
     */
    public String get_number() {
        return _number;
    }

    public void set_number(String _number) {
        this._number = _number;
    }

    public String get_postCode() {
        return _postCode;
    }

    public void set_postCode(String _postCode) {
        this._postCode = _postCode;
    }

    public String get_city() {
        return _city;
    }

    public void set_city(String _city) {
        this._city = _city;
    }

    public String get_countryISO2() {
        return _countryISO2;
    }

    public void set_countryISO2(String _countryISO2) {
        this._countryISO2 = _countryISO2;
    }

    public int get_childrenCount() {
        return _childrenCount;
    }

    public void set_childrenCount(int childrenCount) {
        this._childrenCount = childrenCount;
    }

    public String get_phone() {
        return _phone;
    }

    public void set_phone(String _phone) {
        this._phone = _phone;
    }


    public String get_messageToDriver() {
        return _messageToDriver;
    }

    public void set_messageToDriver(String _messageToDriver) {
        this._messageToDriver = _messageToDriver;
    }
}
