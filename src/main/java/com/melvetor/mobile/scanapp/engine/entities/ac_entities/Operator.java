/*
 * Aggregate for an operator tied to an agent key: name, entity state, soft-delete flag and
 * timestamps, plus one OperatorPhoto and three lists of licenses, properties and certifications.
 * The constructor creates the photo and empty lists, so a fresh operator has no null children.
 * Each getter hands back the held object itself, so callers fill the lists in place.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

import java.util.ArrayList;

public class Operator {
	private long _id;
	private int _entityState;
	private String _name;
	private boolean _deleted;
	private long _fkAgentId;
	private long _dateCreated;
	private long _dateModified;
	private OperatorPhoto _operatorPhoto;
	private ArrayList<OperatorLicense> _operatorLicenses;
	private ArrayList<OperatorProperty> _operatorProperties;
	/**
	 * OperatorLicense and OperatorCertification entries carry their own _fkOperatorId field.
	 * Nothing in this class sets it, so linking those entries to this operator is left to the code
	 * that adds them.
	 */
	private ArrayList<OperatorCertification> _operatorCertifications;
	
	public ArrayList<OperatorCertification> get_operatorCertifications() {
		return _operatorCertifications;
	}
	public void set_operatorCertifications( ArrayList<OperatorCertification> _operatorCertifications) {
		this._operatorCertifications = _operatorCertifications;
	}
	public ArrayList<OperatorLicense> get_operatorLicenses() {
		return _operatorLicenses;
	}
	public void set_operatorLicenses( ArrayList<OperatorLicense> _operatorLicenses) {
		this._operatorLicenses = _operatorLicenses;
	}
	public ArrayList<OperatorProperty> get_operatorProperties() {
		return _operatorProperties;
	}
	public void set_operatorProperties( ArrayList<OperatorProperty> _operatorProperties) {
		this._operatorProperties = _operatorProperties;
	}
	public OperatorPhoto get_operatorPhoto() {
		return _operatorPhoto;
	}
	public void set_operatorPhoto(OperatorPhoto _operatorPhoto) {
		this._operatorPhoto = _operatorPhoto;
	}
	public int get_entityState() {
		return _entityState;
	}
	public void set_entityState(int _entityState) {
		this._entityState = _entityState;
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
	public long get_fkAgentId() {
		return _fkAgentId;
	}
	public void set_fkAgentId(long _fkAgentId) {
		this._fkAgentId = _fkAgentId;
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
	
	/**
	 * The id and agent key start at -1, entity state at 0 and the name empty; the dates stay 0.
	 * The setters can later replace the photo or any list, including with null.
	 */
	public Operator(){
		this._id = -1;
		this._entityState = 0;
		this._name = "";
		this._deleted = false;
		this._fkAgentId = -1;
		this._operatorPhoto = new OperatorPhoto();
		this._operatorLicenses = new ArrayList<OperatorLicense>();
		this._operatorProperties = new ArrayList<OperatorProperty>();
		this._operatorCertifications = new ArrayList<OperatorCertification>();
	}
}
