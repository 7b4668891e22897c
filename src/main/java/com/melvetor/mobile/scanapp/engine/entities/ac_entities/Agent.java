/*
 * Represents one agent as a mutable object. It holds contact details, the current operator
 * assignment, two position flags, and owned child records: certifications, licenses, vehicle data,
 * devices, connections, properties, a photo and a location. The constructor fills every string
 * except the operator name with an empty string, and gives each list and child object a fresh
 * empty instance. Getters return the stored references directly and setters replace them, so
 * callers edit child lists in place through the getters. toString builds a multi-line summary of
 * the scalar fields.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

import java.util.ArrayList;

public class Agent {

	private long _id;
	private long _dateCreated;
	private long _dateModified;
	/**
	 * The constructor does not set this field, so it starts at 0.
	 */
	private int _entityState;
	private String _inviteKey;
	private String _name;
	private String _email;
	private String _phone;
	private String _deviceID;
	/**
	 * The constructor sets this to -1. The paired _currentOperatorName stays null until
	 * set_currentOperatorName is called.
	 */
	private long _currentOperatorId;
	private String _currentOperatorName;
	private long _dateOperatorChanged;
	private boolean _sharedPosition;
	private boolean _deleted;
    private boolean _eventPositionEnabled;
    private String _tag;


	private ArrayList<AgentCertification> _agentCertifications;
	private ArrayList<AgentLicense> _agentLicenses;
	private AgentVehicle _agentVehicle;
	private ArrayList<AgentVehicleInfo> _agentVehicleInfos;
	private ArrayList<Device> _devices;
	private ArrayList<Connection> _connections;
	private ArrayList<AgentProperty> _agentProperties;
	private AgentPhoto _agentPhoto;
	private AgentLocation _agentLocation;

   /**
    * Leaves _dateCreated, _dateModified, _dateOperatorChanged and _entityState at Java's default
    * of 0.
    */
   public Agent(){
        super();
		_id=-1;
		_inviteKey="";
		_name="";
		_email="";
		_phone="";
		_deviceID="";	
		_currentOperatorId=-1;
		// Both position flags start enabled, unlike _deleted, which starts false.
		_sharedPosition=true;
		_deleted=false;
        _eventPositionEnabled =true;
        _tag = "";
		_agentCertifications = new ArrayList<>();
		_agentLicenses = new ArrayList<>();
		_agentVehicle = new AgentVehicle();
		_agentVehicleInfos = new ArrayList<>();
		_devices = new ArrayList<>();
		_connections = new ArrayList<>();
		_agentProperties = new ArrayList<>();
		_agentPhoto = new AgentPhoto();
		_agentLocation= new AgentLocation();
	}
	public String get_deviceID() {
		return _deviceID;
	}

	public void set_deviceID(String _deviceID) {
		this._deviceID = _deviceID;
	}
	/**
	 * Returns null for a fresh agent, because the constructor does not initialise this field.
	 */
	public String get_currentOperatorName() {
		return _currentOperatorName;
	}

	public void set_currentOperatorName(String _currentOperatorName) {
		this._currentOperatorName = _currentOperatorName;
	}
	public int get_entityState() {
		return _entityState;
	}

	public void set_entityState(int _entityState) {
		this._entityState = _entityState;
	}
	public long get_currentOperatorId() {
		return _currentOperatorId;
	}

	public void set_currentOperatorId(long _currentOperatorId) {
		this._currentOperatorId = _currentOperatorId;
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

	public boolean is_sharedPosition() {
		return _sharedPosition;
	}

	public void set_sharedPosition(boolean _sharedPosition) {
		this._sharedPosition = _sharedPosition;
	}

	public long get_dateOperatorChanged() {
		return _dateOperatorChanged;
	}

	public void set_dateOperatorChanged(long _dateOperatorChanged) {
		this._dateOperatorChanged = _dateOperatorChanged;
	}

	/**
	 * Returns the live list, not a copy, so additions made through it change this agent.
	 */
	public ArrayList<AgentVehicleInfo> get_agentVehicleInfos() {
		return _agentVehicleInfos;
	}

	public void set_agentVehicleInfos(
			ArrayList<AgentVehicleInfo> _agentVehicleInfos) {
		this._agentVehicleInfos = _agentVehicleInfos;
	}

	public String get_email() {
		return _email;
	}

	public void set_email(String _email) {
		this._email = _email;
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public String get_inviteKey() {
		return _inviteKey;
	}

	public void set_inviteKey(String _inviteKey) {
		this._inviteKey = _inviteKey;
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

	public String get_phone() {
		return _phone;
	}

	public void set_phone(String _phone) {
		this._phone = _phone;
	}

	public ArrayList<AgentCertification> get_agentCertifications() {
		return _agentCertifications;
	}

	public void set_agentCertifications(
			ArrayList<AgentCertification> _agentCertifications) {
		this._agentCertifications = _agentCertifications;
	}
	
	public ArrayList<AgentLicense> get_agentLicenses() {
		return _agentLicenses;
	}

	public void set_agentLicenses(ArrayList<AgentLicense> _agentLicenses) {
		this._agentLicenses = _agentLicenses;
	}
	public AgentLocation get_agentLocation() {
		return _agentLocation;
	}

	public void set_agentLocation(AgentLocation _agentLocation) {
		this._agentLocation = _agentLocation;
	}
	

	public AgentVehicle get_agentVehicle() {
		return _agentVehicle;
	}

	public void set_agentVehicle(AgentVehicle _agentVehicle) {
		this._agentVehicle = _agentVehicle;
	}
	public ArrayList<Connection> get_connections() {
		return _connections;
	}

	public void set_connections(ArrayList<Connection> _connections) {
		this._connections = _connections;
	}
	public ArrayList<Device> get_devices() {
		return _devices;
	}

	public void set_devices(ArrayList<Device> _devices) {
		this._devices = _devices;
	}
	public ArrayList<AgentProperty> get_agentProperties() {
		return _agentProperties;
	}

	public void set_agentProperties(ArrayList<AgentProperty> _agentProperties) {
		this._agentProperties = _agentProperties;
	}

	public AgentPhoto get_agentPhoto() {
		return _agentPhoto;
	}

	public void set_agentPhoto(AgentPhoto _agentPhoto) {
		this._agentPhoto = _agentPhoto;
	}

    public boolean is_eventPositionEnabled() {
        return _eventPositionEnabled;
    }

    public void set_eventPositionEnabled(boolean _eventPositionEnabled) {
        this._eventPositionEnabled = _eventPositionEnabled;
    }

    /**
     * Replaces a null tag, which set_tag accepts, with an empty string and stores it, so later
     * calls skip the check.
     */
    public String get_tag() {
        if( _tag == null)
            _tag = "";
        return _tag;
    }

    public void set_tag(String _tag) {
        this._tag = _tag;
    }

    /**
     * Fills the placeholders by position: id, name, email, phone, the two dates, operator id,
     * operator name, and the date the operator changed. A fresh agent prints -1 for both ids and 0
     * for each date. The operator name prints as the text null, because %s renders a null argument
     * that way.
     */
    @Override
    public String toString() {
        return String.format("Agent #%d, name: %s\n\tEmail: %s\n\tPhone: %s\n\tCreated: %d, modified: %d\n\tOperator ID: %d, name: %s\n\tDate changed: %d",
                _id, _name, _email, _phone, _dateCreated, _dateModified, _currentOperatorId, _currentOperatorName, _dateOperatorChanged);
    }
}
