package com.melvetor.mobile.scanapp.engine.entities;

/**
 * Holds configuration sections as raw strings. Nothing here parses or checks their content.
 */
public class ConfigToken {
    /**
     * Every field starts as an empty string, so a getter returns "" rather than null until a
     * setter stores something else.
     */
    private String _epiNumber = "";
    private String _tracking = "";
    private String _localValidation = "";
    private String _epiSettings = "";
    private String _events = "";
    private String _vehicle = "";
    private String _vehicleInfo = "";
    private String _driverCertification = "";
    private String _driverLicense= "";
    private String _customProperty= "";
    private String _theme= "";
    private String  _barcodeRule ="";
    private String _barcodeAlert = "";
    private String _actionCenter = "";


    /**
     * @return the _epiNumber
     */
    public String get_epiNumber() {
        return _epiNumber;
    }

    /**
     * @param _epiNumber the _epiNumber to set
     */
    public void set_epiNumber(String _epiNumber) {
        // Setters store the argument as given. Passing null replaces the empty default, so readers
        // must then handle null. The same holds for every setter below.
        this._epiNumber = _epiNumber;
    }

    /**
     * @return the _tracking
     */
    public String get_tracking() {
        return _tracking;
    }

    /**
     * @param _tracking the _tracking to set
     */
    public void set_tracking(String _tracking) {
        this._tracking = _tracking;
    }

    /**
     * @return the _localValidation
     */
    public String get_localValidation() {
        return _localValidation;
    }

    /**
     * @param _localValidation the _localValidation to set
     */
    public void set_localValidation(String _localValidation) {
        this._localValidation = _localValidation;
    }

    /**
     * @return the _epiSettings
     */
    public String get_epiSettings() {
        return _epiSettings;
    }

    /**
     * @param _epiSettings the _epiSettings to set
     */
    public void set_epiSettings(String _epiSettings) {
        this._epiSettings = _epiSettings;
    }

    /**
     * @return the _events
     */
    public String get_events() {
        return _events;
    }

    /**
     * @param _events the _events to set
     */
    public void set_events(String _events) {
        this._events = _events;
    }

    /**
     * @return the _actionCenter
     */
    public String get_actionCenter() {
        return _actionCenter;
    }

    /**
     * @param _actionCenter the _actionCenter to set
     */
    public void set_actionCenter(String _actionCenter) {
        this._actionCenter = _actionCenter;
    }

    /**
     * @return the _barcodeAlert
     */
    public String get_barcodeAlert() {
        return _barcodeAlert;
    }

    /**
     * @param _barcodeAlert the _barcodeAlert to set
     */
    public void set_barcodeAlert(String _barcodeAlert) {
        this._barcodeAlert = _barcodeAlert;
    }

    /**
     * @return the _barcodeRule
     */
    public String get_barcodeRule() {
        return _barcodeRule;
    }

    /**
     * @param _barcodeRule the _barcodeRule to set
     */
    public void set_barcodeRule(String _barcodeRule) {
        this._barcodeRule = _barcodeRule;
    }
    /**
     * @return the _customProperty
     */
    public String get_customProperty(){
        return _customProperty;
    }

    /**
     * @param _customProperty
     */
    public void set_customProperty(String _customProperty){
        this._customProperty = _customProperty;
    }

    /**
     * @return the _driverCertification
     */
    public String get_driverCertification(){
        return _driverCertification;
    }

    /**
     * @param _driverCertification the _driverCertification to set
     */
    public void set_driverCertification(String _driverCertification){
        this._driverCertification = _driverCertification;
    }

    /**
     * @return the _driverLicense
     */
    public String get_driverLicense(){
        return _driverLicense;
    }

    /**
     * @param _driverLicense the _driverLicense to set
     */
    public void set_driverLicense(String _driverLicense){
        this._driverLicense = _driverLicense;
    }

    /**
     * @return the _theme
     */
    public String get_theme(){
        return _theme;
    }

    /**
     * @param _theme
     */
    public void set_theme(String _theme){
        this._theme = _theme;
    }

    /**
     * @return the _vehicle
     */
    public String get_vehicle(){
        return _vehicle;
    }

    /**
     * @param _vehicle
     */
    public void set_vehicle(String _vehicle){
        this._vehicle = _vehicle;
    }
    /**
     * @return the _vehicleInfo
     */
    public String get_vehicleInfo(){
        return _vehicleInfo;
    }

    /**
     * @param _vehicleInfo
     */
    public void set_vehicleInfo(String _vehicleInfo){
        this._vehicleInfo = _vehicleInfo;
    }
}
