/*
 * Models one action center as a mutable object that owns its scalar attributes, six lists of
 * related records, a theme and a barcode alert. The constructor gives every collection and nested
 * object a fresh empty instance, so callers can add to the lists straight away without null
 * checks. Getters hand out the live references, and setters replace them outright. A change a
 * caller makes through a returned list therefore shows up in this object. equals and hashCode rest
 * on _id alone.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

import java.util.ArrayList;

public class ActionCenter {

	/**
	 * Neither date is set by the constructor, so both start at 0.
	 */
	private long _dateCreated;
	private long _dateModified;
	/**
	 * The constructor sets this to -1 to mark an id that has not been assigned yet.
	 */
	private long _id;
	private String _name;
	private String _code;
	private String _scanappName;
	private String _inviteSignature;
	private boolean _deleted;
    private int _orderIndex;
    private boolean _allowAgentsToInvite;
	
	private ArrayList<Event> _events;
	private ArrayList<Vehicle> _vehicles;
	private ArrayList<VehicleInfo> _vehicleInfos;
	private ArrayList<DriverCertification> _driverCertifications;
	private ArrayList<CustomProperty> _customProperties;
	private ArrayList<DriverLicense> _driverLicenses;
	
	private Theme _theme;

    private ArrayList<BarcodeRule> _barcodeRules;
    private BarcodeAlert _barcodeAlert;
    private String _tag;

	public ActionCenter(){
        super();
		_id=-1;
		_name="";
		_code="";
		_scanappName="";
		_inviteSignature="";
		_deleted=false;
        _allowAgentsToInvite = false;
		_events=new ArrayList<>();
		_vehicles=new ArrayList<>();
		_vehicleInfos=new ArrayList<>();
		_driverCertifications= new ArrayList<>();
		_customProperties=new ArrayList<>();
		_driverLicenses=new ArrayList<>();
		_theme=new Theme();
        _barcodeRules = new ArrayList<>();
        _barcodeAlert = new BarcodeAlert();
        _tag = "";
	}

    public boolean is_allowAgentsToInvite() {
        return _allowAgentsToInvite;
    }

    public void set_allowAgentsToInvite(boolean _allowAgentsToInvite) {
        this._allowAgentsToInvite = _allowAgentsToInvite;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries changes this
     * action center. The same holds for the other list getters.
     */
    public ArrayList<DriverLicense> get_driverLicenses() {
		return _driverLicenses;
	}

	/**
	 * Replaces the list reference. A null argument is stored as it is, and later getter calls then
	 * return null.
	 */
	public void set_driverLicenses(ArrayList<DriverLicense> _driverLicenses) {
		this._driverLicenses = _driverLicenses;
	}
	public ArrayList<DriverCertification> get_driverCertifications() {
		return _driverCertifications;
	}

	public void set_driverCertifications(
			ArrayList<DriverCertification> _driverCertifications) {
		this._driverCertifications = _driverCertifications;
	}
	public ArrayList<Event> get_events() {
		return _events;
	}

	public void set_events(ArrayList<Event> _events) {
		this._events = _events;
	}
	public String get_inviteSignature() {
		return _inviteSignature;
	}

	public void set_inviteSignature(String _inviteSignature) {
		this._inviteSignature = _inviteSignature;
	}
	public String get_scanappName() {
		return _scanappName;
	}

	public void set_scanappName(String _scanappName) {
		this._scanappName = _scanappName;
	}
	public String get_code() {
		return _code;
	}

	public void set_code(String _code) {
		this._code = _code;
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
	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}
	public boolean is_deleted() {
		return _deleted;
	}

	public void set_deleted(boolean _deleted) {
		this._deleted = _deleted;
	}
	public String get_name() {
		return _name;
	}

	public void set_name(String _name) {
		this._name = _name;
	}
	public int get_orderIndex() {
        return _orderIndex;
    }

    public void set_orderIndex(int _orderIndex) {
        this._orderIndex = _orderIndex;
    }
	public ArrayList<Vehicle> get_vehicles() {
		return _vehicles;
	}

	public void set_vehicles(ArrayList<Vehicle> _vehicles) {
		this._vehicles = _vehicles;
	}
	public ArrayList<VehicleInfo> get_vehicleInfos() {
		return _vehicleInfos;
	}

	public void set_vehicleInfos(ArrayList<VehicleInfo> _vehicleInfos) {
		this._vehicleInfos = _vehicleInfos;
	}
	public ArrayList<CustomProperty> get_customProperties() {
		return _customProperties;
	}

	public void set_customProperties(ArrayList<CustomProperty> _customProperties) {
		this._customProperties = _customProperties;
	}
	
	public Theme get_theme() {
		return _theme;
	}

	public void set_theme(Theme _theme) {
		this._theme = _theme;
	}

    public ArrayList<BarcodeRule> get_barcodeRules() {
        return _barcodeRules;
    }

    public void set_barcodeRules(ArrayList<BarcodeRule> _barcodeRules) {
        this._barcodeRules = _barcodeRules;
    }

    public BarcodeAlert get_barcodeAlert() {
        return _barcodeAlert;
    }

    public void set_barcodeAlert(BarcodeAlert _barcodeAlert) {
        this._barcodeAlert = _barcodeAlert;
    }


    /**
     * Two action centers are equal when their ids match, whatever their other fields hold. For
     * example, two newly built instances both carry _id -1 and compare equal. Any other argument,
     * null included, falls back to Object identity and gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof ActionCenter)
        {
            return ((ActionCenter)obj)._id == _id;
        }
        else
        return super.equals(obj);
    }

    /**
     * Folds the 64-bit id into an int by XORing its upper and lower halves, which keeps it
     * consistent with equals. For _id 5 the shifted half is 0 and the hash is 5. For _id -1 the
     * two halves cancel and the hash is 0.
     */
    @Override
    public int hashCode() {
        return (int) (_id ^ (_id >>> 32));
    }

    /**
     * Prints the id, the name, _code under the label epi, and _scanappName. Leading newline and
     * tab characters indent the output across two lines.
     */
    @Override
    public String toString() {
        return String.format("\n\tAction Center: id: %d, name: %s, epi: %s\n\tScanAppName: %s",_id, _name, _code, _scanappName);
    }

    /**
     * Turns a null tag, which set_tag accepts, into an empty string and stores it, so callers get
     * a non-null value.
     */
    public String get_tag() {
        if( _tag == null)
            _tag = "";
        return _tag;
    }

    public void set_tag(String _tag) {
        this._tag = _tag;
    }
}
