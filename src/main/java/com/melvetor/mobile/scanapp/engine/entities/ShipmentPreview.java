package com.melvetor.mobile.scanapp.engine.entities;

import java.text.ParseException;

/**
 * A plain holder for one shipment row. All fields are strings and are stored exactly as given,
 * with no parsing or validation.
 */
public class ShipmentPreview {

	/**
	 * These fields are all null until set. Only _shipmentTag starts as "".
	 */
	private String _ESId, _status, _barcode, _date, _receiverName, _receiverStreet, _receiverPostcode, _receiverCity, _receiverCountryISO2, _historyId, _lastEventName;
	private String _shipmentTag = "";

	public ShipmentPreview() {
		
	}




	/**
	 * @return the ESId
	 */
	public String get_ESId() {
		return _ESId;
	}




	/**
	 * @param _ESId the ESId to set
	 */
	public void set_ESId(String _ESId) {
		this._ESId = _ESId;
	}




	/**
	 * @return the status
	 */
	public String get_status() {
		return _status;
	}




	/**
	 * @param _status the status to set
	 */
	public void set_status(String _status) {
		this._status = _status;
	}



	/**
	 * @return the barcode
	 */
	public String get_barcode() {
		return _barcode;
	}




	/**
	 * @param _barcode the barcode to set
	 */
	public void set_barcode(String _barcode) {
		this._barcode = _barcode;
	}




	/**
	 * @return the date
	 */
	public String get_date() {
		return _date;
	}




	/**
	 * @param dateString the date to set
	 */
	public void set_date(String dateString) throws ParseException {

		// Stores dateString unchanged, and nothing here throws ParseException. Callers still have
		// to catch or declare it because of the throws clause.
		this._date = dateString;
	}




	/**
	 * @return the receiverName
	 */
	public String get_receiverName() {
		return _receiverName;
	}




	/**
	 * @param _receiverName the receiverName to set
	 */
	public void set_receiverName(String _receiverName) {
		this._receiverName = _receiverName;
	}




	/**
	 * @return the receiverStreet
	 */
	public String get_receiverStreet() {
		return _receiverStreet;
	}




	/**
	 * @param _receiverStreet the receiverStreet to set
	 */
	public void set_receiverStreet(String _receiverStreet) {
		this._receiverStreet = _receiverStreet;
	}




	/**
	 * @return the receiverPostcode
	 */
	public String get_receiverPostcode() {
		return _receiverPostcode;
	}




	/**
	 * @param _receiverPostcode the receiverPostcode to set
	 */
	public void set_receiverPostcode(String _receiverPostcode) {
		this._receiverPostcode = _receiverPostcode;
	}




	/**
	 * @return the receiverCity
	 */
	public String get_receiverCity() {
		return _receiverCity;
	}




	/**
	 * @param _receiverCity the receiverCity to set
	 */
	public void set_receiverCity(String _receiverCity) {
		this._receiverCity = _receiverCity;
	}




	/**
	 * @return the receiverCountryISO2
	 */
	public String get_receiverCountryISO2() {
		return _receiverCountryISO2;
	}




	/**
	 * @param _receiverCountryISO2 the receiverCountryISO2 to set
	 */
	public void set_receiverCountryISO2(String _receiverCountryISO2) {
		this._receiverCountryISO2 = _receiverCountryISO2;
	}




	/**
	 * @return the historyId
	 */
	public String get_historyId() {
		return _historyId;
	}




	/**
	 * @param historyId the historyId to set
	 */
	public void set_historyId(String historyId) {
		this._historyId = historyId;
	}




	/**
	 * @return the _lastEventName
	 */
	public String get_lastEventName() {
		return _lastEventName;
	}




	/**
	 * @param lastEventName the _lastEventName to set
	 */
	public void set_lastEventName(String lastEventName) {
		this._lastEventName = lastEventName;
	}




	/**
	 * @return the _shipmentTag
	 */
	public String get_shipmentTag() {
		return _shipmentTag;
	}




	/**
	 * @param _shipmentTag the _shipmentTag to set
	 */
	public void set_shipmentTag(String _shipmentTag) {
		this._shipmentTag = _shipmentTag;
	}
}
